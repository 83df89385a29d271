/*
 * Turns images into normalized feature matrices, each scaled to zero mean and unit sample standard
 * deviation by normalize. pyramidFeatures resamples the full image and centred crops to tgtLen x
 * tgtLen, one matrix per level. windowFeatures crops a strip around a point that is contextFactor
 * times wider than tall, resamples it by nearest neighbour and inverts it, so dark pixels become
 * high values. normalize works in place and leaves a matrix unchanged when its sum is zero or its
 * deviation is below 1e-10.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.imaging.algo.ImageScaler;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageCrop;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.math.util.MatrixUtil;

import com.belmezo.misc.logging.Logger2;

public class TextureFeatures {

  private static final Logger2 logger = Logger2.forTag(TextureFeatures.class.getName());

  public static double[][][] pyramidFeatures(HybridImage image, int tgtLen, int[] zoomFactor) {
    // Always three levels, so zoomFactor must hold at least three entries; any further entries are
    // ignored.
    int n = 3;
    double[][][] pyramidFeatures = new double[n][][];
    int idx = 0;
    image.getDoubleData();
    for(int i = 0; i < pyramidFeatures.length; ++i) {
      if(zoomFactor[i] == 1) {
        pyramidFeatures[idx] = MatrixUtil.resizeLinear(image.getDoubleData(), tgtLen, tgtLen);
        normalize(pyramidFeatures[idx]);
      } else {
        int width = image.getWidth();
        int height = image.getHeight();
        // E.g. width 400 and zoom 2 give a 200-wide crop starting at x = 100.
        int cropWidth = width / zoomFactor[i];
        int cropHeight = height / zoomFactor[i];
        HybridImage tmp = ImageUtils.cropImage(image, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        pyramidFeatures[idx] = MatrixUtil.resizeLinear(tmp.getDoubleData(), tgtLen, tgtLen);
        normalize(pyramidFeatures[idx]);
      }
      ++idx;
    }
    return pyramidFeatures;
  }

  public static double[][][] windowFeatures(ByteImage img, int x, int y, int tgtLen, int contextFactor) {
    if(contextFactor <= 0) {
      contextFactor = 3;
    }
    // The window is at most as wide as the image; e.g. height 50, factor 3 and width 1000 give a
    // 150 x 50 window.
    int sizeContext = Math.min(img.height * contextFactor, img.width);
    int sizeOrig = sizeContext / contextFactor;
    // The window is centred on x, shifted one pixel left, clamped at 0 and moved left when it
    // would pass the right edge.
    int xCrop = Math.max(x - (sizeContext / 2) - 1, 0);
    // Only the top is clamped; e.g. height 50, window height 50 and y = 30 give yCrop 4, which
    // overruns the bottom, so null is returned.
    int yCrop = Math.max(y - (sizeOrig / 2) - 1, 0);
    if(xCrop + sizeContext > img.width) {
      xCrop = img.width - sizeContext;
    }
    // The output is tgtLen * contextFactor wide and tgtLen high, e.g. 96 x 32 for 32 and 3.
    tgtLen *= contextFactor;
    if(!(sizeOrig > 0 && sizeContext > 0 && xCrop >= 0 && yCrop >= 0 && xCrop + sizeContext <= img.width && yCrop + sizeOrig <= img.height)) {
      return null;
    }
    ByteImage croppedImg = ImageCrop.cropImage(img, xCrop, yCrop, sizeContext, sizeOrig, false);
    ByteImage resizedImg = ImageScaler.scaleNearest(croppedImg, tgtLen, tgtLen / contextFactor);
    double[][][] retData = new double[1][tgtLen / contextFactor][tgtLen];
    byte[][] planes = resizedImg.planes[0];
    for(int i = 0; i < planes.length; ++i) {
      byte[] tmpRow = planes[i];
      double[] retRow = retData[0][i];
      for(int j = 0; j < tmpRow.length; ++j) {
        // 0 maps to 1.0 and 255 to 0.0.
        retRow[j] = 1.0 - (tmpRow[j] & 0xff) / 255.0;
      }
    }
    normalize(retData[0]);
    return retData;
  }

  private static void normalize(double[][] mat) {
    double sum = 0;
    for(int i = 0; i < mat.length; ++i) {
      final double[] p = mat[i];
      for(int j = 0; j < mat[0].length; ++j) {
        sum += p[j];
      }
    }
    if(sum == 0) {
      return;
    }
    double mean = sum / (mat.length * mat[0].length);
    sum = 0;
    for(int i = 0; i < mat.length; ++i) {
      final double[] p = mat[i];
      for(int j = 0; j < mat[0].length; ++j) {
        sum += (p[j] - mean) * (p[j] - mean);
      }
    }
    // Uses n - 1 as the denominator, the sample deviation.
    double stdev = Math.sqrt(sum / (mat.length * mat[0].length - 1));
    if(stdev < 1e-10) {
      return;
    }
    for(int i = 0; i < mat.length; ++i) {
      final double[] p = mat[i];
      for(int j = 0; j < p.length; ++j) {
        p[j] = (p[j] - mean) / stdev;
      }
    }
  }
}
