/*
 * Blends two input tensors cell by cell, using a third input as the per-channel weight. Input 0
 * holds the weight, input 1 is a and input 2 is b. forwardDouble and forwardFloat each handle one
 * cell, given by column and row, and write every channel of that output cell.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * lerp function
 * out = mul * a + (1.0 - mul) * b
 */
public final class LerpDenseOp extends BaseCellOp {
	
	public LerpDenseOp() {
	}
	
	
	public LerpDenseOp(final int[] inIndices, final int[] outIndices, final TensorAllocator allocator) {
		super(inIndices, outIndices, allocator);
	}
	
	@Override
	public void forwardDouble(final int col, final int row) {
		final double[][][] in0 = data.doubleTensors.get(inIndices[0]);
		final double[][][] in1 = data.doubleTensors.get(inIndices[1]);
		final double[][][] in2 = data.doubleTensors.get(inIndices[2]);
		
		final double[][][] out = data.doubleTensors.get(outIndices[0]);
		
		// The channel count comes from the output, so each input cell needs at least that many
		// entries.
		final int channels = data.channels[outIndices[0]];
		
		// The tensors are indexed row first, then column.
		final double[] o = out[row][col];
		final double[] aa = in1[row][col];
		final double[] bb = in2[row][col];
		final double[] mm = in0[row][col];
		for (int i = 0; i < channels; i++) {
			final double m = mm[i];
			// Example: m 0.25, a 8 and b 4 give 8*0.25 + 4*0.75 = 2 + 3 = 5. Weights outside 0..1
			// extrapolate instead of blending.
			o[i] = aa[i] * m + bb[i] * (1.0 - m);
		}
	}
	
	
	@Override
	public void forwardFloat(final int col, final int row) {
		final float[][][] in0 = data.floatTensors.get(inIndices[0]);
		final float[][][] in1 = data.floatTensors.get(inIndices[1]);
		final float[][][] in2 = data.floatTensors.get(inIndices[2]);
		
		final float[][][] out = data.floatTensors.get(outIndices[0]);
		
		final int channels = data.channels[outIndices[0]];
		
		final float[] o = out[row][col];
		final float[] aa = in1[row][col];
		final float[] bb = in2[row][col];
		final float[] mm = in0[row][col];
		for (int i = 0; i < channels; i++) {
			final float m = mm[i];
			// The 1.0f literal keeps the whole expression in float.
			o[i] = aa[i] * m + bb[i] * (1.0f - m);
		}
	}
	
	
	@Override
	public int getInCount() {
		return 3;
	}
	
	@Override
	public int getOutCount() {
		return 1;
	}
	

    @Override
    public final OpRegistry.CellOpType getCellOpType() {
        return OpRegistry.CellOpType.ConvexCombinationCellOp;
    }
}
