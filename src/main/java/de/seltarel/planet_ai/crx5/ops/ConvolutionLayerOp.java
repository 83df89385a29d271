/*
 * Weighted neighbourhood convolution: each output cell receives, for every configured column/row
 * offset, the input cell at that offset multiplied by a weight matrix that belongs to the offset.
 * colOffsets and rowOffsets come from RecOp, with one output-by-input matrix per offset.
 * forwardDouble and forwardFloat pick the tensors of one precision and pass them to the matching
 * static kernel. serialize writes a counted block of base-class lines, then both offset vectors,
 * then the weights of the precision set in CRXGlobals; deserialize reads the same layout back.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.tensor.util.ByteSizes;
import de.seltarel.planet_ai.tensor.util.TensorCodec;

import java.util.ArrayList;
import java.util.List;

public final class ConvolutionLayerOp extends RecOp {

  public float[][][] floatWeights;
  public double[][][] doubleWeights;

  @Override
  public final int weightCount() {
    // Sums the sizes ByteSizes reports for both weight arrays with the base class count.
    return ByteSizes.byteSizeDouble3(doubleWeights) + ByteSizes.byteSizeFloat3(floatWeights) + super.weightCount();
  }

  public ConvolutionLayerOp() {
  }

  public ConvolutionLayerOp(final int[] in,
      final int[] out,
      final TensorAllocator memory,
      final int[] recIn,
      final int[] recOut,
      final double[][][] w) {
    super(in, out, memory);
    // The kernel reads all three arrays with one neighbour index, so their lengths must match.
    if (recIn.length != recOut.length || recOut.length != w.length) {
      throw new IllegalArgumentException(
          "dist_x, dist_y and weights must have the same length");
    }

    // recIn supplies the column offsets and recOut the row offsets.
    colOffsets = recIn;
    rowOffsets = recOut;
    doubleWeights = w;

    if (!(recIn.length == recOut.length && recIn.length == w.length)) {
      throw new IllegalArgumentException(
          "inconsistent dist_x, dist_y and weigth sizes");
    }

    // Only doubleWeights is filled here, so construction is rejected while the global precision is
    // FLOAT.
    if (CRXGlobals.precision == CRXGlobals.Precision.FLOAT) {
      throw new IllegalStateException("Globals.minPrec == Globals.Precision.FLOAT");
    }
  }

  @Override
  public final void forwardDouble(final int col, final int row) {
    // Grid bounds come from the output tensor's extent, and the output and input channel counts
    // give the number of rows and columns read from each weight matrix.
    ConvolutionLayerOp.accumulateWeighted(col, row, data.doubleTensors.get(inIndices[0]),
        data.doubleTensors.get(outIndices[0]),
        data.cols[outIndices[0]],
        data.rows[outIndices[0]],
        data.channels[outIndices[0]],
        data.channels[inIndices[0]],
        doubleWeights,
        colOffsets,
        rowOffsets);
  }

  @Override
  public final void forwardFloat(final int col, final int row) {
    ConvolutionLayerOp.accumulateWeighted(col, row, data.floatTensors.get(inIndices[0]),
        data.floatTensors.get(outIndices[0]),
        data.cols[outIndices[0]],
        data.rows[outIndices[0]],
        data.channels[outIndices[0]],
        data.channels[inIndices[0]],
        floatWeights,
        colOffsets,
        rowOffsets);
  }

  /**
   * Adds the weighted input cells at the given distances onto the output cell.
   */
  public static void accumulateWeighted(
      final int col, final int row,
      final double[][][] A,
      final double[][][] OUT,
      final int cols, final int rows,
      final int clsOut,
      final int clsIn,
      final double[][][] W,
      final int[] dist_x, final int[] dist_y
  ) {
    // The neighbour count is W's length, so both distance arrays need at least that many entries.
    final int neighbourSize = W.length;

    for (int neighbour = 0; neighbour < neighbourSize; neighbour++) {
      final int colA = col + dist_x[neighbour];
      final int rowA = row + dist_y[neighbour];

      // A neighbour outside the grid is skipped, so border cells sum fewer terms; for example, col
      // 0 with dist_x -1 gives colA -1.
      if (colA < 0 || colA >= cols || rowA < 0 || rowA >= rows) {
        continue;
      }

      final double[] src = A[rowA][colA];
      final double[] dst = OUT[row][col];
      final double[][] weights = W[neighbour];

      // dst[i] gains weights[i][j] * src[j] over all input channels, added onto what dst already
      // holds.
      for (int i = 0; i < clsOut; i++) {
        final double[] mapToSrc = weights[i];
        for (int j = 0; j < clsIn; j++) {
          dst[i] += src[j] * mapToSrc[j];
        }
      }
    }
  }

  /**
   * Adds the weighted input cells at the given distances onto the output cell.
   */
  public static void accumulateWeighted(final int col, final int row, final float[][][] A,
      final float[][][] OUT,
      final int cols, final int rows, final int clsOut, final int clsIn,
      final float[][][] W,
      final int[] dist_x, final int[] dist_y) {
    // Same neighbour walk and bounds skip as the double kernel, in float arithmetic.
    final int neighbourSz = W.length;

    for (int neighbour = 0; neighbour < neighbourSz; neighbour++) {
      final int colA = col + dist_x[neighbour];
      final int rowA = row + dist_y[neighbour];

      if (colA < 0 || colA >= cols || rowA < 0 || rowA >= rows) {
        continue;
      }

      final float[] src = A[rowA][colA];
      final float[] dst = OUT[row][col];

      final float[][] weight = W[neighbour];

      for (int i = 0; i < clsOut; i++) {
        final float[] mapToSrd = weight[i];

        for (int j = 0; j < clsIn; j++) {
          dst[i] += src[j] * mapToSrd[j];
        }
      }
    }
  }

  @Override
  public final int serialize(final List<String> store) {
    final List<String> data = new ArrayList<>();

    // The base lines are collected first so their count can be put in front; the full layout is
    // count, base lines, column offsets, row offsets, weights.
    final int superLines = super.serialize(data);
    data.add(0, Integer.toString(superLines));

    data.add(TensorCodec.encodeIntVector(colOffsets));
    data.add(TensorCodec.encodeIntVector(rowOffsets));

    // Only the weights of the active precision are written, so the same precision must be active
    // when reading back.
    switch (CRXGlobals.precision) {
      case DOUBLE: {
        data.add(TensorCodec.encodeDoubleTensor3(doubleWeights));
        break;
      }
      case FLOAT: {
        data.add(TensorCodec.encodeFloatTensor3(floatWeights));
        break;
      }
    }

    store.addAll(data);

    return data.size();
  }

  @Override
  public final void deserialize(final List<String> all) {
    final int superLines = Integer.parseInt(all.get(0));

    // Example: superLines 3 needs 7 lines, with index 0 the count, 1 to 3 the base lines, 4 and 5
    // the offsets and 6 the weights.
    if (all.size() != superLines + 4) {
      throw new IllegalArgumentException();
    }

    // subList hands the base class exactly its own lines, leaving out the leading count.
    super.deserialize(all.subList(1, superLines + 1));

    colOffsets = TensorCodec.parseIntVector(all.get(superLines + 1));
    rowOffsets = TensorCodec.parseIntVector(all.get(superLines + 2));

    switch (CRXGlobals.precision) {
      case DOUBLE: {
        doubleWeights = TensorCodec.parseDoubleTensor3(all.get(superLines + 3));
        // Checked after parsing, since the weight length is known only then.
        if (!(colOffsets.length == rowOffsets.length && colOffsets.length == doubleWeights.length)) {
          throw new IllegalArgumentException(
              "inconsistent dist_x, dist_y and weigth sizes");
        }
        break;
      }
      case FLOAT: {
        floatWeights = TensorCodec.parseFloatTensor3(all.get(superLines + 3));
        if (!(colOffsets.length == rowOffsets.length && colOffsets.length == floatWeights.length)) {
          throw new IllegalArgumentException(
              "inconsistent dist_x, dist_y and weigth sizes");
        }
        break;
      }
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

  /**
   * Serialized under the OmniWeightRecOp type.
   */
  @Override
  public final OpRegistry.RecOpType recOpType() {
    return OpRegistry.RecOpType.OmniWeightRecOp;
  }
}
