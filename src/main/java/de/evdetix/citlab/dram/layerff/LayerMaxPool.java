/*
 * Max-pooling layer that keeps the number of maps and shrinks each map by taking the maximum of
 * non-overlapping windows. In train mode, update records where in each window the maximum lay.
 * propError then puts each output error back at that one input position and leaves all other
 * positions zero. The layer has no weights: the gradient and logits are null, getWeights is empty
 * and adjustWeights changes nothing.
 */
package de.evdetix.citlab.dram.layerff;

import de.evdetix.citlab.dram.interfaces.ILayer;
import de.evdetix.citlab.dram.matrix.MatrixOps;

public class LayerMaxPool extends LayerFFAbstract {

	private static final long serialVersionUID = 1l;
	/**
	 * Per map and output cell, the row and column offset of the maximum inside its window.
	 */
	private int[][][][] actFrom;
	/**
	 * The defaults are replaced by the constructor arguments.
	 */
	private int subSampleX = 2, subSampleY = 2;

	/**
	 * The pooling sizes are taken in y, x order.
	 */
	public LayerMaxPool(int numFeatIn, int subSampleY, int subSampleX) {
		this.numFeatIn = numFeatIn;
		this.subSampleX = subSampleX;
		this.subSampleY = subSampleY;
		this.numFeatOut = numFeatIn;
	}

	public LayerMaxPool(int numFeatIn, int subSample) {
		this(numFeatIn, subSample, subSample);
	}

	@Override
	public boolean update() {
		if (input == null || input.length != numFeatIn)
			throw new IllegalArgumentException("Dimension mismatch");
		if (output == null)
			output = new double[numFeatOut][][];
		if (layer_mode == ILayer.LAYER_MODE_TRAIN && actFrom == null)
			actFrom = new int[numFeatOut][][][];

		// out sizes
		int ySizeOut = (int) Math.ceil((double) input[0].length / subSampleY);
		int xSizeOut = (int) Math.ceil((double) input[0][0].length / subSampleX);

		// check output matrices
		for (int i = 0; i < input.length; i++) {
			double[][] in = input[i];
			double[][] out = output[i];
			if (out == null || out[0] == null || out.length != ySizeOut || out[0].length != xSizeOut) {
				output[i] = new double[ySizeOut][xSizeOut];
				out = output[i];
			}
			if (layer_mode == ILayer.LAYER_MODE_TRAIN) {
				int[][][] act = actFrom[i];
				if (act == null || act[0] == null || act.length != ySizeOut || act[0].length != xSizeOut)
					actFrom[i] = new int[ySizeOut][xSizeOut][2];
			}
			// run over output matrix
			for (int v = 0; v < in.length; v += subSampleY) {
				for (int u = 0; u < in[0].length; u += subSampleX) {
					// search for maximum in subsample layer of in
					double max = Double.NEGATIVE_INFINITY;
					int maxX = 0, maxY = 0;
					for (int k = 0; k < subSampleY; k++) {
						if ((v + k) >= in.length)
							continue;
						double[] inRowSub = in[v + k];
						for (int l = 0; l < subSampleX; l++) {
							if ((u + l) >= inRowSub.length)
								continue;
							double val = inRowSub[u + l];
							// set max and pos of act function
							if (val > max) {
								maxX = l;
								maxY = k;
								max = val;
							}
						}
					}
					// write out value
					out[v / subSampleY][u / subSampleX] = max;
					// write out position of max
					if (layer_mode == ILayer.LAYER_MODE_TRAIN) {
						int[][][] act = actFrom[i];
						act[v / subSampleY][u / subSampleX][0] = maxY;
						act[v / subSampleY][u / subSampleX][1] = maxX;
					}
				}
			}
		}

		return true;
	}

	@Override
	public boolean propError() {
		// Requires a train-mode update first, and an error with the same map count and size as the
		// recorded positions.
		if (actFrom == null || actError == null || actFrom.length != numFeatIn || actError.length != numFeatIn
				|| actFrom[0].length != actError[0].length || actFrom[0][0].length != actError[0][0].length)
			throw new IllegalArgumentException("Dimension mismatch");
		// allocate double objects for backproped error if necessary
		if (propedError == null || propedError.length != numFeatIn)
			propedError = new double[numFeatIn][][];
		// method: error in one out node contributes to max node
		for (int i = 0; i < numFeatIn; i++) {
			// run over out error
			double[][] act = actError[i];
			int[][][] actF = actFrom[i];
			double[][] prop = propedError[i];
			double[][] in = input[i];
			// Unselected positions must read zero, so a reused buffer is cleared before the error
			// is written in.
			if (prop == null || prop.length != in.length || prop[0].length != in[0].length) {
				propedError[i] = new double[in.length][in[0].length];
				prop = propedError[i];
			} else
				MatrixOps.fill(prop, 0);
			for (int v = 0; v < act.length; v++) {
				double[] actRow = act[v];
				int[][] fromRow = actF[v];
				for (int u = 0; u < actRow.length; u++) {
					// get error value
					double errVal = actRow[u];
					// put again into neuron where x was the max
					int[] errPos = fromRow[u];
					// The input position is the window origin plus the stored offset; for example,
					// output row 1 with subSampleY 2 and offset 1 goes to input row 3. Assignment
					// is enough here because the windows do not overlap.
					double[] propRow = prop[v * subSampleY + errPos[0]];
					propRow[u * subSampleX + errPos[1]] = errVal;
				}
			}

		}
		return true;
	}

	@Override
	public void setMode(int layer_mode) {
		this.layer_mode = layer_mode;
		// Clearing actFrom makes the next train-mode update allocate new position arrays.
		actFrom = null;
		propedError = null;
		actError = null;
	}

	@Override
	public double[] getGradient() {
		return null;
	}

	@Override
	public boolean adjustWeights(double[] delta) {
		return true;
	}

	@Override
	public double[][][] getLogit() {
		return null;
	}

	@Override
	public void setLogit(double[][][] logit) {
	}

	@Override
	public double[] getWeights() {
		return new double[0];
	}

}
