/*
 * Three variants, for bytes, floats and doubles, share one algorithm. computeOffsets, written out
 * inline in the double version, gives each row its shift, and each output row is wider than the
 * source by the ceiling of the largest shift. Each output sample mixes two neighboring source
 * samples by the fractional part of the shift, and positions outside the source read the initial
 * value. The matrix needs at least one row, since matrix[0] is read, and every row must be at
 * least as long as the first.
 */
package de.seltarel.reco.preproc.resampling;

import java.lang.reflect.Array;

/**
 * Shifts each row of a matrix by an offset growing linearly with the row
 * index and interpolates linearly between the two neighbouring source samples.
 */
public final class Resampler {
  /**
   * Positive rates shift row y by y * sampleRate, leaving row 0 at 0; other rates use (y - (count
   * - 1)) * sampleRate, so the last row gets 0 and the first the largest shift. E.g. 3 rows at 0.5
   * give 0, 0.5, 1.0, and at -0.5 give 1.0, 0.5, 0; offsets are never negative.
   */
  private static float[] computeOffsets(int count, float sampleRate) {
    float[] offsets = new float[count];
    if (sampleRate > 0) {
      for (int i = 1; i < count; ++i) {
        offsets[i] = i * sampleRate;
      }
    } else {
      for (int i = 0, c1 = count - 1; i < count; ++i) {
        offsets[i] = (i - c1) * sampleRate;
      }
    }
    return offsets;
  }
  
  public static byte[][] resampleBytes(byte[][] matrix, float sampleRate,
      byte initialValue) {
    // Masking reads each byte as unsigned 0..255, so byte -1 counts as 255.
    final int mask = 0x000000FF;
    int initValue = initialValue & mask;
    final int xSize = matrix[0].length;
    final int ySize = matrix.length;
    float[] offsets = computeOffsets(ySize, sampleRate);
    // The largest shift is at the first or the last row, depending on the sign of the rate.
    float lastOffset = Math.max(offsets[0], offsets[ySize - 1]);
    
    int[] size = new int[] {ySize, (int)Math.ceil(lastOffset) + xSize};
    byte[][] result = (byte[][])Array.newInstance(byte.class, size);
    
    for (int y = 0; y < ySize; ++y) {
      byte[] currentRow = result[y];
      byte[] sourceRow = matrix[y];
      
      // Offsets are non-negative, so the cast is a floor; e.g. 1.5 gives a whole shift of 1 and a
      // fraction w2 of 0.5.
      int sourceOffset = (int)offsets[y];
      int additionalSourceOffset = sourceOffset + 1;
      
      final float w2 = offsets[y] - sourceOffset;
      final float w1 = 1.0f - w2;
      // w0 equals the fractional part again and weights the sample one position further left.
      final float w0 = 1.0f - w1;
      
      for (int x = 0; x < currentRow.length; ++x) {
        // With offset 1.5 and x = 3, i1 is source[2] and i2 is source[1], each weighted 0.5, which
        // moves the row right by 1.5.
        final float i2 =
            (x - additionalSourceOffset >= 0 && x - additionalSourceOffset < xSize) ? ((sourceRow[x
                - additionalSourceOffset]) & mask) : initValue;
        final float i1 =
            (x - sourceOffset >= 0 && x - sourceOffset < xSize) ? ((sourceRow[x
                - sourceOffset]) & mask) : initValue;
        final float i0 = i2 * w0;
        final float newColorValue = i1 * w1 + i0;
        // A weighted mix of two values from 0..255 stays in that range, and the byte cast keeps
        // the unsigned bit pattern.
        currentRow[x] = (byte)Math.round(newColorValue);
      }
    }
    
    return result;
  }
  
  public static float[][] resampleFloats(float[][] matrix, float sampleRate,
      float initValue) {
    final int xSize = matrix[0].length;
    final int ySize = matrix.length;
    final float[] offsets = computeOffsets(ySize, sampleRate);
    final float lastOffset = Math.max(offsets[0], offsets[ySize - 1]);
    
    final int[] size = new int[] {ySize, (int)Math.ceil(lastOffset) + xSize};
    final float[][] result = (float[][])Array.newInstance(float.class, size);
    
    for (int y = 0; y < ySize; ++y) {
      final float[] currentRow = result[y];
      final float[] sourceRow = matrix[y];
      
      final int sourceOffset = (int)offsets[y];
      final int additionalSourceOffset = sourceOffset + 1;
      
      final float w2 = offsets[y] - sourceOffset;
      final float w1 = 1.0f - w2;
      final float w0 = 1.0f - w1;
      
      for (int x = 0; x < currentRow.length; ++x) {
        final float i2 =
            (x - additionalSourceOffset >= 0 && x - additionalSourceOffset < xSize) ? (sourceRow[x
                - additionalSourceOffset]) : initValue;
        final float i1 =
            (x - sourceOffset >= 0 && x - sourceOffset < xSize) ? (sourceRow[x
                - sourceOffset]) : initValue;
        final float i0 = i2 * w0;
        // Unlike the byte version, no rounding is applied.
        currentRow[x] = i1 * w1 + i0;
      }
    }
    return result;
  }
  
  public static double[][] resampleDoubles(double[][] matrix,
      double sampleRate, double initValue) {
    final int xSize = matrix[0].length;
    final int ySize = matrix.length;
    
    double[] offsets = new double[ySize];
    
    // Same offset rule as computeOffsets, but in double precision.
    if (sampleRate > 0) {
      for (int i = 1; i < ySize; ++i) {
        offsets[i] = i * sampleRate;
      }
    } else {
      
      for (int i = 0, c1 = ySize - 1; i < ySize; ++i) {
        offsets[i] = (i - c1) * sampleRate;
      }
    }
    
    double lastOffset = Math.max(offsets[0], offsets[ySize - 1]);
    
    int[] size = new int[] {ySize, (int)Math.ceil(lastOffset) + xSize};
    double[][] result = (double[][])Array.newInstance(double.class, size);
    
    for (int y = 0; y < ySize; ++y) {
      double[] currentRow = result[y];
      double[] sourceRow = matrix[y];
      
      int sourceOffset = (int)offsets[y];
      
      final int additionalSourceOffset = sourceOffset + 1;
      
      final double w2 = offsets[y] - sourceOffset;
      final double w1 = 1 - w2;
      final double w0 = 1 - w1;
      
      for (int x = 0; x < currentRow.length; ++x) {
        double i2;
        double i1;
        
        final double finalI;
        
        // Source positions outside 0..xSize-1 read initValue, which fills the widened margins of
        // each row.
        i2 = (x - additionalSourceOffset >= 0 && x - additionalSourceOffset < xSize) ? sourceRow[x
            - additionalSourceOffset]
            : initValue;
        i1 =
            (x - sourceOffset >= 0 && x - sourceOffset < xSize) ? sourceRow[x
                - sourceOffset] : initValue;
            final double i0 = i2 * w0;
            finalI = i1 * w1 + i0;
            
            currentRow[x] = finalI;
      }
    }
    return result;
  }
}
