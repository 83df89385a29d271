/*
 * Per-cell product of two inputs whose channel counts may differ. Each output channel multiplies
 * the channels of A and B chosen by the blockIndex table that BlockMappedCellOp.initialize builds,
 * so a narrower input is repeated across a block of output channels. Both precisions share the
 * same kernel logic.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;

public final class MultBlockCellOp extends BlockMappedCellOp {

  public MultBlockCellOp() {
  }

  public MultBlockCellOp(final int[] in,
      final int[] out,
      final TensorAllocator memory) {
    super(in, out, memory);
  }

  @Override
  public final void forwardDouble(final int col, final int row) {
    MultBlockCellOp.multiplyBlock(col, row, data.doubleTensors.get(inIndices[0]),
        data.doubleTensors.get(inIndices[1]),
        data.doubleTensors.get(outIndices[0]), blockSize, blockIndex);
  }

  /**
   * The float tensors get the same block product as the double tensors in forwardDouble.
   */
  @Override
  public final void forwardFloat(final int col, final int row) {
    MultBlockCellOp.multiplyBlock(col, row, data.floatTensors.get(inIndices[0]),
        data.floatTensors.get(inIndices[1]),
        data.floatTensors.get(outIndices[0]), blockSize, blockIndex);
  }

  public static void multiplyBlock(final int col,
      final int row,
      final double[][][] A,
      final double[][][] B,
      final double[][][] OUT,
      final int cls,
      final int[][] subCls) {
    final double[] out = OUT[row][col];
    final double[] a = A[row][col];
    final double[] b = B[row][col];

    // Row 0 of the table belongs to the first input and row 1 to the second, so initialize must
    // have run before any forward call.
    final int[] subA = subCls[0];
    final int[] subB = subCls[1];

    // Example: blockSize 4, A with 4 channels and B with 2 give out = a0*b0, a1*b0, a2*b1, a3*b1;
    // values are overwritten, not added.
    for (int internal = 0; internal < cls; internal++) {
      out[internal] = a[subA[internal]] * b[subB[internal]];
    }
  }

  public static void multiplyBlock(final int col,
      final int row,
      final float[][][] A,
      final float[][][] B,
      final float[][][] OUT,
      final int cls,
      final int[][] subCls) {
    final float[] out = OUT[row][col];
    final float[] a = A[row][col];
    final float[] b = B[row][col];

    final int[] subA = subCls[0];
    final int[] subB = subCls[1];

    for (int internal = 0; internal < cls; internal++) {
      out[internal] = a[subA[internal]] * b[subB[internal]];
    }
  }

  /**
   * Exactly two inputs, matching the two table rows the kernel reads.
   */
  @Override
  public final int getInCount() {
    return 2;
  }

  @Override
  public final int getOutCount() {
    return 1;
  }
}
