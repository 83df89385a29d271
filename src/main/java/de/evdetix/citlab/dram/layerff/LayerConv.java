/*
 * Convolutional layer: update fills each output map with its bias, adds the valid convolution of
 * every connected input map, keeps a pre-activation copy in train mode, and then activates in
 * place. propError scales the incoming error by the activation derivative at those stored logits,
 * writing into the error array itself, and scatters it through the kernels into propedError.
 * getGradient reads the error as stored, so the derivative factor is included only after propError
 * has run. getGradient, getWeights and adjustWeights share one layout: all biases, then each
 * non-null kernel row by row, in output-map then input-map order.
 */
package de.evdetix.citlab.dram.layerff;

import de.evdetix.citlab.dram.interfaces.IActivation;
import de.evdetix.citlab.dram.interfaces.ILayer;
import de.evdetix.citlab.dram.matrix.MatrixOps;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LayerConv extends LayerFFAbstract {

	protected static final long serialVersionUID = 1;

	/**
	 * Pre-activation values, kept only in train mode; transient, so a deserialized layer has none
	 * until the next training update.
	 */
	private transient double[][][] logit;
	private transient double[] gradBuf, weightBuf;
	/**
	 * Indexed [output map][input map]; null means every kernel is present.
	 */
	private boolean[][] connectivity = null;
	private int border_mode = 0;
	private IActivation actFunc;
	private int stepX, stepY;
	private int kernelX, kernelY;
	private double[] bias;
	private double[][][][] kernels;
	/**
	 * Number of non-null kernels; it sets the weight and gradient length.
	 */
	private int filterNo;

	/**
	 * Allocates every kernel, so for example 3 input maps and 8 output maps give 24 kernels, each
	 * kernelY by kernelX, all starting at zero.
	 */
	public LayerConv(int numFeatIn, int numFeatOut, IActivation actFunc, int kernelX, int kernelY, int stepX, int stepY) {
		this.numFeatIn = numFeatIn;
		this.numFeatOut = numFeatOut;
		this.actFunc = actFunc;
		output = new double[numFeatOut][][];
		this.stepX = stepX;
		this.stepY = stepY;
		this.kernelX = kernelX;
		this.kernelY = kernelY;
		bias = new double[numFeatOut];
		kernels = new double[numFeatOut][numFeatIn][kernelY][kernelX];
		filterNo = numFeatOut * numFeatIn;
	}

	/**
	 * @param connectivity
	 *            indexed as connectivity[target][source]; false drops the
	 *            kernel from input map source to output map target
	 */
	public LayerConv(int numFeatIn, int numFeatOut, IActivation actFunc, int kernelX, int kernelY, int stepX, int stepY,
			boolean[][] connectivity) {
		this(numFeatIn, numFeatOut, actFunc, kernelX, kernelY, stepX, stepY);
		this.connectivity = connectivity;
		if (connectivity == null)
			return;
		else {
			// Recounts kernels from the mask: each false entry drops its kernel, and each true
			// entry adds one to filterNo.
			filterNo = 0;
			for (int i = 0; i < connectivity.length; i++) {
				boolean[] aconBuf = connectivity[i];
				for (int j = 0; j < aconBuf.length; j++)
					if (!aconBuf[j])
						kernels[i][j] = null;
					else
						filterNo++;
			}
		}
	}

	public LayerConv(int numFeatIn, int numFeatOut, IActivation actFunc, int kernelX, int kernelY, int stepX, int stepY,
			boolean[][] connectivity, int border_mode) {
		this(numFeatIn, numFeatOut, actFunc, kernelX, kernelY, stepX, stepY, connectivity);
		this.border_mode = border_mode;
	}

	@Override
	public boolean update() {
		// Every input map is expected to share the size of the first one, which sets the output
		// size.
		if (input == null || input.length != numFeatIn)
			throw new IllegalArgumentException("Dimension mismatch");
		if (output == null)
			output = new double[numFeatOut][][];
		if (layer_mode == ILayer.LAYER_MODE_TRAIN && logit == null)
			logit = new double[numFeatOut][][];

		// The sizes stay 0 unless border_mode is 0.
		int image_height = 0, image_width = 0;

		int width = input[0][0].length;
		int height = input[0].length;
		if (border_mode == 0) {
			// For example, a width of 28 with kernel 5 gives 24 columns at step 1, and (28-5)/2+1
			// = 12 at step 2.
			image_width = (width - kernelX) / stepX + 1;
			image_height = (height - kernelY) / stepY + 1;
		}
		// only border_mode 0 gives a non-empty output size
		for (int i = 0; i < output.length; i++) {
			// Buffers are kept and only reallocated when the output size changes, so repeated
			// updates on same-sized inputs reuse the same arrays.
			double[][] outBuf = output[i];
			if (outBuf == null || outBuf[0] == null || outBuf.length != image_height
					|| outBuf[0].length != image_width)
				output[i] = new double[image_height][image_width];
			if (layer_mode == ILayer.LAYER_MODE_TRAIN) {
				outBuf = logit[i];
				if (outBuf == null || outBuf[0] == null || outBuf.length != image_height
						|| outBuf[0].length != image_width)
					logit[i] = new double[image_height][image_width];
			}
		}
		// run over all output maps
		for (int i = 0; i < numFeatOut; i++) {
			double[][] out = output[i];
			double bias = this.bias[i];
			// Starting from the bias matters because convolve adds its sums onto out instead of
			// overwriting it.
			MatrixOps.fill(out, bias);
			double[][][] filterRow = kernels[i];
			for (int j = 0; j < numFeatIn; j++) {
				double[][] filt = filterRow[j];
				if (filt != null)
					MatrixOps.convolve(out, input[j], filt, stepX, stepY, border_mode);
			}
			// store logits
			if (layer_mode == ILayer.LAYER_MODE_TRAIN)
				MatrixOps.copy(out, logit[i]);
			actFunc.activate(out);
		}
		return true;
	}

	@Override
	public boolean propError() {
		// Requires a preceding train-mode update so that logits exist with the same map size as
		// the error.
		if (logit == null || logit.length != numFeatOut || logit[0].length != actError[0].length
				|| logit[0][0].length != actError[0][0].length)
			throw new IllegalArgumentException("Dimension mismatch");
		// extra multiply by derivative of logit
		for (int i = 0; i < actError.length; i++) {
			double[][] errOut = actError[i];
			double[][] logitAct = logit[i];

			for (int j = 0; j < errOut.length; j++) {
				double[] prow = errOut[j];
				double[] lrow = logitAct[j];

				for (int k = 0; k < prow.length; k++)
					prow[k] *= actFunc.derivate(lrow[k]);
			}
		}
		// allocate double objects for backproped error if necessary
		if (propedError == null || propedError.length != numFeatIn)
			propedError = new double[numFeatIn][][];
		// Each input map gets a zeroed error buffer of its own size, because the scatter below
		// only adds into it.
		for (int i = 0; i < input.length; i++) {
			double[][] inRow = input[i];
			double[][] propRow = propedError[i];
			if (propRow == null || propRow.length != inRow.length || propRow[0].length != inRow[0].length)
				propedError[i] = new double[inRow.length][inRow[0].length];
			else
				MatrixOps.fill(propRow, 0);
		}
		// backProp error
		// method: all error in all out map contribute to weighted sum of the
		// corresponding input map
		// run over all out maps
		if (border_mode == 0) {
			// Error at output cell (j,k) belongs to the input window whose top-left corner is
			// (j*stepY, k*stepX); for example, with stepX 2, output column 3 adds into input
			// columns 6 through 6+kernelX-1 of every connected input map.
			for (int i = 0; i < kernels.length; i++) {
				double[][][] kernRow = kernels[i];
				double[][] outRow = actError[i];
				int outY = 0;
				for (int j = 0; j < outRow.length; j++) {
					int outX = 0;
					double[] outCeil = outRow[j];
					for (int k = 0; k < outCeil.length; k++) {
						double outVal = outCeil[k];
						for (int l = 0; l < kernRow.length; l++) {
							double[][] filt = kernRow[l];

							if (filt != null) {
								double[][] outProp = propedError[l];
								for (int v = 0; v < filt.length; v++) {
									double[] kernRowHigh = filt[v];
									for (int u = 0; u < kernRowHigh.length; u++)
										outProp[outY + v][outX + u] += kernRowHigh[u] * outVal;
								}
							}
						}
						outX += stepX;
					}
					outY += stepY;
				}
			}
		}
		if (border_mode == 1)
			throw new UnsupportedOperationException("Not supported yet.");
		return true;
	}

	@Override
	public void setMode(int layer_mode) {
		// Dropping the training buffers forces them to be reallocated for the new mode, so input,
		// error and a fresh update are needed before backpropagation again.
		this.layer_mode = layer_mode;
		logit = null;
		gradBuf = null;
		propedError = null;
		actError = null;
	}

	@Override
	public double[] getGradient() {
		// allocate if necessary
		int gradLen = numFeatOut + filterNo * kernelX * kernelY;
		// The returned array is this internal buffer, so the next call zeroes and overwrites it.
		if (gradBuf == null || gradBuf.length != gradLen)
			gradBuf = new double[gradLen];
		else
			Arrays.fill(gradBuf, 0);
		// Without a training update and an error, the zeroed buffer is returned.
		if (logit == null || actError == null) {
			Logger.getLogger(getClass().getName()).log(Level.FINE, "No update done, no gradient calculated.");
			return gradBuf;
		}
		int ind = 0;
		// update gradient of bias
		for (int i = 0; i < numFeatOut; i++) {
			double sum = 0;
			double[][] map = actError[i];
			for (int v = 0; v < map.length; v++) {
				double[] row = map[v];
				for (int u = 0; u < row.length; u++)
					sum += row[u];
			}
			gradBuf[ind] = sum;
			ind++;
		}
		// update values of conv matrix
		// run over matrices
		for (int i = 0; i < numFeatOut; i++) {
			double[][] error = actError[i];
			double[][][] filtRow = kernels[i];
			// run over input maps
			for (int j = 0; j < numFeatIn; j++) {
				// Dropped kernels are skipped here as in getWeights, which keeps the index aligned
				// with the weight layout.
				if (filtRow[j] == null)
					continue;
				double[][] in = input[j];
				// run over div. maps of one matrix
				int inY = 0;
				for (int v = 0; v < error.length; v++) {
					double[] errRow = error[v];
					int inX = 0;
					for (int u = 0; u < errRow.length; u++) {
						double errVal = errRow[u];
						// run over kernel
						for (int w = 0; w < kernelY; w++) {
							// Window cells that fall outside the input are skipped, so windows
							// near the border add nothing for those kernel positions.
							if ((inY + w) >= in.length)
								continue;
							double[] inRow = in[inY + w];
							for (int t = 0; t < kernelX; t++) {
								if ((inX + t) >= inRow.length)
									continue;
								gradBuf[ind + w * kernelX + t] += inRow[inX + t] * errVal;
							}
						}
						inX += stepX;
					}
					inY += stepY;
				}
				// update index
				ind = ind + kernelX * kernelY;
			}
		}
		return gradBuf;
	}

	@Override
	public boolean adjustWeights(double[] delta) {
		int i = 0;
		for (int j = 0; j < bias.length; j++) {
			bias[j] += delta[i];
			i++;
		}
		// updates kernels
		for (int j = 0; j < kernels.length; j++) {
			double[][][] kernJ = kernels[j];
			for (int k = 0; k < kernJ.length; k++) {
				double[][] kernJKBuf = kernJ[k];
				if (kernJKBuf == null)
					continue;
				for (int l = 0; l < kernJKBuf.length; l++) {
					double[] kernJKLBuf = kernJKBuf[l];
					for (int m = 0; m < kernJKLBuf.length; m++) {
						kernJKLBuf[m] += delta[i];
						i++;
					}
				}
			}
		}
		// The length check comes after the additions, so a delta longer than the weight count
		// still changes every weight before the exception.
		if (i != delta.length)
			throw new IllegalArgumentException("Dimension mismatch");
		return true;
	}

	@Override
	public double[][][] getLogit() {
		// Returns the internal array itself, not a copy.
		return logit;
	}

	@Override
	public void setLogit(double[][][] logit) {
		this.logit = logit;
	}

	/**
	 * Gets the weight in the following order: all bias values (one per output
	 * node) followed by all conv-components
	 */
	@Override
	public double[] getWeights() {
		// The buffer is reused between calls, so a returned array is overwritten by the next call.
		int weightLen = numFeatOut + filterNo * kernelX * kernelY;
		if (weightBuf == null || weightBuf.length != weightLen)
			weightBuf = new double[weightLen];
		else
			Arrays.fill(weightBuf, 0);
		int i = 0;
		// get bias
		for (int j = 0; j < bias.length; j++) {
			weightBuf[i] = bias[j];
			i++;
		}
		// get kernels
		for (double[][][] kernJ : kernels)
			for (double[][] kernJK : kernJ) {
				if (kernJK == null)
					continue;
				for (double[] kernJKL : kernJK)
					for (int m = 0; m < kernJKL.length; m++) {
						weightBuf[i] = kernJKL[m];
						i++;
					}
			}
		return weightBuf;
	}
}
