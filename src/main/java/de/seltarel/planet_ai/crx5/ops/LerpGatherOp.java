/*
 * Blends per cell like a dense lerp, except that each output channel i takes its weight, a and b
 * values from channels picked through three index tables. forwardDouble and forwardFloat only
 * fetch the tensors for the current precision. They pass the inherited blockSize and blockIndex to
 * the static interpolate as the channel count and the index tables, and interpolate does the work
 * for one cell.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * lerp function with gathered channels:
 * out[i] = mul[indices[0][i]] * a[indices[1][i]] + (1.0 - mul[indices[0][i]]) * b[indices[2][i]]
 */
public final class LerpGatherOp extends BlockMappedCellOp {
	
	public LerpGatherOp() {
	}
	
	
	public LerpGatherOp(final int[] inIndices, final int[] outIndices, final TensorAllocator allocator) {
		super(inIndices, outIndices, allocator);
	}
	
	
	@Override
	public void forwardDouble(final int col, final int row) {
		interpolate(col, row, data.doubleTensors.get(inIndices[0]), data.doubleTensors.get(inIndices[1]), data.doubleTensors.get(inIndices[2]), data.doubleTensors.get(outIndices[0]), blockSize, blockIndex);
	}
	
	@Override
	public void forwardFloat(final int col, final int row) {
		interpolate(col, row, data.floatTensors.get(inIndices[0]), data.floatTensors.get(inIndices[1]), data.floatTensors.get(inIndices[2]), data.floatTensors.get(outIndices[0]), blockSize,
		blockIndex);
	}
	
	/**
	 * The tensors are indexed row first, then column. indices[0] picks the mix channel, indices[1]
	 * the channel of a and indices[2] the channel of b. Each of them needs at least length
	 * entries.
	 */
	public static void interpolate(final int col, final int row, final double[][][] mult, final double[][][] in1, final double[][][] in2, final double[][][] out, final int length, final int[][] indices) {
		final double[] o = out[row][col];
		final double[] aa = in1[row][col];
		final double[] bb = in2[row][col];
		final double[] mm = mult[row][col];
		final int[] oi = indices[0];
		final int[] ai = indices[1];
		final int[] bi = indices[2];
		// Only output channels 0 to length-1 are written, and later channels keep their values.
		// Indices may repeat, so one input channel can feed several outputs. Example: oi[i] 2,
		// ai[i] 0 and bi[i] 5, with m 0.5, a 6 and b 2, give 3 + 1 = 4.
		for (int i = 0; i < length; i++) {
			final double m = mm[oi[i]];
			o[i] = aa[ai[i]] * m + bb[bi[i]] * (1.0 - m);
		}
	}
	
	/**
	 * Float counterpart of the double version, with the same index tables and length rule.
	 */
	public static void interpolate(final int col, final int row, final float[][][] mult, final float[][][] in1, final float[][][] in2, final float[][][] out, final int length, final int[][] indices) {
		final float[] o = out[row][col];
		final float[] aa = in1[row][col];
		final float[] bb = in2[row][col];
		final float[] mm = mult[row][col];
		final int[] oi = indices[0];
		final int[] ai = indices[1];
		final int[] bi = indices[2];
		for (int i = 0; i < length; i++) {
			final float m = mm[oi[i]];
			// The 1.0f literal keeps the arithmetic in float.
			o[i] = aa[ai[i]] * m + bb[bi[i]] * (1.0f - m);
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
        return OpRegistry.CellOpType.ConvexCombinationBlockCellOp;
    }
}
