/*
 * Sums every row of a single input tensor, column by column and channel by channel, into row 0 of
 * the output tensor, then divides that row by the input row count. The row, column and channel
 * counts come from the input index only, so output row 0 needs at least as many columns and
 * channels. execute picks the double or float tensors from data by the global precision.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * Averages the rows of the input into the first row of the output (adding to the values already there)
 */
public final class AverageInputsOp extends BaseLayerOp {
	
	public AverageInputsOp() {
	}
	
	
	public AverageInputsOp(final int[] inIndices, final int[] outIndices, final TensorAllocator allocator) {
		super(inIndices, outIndices, allocator);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// Output row 0 is written while input rows are still being read, so if input and output
		// shared a tensor, partial sums would feed back into the input being averaged.
		if (sameIndices)
			throw new IllegalArgumentException("in place operation not allowed here");
	}
	
	
	@Override
	public void execute() {
		// If the precision is neither DOUBLE nor FLOAT, the switch does nothing and the output is
		// left unchanged.
		switch (CRXGlobals.precision) {
			case DOUBLE: {
				final double[][][] outputs = data.doubleTensors.get(outIndices[0]);
				final double[][][] inputs = data.doubleTensors.get(inIndices[0]);
				
				final int cols = data.cols[inIndices[0]];
				final int rows = data.rows[inIndices[0]];
				final int channels = data.channels[inIndices[0]];
				
				// Only row 0 of the output is touched, and any other output rows keep whatever
				// they held.
				double[][] outputLayer = outputs[0];
				for (int y = 0; y < rows; y++) {
					final double[][] inputRow = inputs[y];
					for (int x = 0; x < cols; x++) {
						final double[] outputCol = outputLayer[x];
						final double[] inputCol = inputRow[x];
						for (int c = 0; c < channels; c++) {
							outputCol[c] += inputCol[c];
						}
					}
				}
				
				// The division also covers whatever row 0 held before the sums. Example: rows 2,
				// input values 3 and 5, and row 0 starting at 0 gives (0+3+5)/2 = 4. With rows 0
				// nothing is summed and the values are divided by zero.
				final double rows_float = rows;
				for (int x = 0; x < cols; x++) {
					final double[] outputCol = outputLayer[x];
					for (int c = 0; c < channels; c++) {
						outputCol[c] /= rows_float;
					}
				}
			}
			break;
			case FLOAT: {
				final float[][][] outputs = data.floatTensors.get(outIndices[0]);
				final float[][][] inputs = data.floatTensors.get(inIndices[0]);
				
				final int cols = data.cols[inIndices[0]];
				final int rows = data.rows[inIndices[0]];
				final int channels = data.channels[inIndices[0]];
				
				float[][] outputLayer = outputs[0];
				for (int y = 0; y < rows; y++) {
					final float[][] inputRow = inputs[y];
					for (int x = 0; x < cols; x++) {
						final float[] outputCol = outputLayer[x];
						final float[] inputCol = inputRow[x];
						for (int c = 0; c < channels; c++) {
							outputCol[c] += inputCol[c];
						}
					}
				}
				
				final float rows_float = rows;
				for (int x = 0; x < cols; x++) {
					final float[] outputCol = outputLayer[x];
					for (int c = 0; c < channels; c++) {
						outputCol[c] /= rows_float;
					}
				}
			}
			break;
		}
	}
	
	
	@Override
	public int getInCount() {
		return 1;
	}
	
	@Override
	public int getOutCount() {
		return 1;
	}
	

    @Override
    public final OpRegistry.LayerOpType layerOpType() {
        return OpRegistry.LayerOpType.CollapseLayerOp;
    }
}
