package de.seltarel.imaging.algo;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.util.ImageOps;

import java.util.Arrays;

/**
 * Custom implementation of OTSU thresholding.
 */
public final class OtsuThreshold
{

  /**
   * Returns a value of threshold t that maximizes the measure of class
   * separation. Implementation of Otsu's method.<br>
   * <br>
   * <code>threshold = argmax(t Eq [1,256]) ( (P0(m0(t)-mT)^2 + P1(m1(t)-mT)^2) )<br>
   * where P0 = (sum Eq[1,t-1] p(i) and P1 = sum Eq [t,256] p(i)<br></code>
   *
   * @param p probability
   * @return threshold of the OTSU method
   */
  private static int maximizeVarianceThreshold (final double[] p)
  {
    // P holds the cumulative probability and m the cumulative first moment up to each bin. m[0]
    // stays 0 because bin 0 contributes 0 * p[0].
    final double[] P = new double[256];
    final double[] m = new double[256];

    P[0] = p[0];
    for (int i = 1; i < 256; i++) {
      P[i] = P[i - 1] + p[i];
      m[i] = m[i - 1] + ((i) * p[i]);
    }
    final double mtot = m[255]; // total mean

    final double[] sigmaB2 = new double[256];
    Arrays.fill (sigmaB2, 0.0D);

    double sigmaB_max = 0; // largest between-class variance so far
    int thresh = 0; // 0-255
    for (int t = 0; t < 256; t++) {
      // 0 < P0 < 1 (valid thresholds will satisfy this)
      if ((P[t] != 0.0D) && (P[t] != 1.0D)) {
        // This is the between-class variance (mT * P0 - m)^2 / (P0 * (1 - P0)).
        final double mtot_P0 = (mtot * P[t]) - m[t];
        sigmaB2[t] = (mtot_P0 * mtot_P0) / (P[t] * (1 - P[t]));
      } else {
        sigmaB2[t] = 0;
      }

      // only a strictly larger value replaces the first best threshold; the split after bin t
      // makes t + 1 the first value of the upper class
      if (sigmaB2[t] > sigmaB_max) {
        sigmaB_max = sigmaB2[t];
        thresh = t + 1;
      }
    }
    return thresh;
  }


  /**
   * Compute an image threshold.
   *
   * @param src source image 1 channel
   * @return Otsu threshold [0-255]
   */
  public static int computeOtsuThreshold (final ByteImage src)
  {
    // bins in 8bit histogram
    final long[] h = ImageOps.histogram (src);
    final double[] p = new double[256];
    long sum = 0;
    for (int i = 0; i < 256; i++) {
      sum += h[i];
    }
    // An empty histogram cannot be normalised, so it is rejected.
    if (sum == 0) {
      throw new IllegalArgumentException ("sum of histogram elements is 0");
    }
    final double normSum = 1.0D / sum;
    for (int i = 255; i >= 0; i--) {
      p[i] = h[i] * normSum; // normalise the histogram
    }
    return maximizeVarianceThreshold (p);
  }

}
