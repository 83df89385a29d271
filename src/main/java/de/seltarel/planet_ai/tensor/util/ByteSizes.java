package de.seltarel.planet_ai.tensor.util;

/**
 * This class provides utility functions calculating useful tensor byte sizes in memory.
 */
public final class ByteSizes {

  /**
   * Calculates the byte size of a 3 dimensional double matrix.
   *
   * @param pDoubles the double matrix.
   * @return the size of the matrix in memory in bytes.
   */
  public static int byteSizeDouble3(final double[][][] pDoubles) {
    // Counts only element storage, at 8 bytes per double: double[2][3][4] gives 2*3*4*8 = 192.
    // Array headers and references are not counted, and null arrays at any level add 0.
    int result = 0;
    if (pDoubles != null) {
      for (double[][] aDouble : pDoubles) {
        int aLength;
        if (aDouble == null) {
          aLength = 0;
        } else {
          aLength = 0;
          for (double[] anADouble : aDouble) {
            if (anADouble != null) {
              aLength += anADouble.length * 8;
            }
          }
        }
        result += aLength;
      }
    }
    return result;
  }

  /**
   * Calculates the byte size of a 4 dimensional double tensor.
   *
   * @param pDoubles the double tensor.
   * @return the size of the tensor in memory in bytes.
   */
  public static int byteSizeDouble4(final double[][][][] pDoubles) {
    // Sums byteSizeDouble3 over the outer index, so null slices add 0 here as well.
    int result = 0;
    if (pDoubles != null) {
      for (double[][][] aDouble : pDoubles) {
        result += byteSizeDouble3(aDouble);
      }
    }
    return result;
  }

  /**
   * Calculates the byte size of a 3 dimensional float matrix.
   *
   * @param pFloats the float matrix.
   * @return the size of the matrix in memory in bytes.
   */
  public static int byteSizeFloat3(final float[][][] pFloats) {
    // Same rule at 4 bytes per float: float[2][3][4] gives 2*3*4*4 = 96.
    int result = 0;
    if (pFloats != null) {
      for (float[][] aFloat : pFloats) {
        int aLength;
        if (aFloat == null) {
          aLength = 0;
        } else {
          aLength = 0;
          for (float[] anAFloat : aFloat) {
            if (anAFloat != null) {
              aLength += anAFloat.length * 4;
            }
          }
        }
        result += aLength;
      }
    }
    return result;
  }

  /**
   * Calculates the byte size of a 4 dimensional float tensor.
   *
   * @param pFloats the float tensor.
   * @return the size of the tensor in memory in bytes.
   */
  public static int byteSizeFloat4(final float[][][][] pFloats) {
    int result = 0;
    if (pFloats != null) {
      for (float[][][] aFloat : pFloats) {
        result += byteSizeFloat3(aFloat);
      }
    }
    return result;
  }
}
