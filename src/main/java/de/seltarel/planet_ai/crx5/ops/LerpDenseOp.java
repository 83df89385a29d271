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
	public void forwardDouble(final int row, final int col) {
		final double[][][] in0 = data.doubleTensors.get(inIndices[0]);
		final double[][][] in1 = data.doubleTensors.get(inIndices[1]);
		final double[][][] in2 = data.doubleTensors.get(inIndices[2]);
		
		final double[][][] out = data.doubleTensors.get(outIndices[0]);
		
		// The channel count comes from the output, so all three inputs need at least that many
		// channels.
		final int channels = data.channels[outIndices[0]];
		
		// The tensors are indexed column first, then row.
		final double[] o = out[col][row];
		final double[] aa = in1[col][row];
		final double[] bb = in2[col][row];
		final double[] mm = in0[col][row];
		for (int i = 0; i < channels; i++) {
			final double m = mm[i];
			// Example: m = 0.75, a = 2 and b = 10 give 1.5 + 2.5 = 4.
			o[i] = aa[i] * m + bb[i] * (1.0 - m);
		}
	}
	
	
	@Override
	public void forwardFloat(final int row, final int col) {
		final float[][][] in0 = data.floatTensors.get(inIndices[0]);
		final float[][][] in1 = data.floatTensors.get(inIndices[1]);
		final float[][][] in2 = data.floatTensors.get(inIndices[2]);
		
		final float[][][] out = data.floatTensors.get(outIndices[0]);
		
		final int channels = data.channels[outIndices[0]];
		
		final float[] o = out[col][row];
		final float[] aa = in1[col][row];
		final float[] bb = in2[col][row];
		final float[] mm = in0[col][row];
		for (int i = 0; i < channels; i++) {
			final float m = mm[i];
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
