/*
 * Treats each pair of adjacent input channels as the real and imaginary part of one complex number
 * and writes its magnitude to the matching output channel, cell by cell. The row, column and
 * channel counts come from the output tensor. The input therefore needs the same rows and columns
 * and twice the channel count. execute selects the double or float path by the global precision.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * Computes the magnitude of complex values stored as interleaved (re, im) channel pairs
 */
public final class ComplexMagnitudeOp extends BaseLayerOp {
	
	public ComplexMagnitudeOp() {
	}
	
	
	public ComplexMagnitudeOp(final int[] inIndices, final int[] outIndices, final TensorAllocator allocator) {
		super(inIndices, outIndices, allocator);
	}
	
	
	@Override
	public void execute() {
		switch (CRXGlobals.precision) {
			case DOUBLE: {
				final double[][][] outputs = data.doubleTensors.get(outIndices[0]);
				final double[][][] inputs = data.doubleTensors.get(inIndices[0]);
				
				final int cols = data.cols[outIndices[0]];
				final int rows = data.rows[outIndices[0]];
				final int channels = data.channels[outIndices[0]];
				
				for (int y = 0; y < rows; y++) {
					final double[][] inputRow = inputs[y];
					final double[][] outputRow = outputs[y];
					for (int x = 0; x < cols; x++) {
						final double[] inputCol = inputRow[x];
						final double[] outputCol = outputRow[x];
						for (int c = 0; c < channels; c++) {
							// Output channel c reads input channels 2c and 2c+1. Example: re 3 and
							// im 4 give sqrt(9 + 16) = 5.
							final double re = inputCol[c * 2];
							final double im = inputCol[c * 2 + 1];
							// Each output channel is overwritten rather than accumulated, so
							// earlier output content does not affect the result.
							outputCol[c] = Math.sqrt(re * re + im * im);
						}
					}
				}
			}
			break;
			case FLOAT: {
				final float[][][] outputs = data.floatTensors.get(outIndices[0]);
				final float[][][] inputs = data.floatTensors.get(inIndices[0]);
				
				final int cols = data.cols[outIndices[0]];
				final int rows = data.rows[outIndices[0]];
				final int channels = data.channels[outIndices[0]];
				
				for (int y = 0; y < rows; y++) {
					final float[][] inputRow = inputs[y];
					final float[][] outputRow = outputs[y];
					for (int x = 0; x < cols; x++) {
						final float[] inputCol = inputRow[x];
						final float[] outputCol = outputRow[x];
						for (int c = 0; c < channels; c++) {
							final float re = inputCol[c * 2];
							final float im = inputCol[c * 2 + 1];
							// The squares and their sum are formed in float arithmetic, and only
							// the root is taken in double and then narrowed back to float.
							outputCol[c] = (float) Math.sqrt(re * re + im * im);
						}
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
        return OpRegistry.LayerOpType.ComplexAbsLayerOp;
    }
}
