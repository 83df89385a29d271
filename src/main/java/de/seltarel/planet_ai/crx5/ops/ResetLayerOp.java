/*
 * Zeroes every output tensor of the active global precision in place by filling each innermost
 * array, without reading any input tensor.
 */
package de.seltarel.planet_ai.crx5.ops;

import de.seltarel.planet_ai.network.CRXGlobals;

import java.util.Arrays;

/**
 * Sets all values of the output tensors to zero.
 */
public final class ResetLayerOp extends BaseLayerOp {

  @Override
  public final void execute() {
    // Only the tensor list of the current precision is cleared, and the other list is left as it
    // is.
    switch (CRXGlobals.precision) {
      case DOUBLE:
        for (final int index : outIndices) {
          // Each tensor is walked through its outer and middle arrays, so every innermost array is
          // filled, whatever its size.
          for (final double[][] block : data.doubleTensors.get(index)) {
            for (final double[] row : block) {
              Arrays.fill(row, 0.0d);
            }
          }
        }
        break;
      case FLOAT:
        for (final int index : outIndices) {
          for (final float[][] block : data.floatTensors.get(index)) {
            for (final float[] row : block) {
              Arrays.fill(row, 0.0f);
            }
          }
        }
        break;
    }
  }

  @Override
  public final int getInCount() {
    return -1;
  }

  @Override
  public final int getOutCount() {
    return -1;
  }
}
