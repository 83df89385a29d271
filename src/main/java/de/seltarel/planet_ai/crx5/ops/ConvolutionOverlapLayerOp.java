/*
 * Unweighted neighbourhood sum: each output cell receives the plain channel-wise sum of the input
 * cells at the configured column/row offsets, and offsets that leave the grid are skipped. The
 * offsets live in the inherited colOffsets and rowOffsets. Both forward methods pass the tensors
 * of one precision to the matching static kernel. The text form is a count of base-class lines,
 * those lines, then the two offset vectors.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.tensor.util.TensorCodec;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds neighbouring input cells onto the output cell without weights. colOffsets holds the
 * column offsets and rowOffsets the row offsets.
 */
public final class ConvolutionOverlapLayerOp extends RecOp {

  public ConvolutionOverlapLayerOp() {
  }


  public ConvolutionOverlapLayerOp(final int[] in,
      final int[] out,
      final TensorAllocator memory,
      final int[] recIn,
      final int[] recOut) {
    super(in, out, memory);
    // recIn becomes the column offsets and recOut the row offsets.
    colOffsets = recIn;
    rowOffsets = recOut;
  }

  @Override
  public final void forwardDouble(final int col, final int row) {
    // Bounds and channel count come from the input tensor, so the output needs at least as many
    // channels and a grid that covers every visited cell.
    ConvolutionOverlapLayerOp.accumulateOverlap(col, row, data.doubleTensors.get(inIndices[0]),
        data.doubleTensors.get(outIndices[0]),
        data.cols[inIndices[0]],
        data.rows[inIndices[0]],
        data.channels[inIndices[0]],
        colOffsets, rowOffsets);
  }

  @Override
  public final void forwardFloat(final int col, final int row) {
    ConvolutionOverlapLayerOp.accumulateOverlap(col, row, data.floatTensors.get(inIndices[0]),
        data.floatTensors.get(outIndices[0]),
        data.cols[inIndices[0]],
        data.rows[inIndices[0]],
        data.channels[inIndices[0]],
        colOffsets, rowOffsets);
  }

  /**
   * Adds the input cells at the given distances onto the output cell.
   */
  public static void accumulateOverlap(
      final int col,
      final int row,
      final double[][][] A,
      final double[][][] OUT,
      final int cols,
      final int rows,
      final int cls,
      final int[] distCol,
      final int[] distRow) {
    // The number of spots follows distCol, so distRow must hold at least as many entries.
    final int spots = distCol.length;

    for (int i = 0; i < spots; i++) {
      final int colA = distCol[i] + col;
      final int rowA = distRow[i] + row;

      // Example: row 0 with a row offset of -1 gives rowA -1, which is skipped.
      if (colA < 0 || colA >= cols || rowA < 0 || rowA >= rows) {
        continue;
      }

      final double[] src = A[rowA][colA];
      final double[] dst = OUT[row][col];

      // Adds onto the existing output, so earlier content stays in the sum.
      for (int j = 0; j < cls; j++) {
        dst[j] += src[j];
      }
    }
  }

  /**
   * Adds the input cells at the given distances onto the output cell.
   */
  public static void accumulateOverlap(final int col,
      final int row,
      final float[][][] A,
      final float[][][] OUT,
      final int cols,
      final int rows,
      final int cls,
      final int[] distCol,
      final int[] distRow) {
    final int spots = distCol.length;

    for (int i = 0; i < spots; i++) {
      // Same offsets, bounds skip and summation as the double kernel, in float arithmetic.
      final int colA = col + distCol[i];
      final int rowA = row + distRow[i];

      if (colA < 0 || colA >= cols || rowA < 0 || rowA >= rows) {
        continue;
      }

      final float[] src = A[rowA][colA];
      final float[] dst = OUT[row][col];

      for (int j = 0; j < cls; j++) {
        dst[j] += src[j];
      }
    }
  }

  @Override
  public final int serialize(final List<String> store) {
    final List<String> data = new ArrayList<>();

    final int superLines = super.serialize(data);
    // The count goes first, so the layout is count, base lines, column offsets, row offsets.
    data.add(0, Integer.toString(superLines));

    data.add(TensorCodec.encodeIntVector(colOffsets));
    data.add(TensorCodec.encodeIntVector(rowOffsets));

    store.addAll(data);

    return data.size();
  }

  @Override
  public final void deserialize(final List<String> all) {
    final int superLines = Integer.parseInt(all.get(0));

    // Example: superLines 2 needs 5 lines, with offsets at indices 3 and 4.
    if (all.size() != superLines + 3) {
      throw new IllegalArgumentException();
    }

    super.deserialize(all.subList(1, superLines + 1));

    colOffsets = TensorCodec.parseIntVector(all.get(superLines + 1));
    rowOffsets = TensorCodec.parseIntVector(all.get(superLines + 2));

    // Both offset vectors feed one index in the kernel, so their lengths must match.
    if (colOffsets.length != rowOffsets.length) {
      throw new IllegalArgumentException("inconsistent dist_x and dist_y sizes");
    }
  }

  @Override
  public final int getInCount() {
    return 1;
  }

  @Override
  public final int getOutCount() {
    return 1;
  }

  @Override
  public final OpRegistry.RecOpType recOpType() {
    // Serialized under the OmniHistRecOp type.
    return OpRegistry.RecOpType.OmniHistRecOp;
  }
}
