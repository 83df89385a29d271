package de.seltarel.ocrtech.normalization.quantile;

import de.seltarel.imaging.algo.inverse_gray_matrix.histogram.MatrixStatistics;
import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;

import java.util.Arrays;

/**
 * Methods related to quantile normalization of images.
 */
public final class QuantileNormalizer {

  /**
   * Clamps the image to the range between its quantiles p and 1-p.
   * @param cc the image
   * @param p the tolerance
   * @return the clamped image
   */
  public static double[][] normalizeByQuantile(final double[][] cc, final double p) {
    // The percentiles are taken over this 256-bin histogram. Scaling by 1/255 maps a result of 255
    // to 1.0 and 51 to 0.2.
    final double[] q = MatrixStatistics.statsWithBins(cc, HGRAM_BIN_COUNT).rhist;
    final double q1 = p;
    // One tolerance serves both ends, so p = 0.05 clamps to the 5th and 95th percentiles.
    final double q2 = 1.0 - p;
    final double percentiles[] = { q1, q2 };
    final double res[] = VectorUtil.scale(StatUtil.percentiles(q, percentiles), 1.0 / 255);
    final double min = res[0];
    final double max = res[1];

    return MatrixUtil.clamped(cc, min, max);
  }

  /**
   * Normalizes the input image by clamping it to its quantile range.
   * @param cc the image
   * @param lq the lower tolerance
   * @param uq the upper tolerance
   * @return the clamped image
   */
  public static double[][] normalizeByQuantileRange(final double[][] cc, final double lq, final double uq) {
    final double[] q = MatrixStatistics.statsWithBins(cc, HGRAM_BIN_COUNT).rhist;
    final double q1 = lq;
    // uq is mirrored like p above, so uq = 0.1 puts the upper bound at the 90th percentile.
    final double q2 = 1.0 - uq;
    final double percentiles[] = { q1, q2 };
    // each distinct percentile is computed once; indices maps every requested one to its result
    final double distinct[] = new double[2];
    final int indices[] = new int[2];
    int count = 0;
    for (int i = 0; i < 2; i++) {
      // When lq equals 1 - uq, for example 0.5 and 0.5, both bounds receive the single computed
      // percentile and every pixel is clamped to one value.
      if (i > 0 && percentiles[i] == percentiles[0]) {
        indices[i] = indices[0];
      } else {
        indices[i] = count;
        distinct[count] = percentiles[i];
        count++;
      }
    }
    final double quantiles[] = StatUtil.percentiles(q, Arrays.copyOf(distinct, count));
    final double res[] = new double[2];
    for (int i = 0; i < 2; i++) {
      res[i] = quantiles[indices[i]];
    }
    final double scaled[] = VectorUtil.scale(res, 1.0 / 255);
    final double min = scaled[0];
    final double max = scaled[1];
    return MatrixUtil.clamped(cc, min, max);
  }

  /**
   * The number of bins used for the histogram to compute the quantiles.
   */
  private static final int HGRAM_BIN_COUNT = 256;

  /**
   * Clip the image to the pixel value ranges defined by the quantiles q1 and 1-q2.
   * @param input the input image
   * @param q1 lower tolerance
   * @param q2 upper tolerance
   * @return the quantil clamped image
   */
  public static float[][] normalizeByQuantileRangeFloat(final float[][] input, final float q1, final float q2) {
    final float[] histogram = MatrixStatistics.floatStatistics(input).rhist;

    // q2 is mirrored, so q2 = 0.02 asks for the 0.98 percentile.
    final float percentiles[] = VectorUtil.scaleFloats(StatUtil.percentilePair(histogram, q1, 1f - q2), 1f / 255);
    final float min = percentiles[0];
    final float max = percentiles[1];

    return MatrixUtil.clamped(input, min, max);
  }

  /**
   * Clip the image to be inside the quantiles q2 and 1-q1.
   * @param input the input image
   * @param q1 the lower tolerance
   * @param q2 the upper tolerance
   *
   * @return the clipped image
   */
  public static byte[][] clipByQuantileBytes(final byte[][] input, final float q1, final float q2) {
    final float[] histogram = MatrixStatistics.byteStatistics(input).rhist;

    // percentiles is a list with two values
    final float[] percentiles = StatUtil.percentilePair(histogram, q2, 1f - q1);
    // Unlike the float version, q2 sets the lower bound here and q1 the upper. The lower bound is
    // rounded up and the upper down, so both stay inside the percentile range. The byte cast wraps
    // values above 127, so 200 is stored as -56.
    final byte minByteAsBoundary = (byte) (float) Math.ceil(percentiles[0]);
    final byte maxByteAsBoundary = (byte) (float) Math.floor(percentiles[1]);
    // Compared as unsigned 0..255. Signed bytes would order 200 (-56) below 100.
    if ((minByteAsBoundary & 0xff) > (maxByteAsBoundary & 0xff)) {
      throw new RuntimeException("quantil algorithm error");
    }

    return MatrixUtil.clamped(input, minByteAsBoundary, maxByteAsBoundary);
  }
}
