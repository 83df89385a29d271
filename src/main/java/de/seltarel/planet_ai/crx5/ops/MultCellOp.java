package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;

/**
 * Apply multiplication of the inputs and assign them to the output. All input tensors and the
 * output tensor must have the same dimensions.
 * In contrast to the {@link de.seltarel.planet_ai.crx5.ops.MultBlockCellOp} the input tensors
 * must have the same size, not only the same channels-count!
 *
 * @see de.seltarel.planet_ai.crx5.ops.MultBlockCellOp
 */
public final class MultCellOp extends BaseCellOp {

  public MultCellOp() {
  }

  public MultCellOp(final int[] in,
      final int[] out,
      final TensorAllocator memory) {
    super(in, out, memory);
  }

  @Override
  public final void forwardDouble(final int col, final int row) {
    final double[][][] A = data.doubleTensors.get(inIndices[0]);
    final double[][][] B = data.doubleTensors.get(inIndices[1]);
    final double[][][] OUT = data.doubleTensors.get(outIndices[0]);

    // The loop length comes from the output channel count, so each input cell needs at least that
    // many channels or ArrayIndexOutOfBoundsException is thrown.
    final int cls = data.channels[outIndices[0]];

    final double[] out = OUT[row][col];
    final double[] a = A[row][col];
    final double[] b = B[row][col];

    for (int i = 0; i < cls; i++) {
      out[i] = a[i] * b[i];
    }
  }

  /**
   * The float tensors get the same element-wise product as the double tensors in forwardDouble.
   */
  @Override
  public final void forwardFloat(final int col, final int row) {
    final float[][][] A = data.floatTensors.get(inIndices[0]);
    final float[][][] B = data.floatTensors.get(inIndices[1]);
    final float[][][] OUT = data.floatTensors.get(outIndices[0]);

    final int cls = data.channels[outIndices[0]];

    final float[] out = OUT[row][col];
    final float[] a = A[row][col];
    final float[] b = B[row][col];

    for (int i = 0; i < cls; i++) {
      out[i] = a[i] * b[i];
    }
  }

  @Override
  public final int getInCount() {
    return 2;
  }

  @Override
  public final int getOutCount() {
    return 1;
  }
}
