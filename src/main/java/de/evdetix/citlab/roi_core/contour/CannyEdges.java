/*
 * Builds an edge image from a HybridImage and copies the source's transform onto it. In erode-only
 * mode both methods return Erosion's boundary marking instead of Canny edges. cannyEdges picks the
 * upper Canny threshold from the mean absolute Laplacian of a 3x3 box-blurred copy, clamps it to
 * the given bounds and uses a third of it as the lower threshold. edgesWithThreshold always blurs
 * the input and runs Canny with the caller's thresholds.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.math.trafo.ITransform;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class CannyEdges {

  public static HybridImage cannyEdges(HybridImage input, boolean erodeOnly, double minThreshold, double maxThreshold, boolean resizeImage) {
    HybridImage outimg;
    ITransform tr = input.getTransform();
    if(!erodeOnly) {
      Mat matIn = input.getMat();
      Mat matSmooth = new Mat(matIn.size(), matIn.type());
      Mat cannyResult = new Mat(matIn.size(), matIn.type());
      org.opencv.core.Size size = new org.opencv.core.Size(3, 3);
      Imgproc.blur(matIn, matSmooth, size);
      Imgproc.Laplacian(matSmooth, cannyResult, org.opencv.core.CvType.CV_16S);
      org.opencv.core.Scalar tmp = new org.opencv.core.Scalar(0);
      // Taking the absolute difference to zero turns the signed 16-bit Laplacian into magnitudes,
      // so positive and negative responses add up instead of cancelling in the sum.
      Core.absdiff(cannyResult, tmp, cannyResult);
      // average response per pixel decides the automatic upper threshold
      double avg = (Core.sumElems(cannyResult).val[0] / (cannyResult.rows() * cannyResult.cols()));
      // Only avg is needed from here on, so the native buffers of both temporaries are freed at
      // once.
      cannyResult.release();
      matSmooth.release();
      double maxThresh;
      // Both branches lie on the same line, 50 * avg - 25, so the result is continuous at 4.5; for
      // example avg 3.5 gives 150 and avg 6.5 gives 300.
      if(avg <= 4.5) {
        maxThresh = 100 + (avg - 2.5) * 50;
      } else {
        maxThresh = 200 + (avg - 4.5) * 50;
      }
      // The upper bound is applied last, so if minThreshold exceeds maxThreshold the result is
      // maxThreshold.
      maxThresh = Math.min(Math.max(maxThresh, minThreshold), maxThreshold);
      // For a non-negative maxThresh this is maxThresh / 3, e.g. 150 gives a lower threshold of
      // 50.
      double minThresh = Math.min(maxThresh / 2, maxThresh / 3);
      if(resizeImage) {
        // The flag only chooses a 3x3 Gaussian blur with sigma 0.33 before Canny.
        HybridImage imgSmaller = OpenCvBridge.gaussianBlur(input, null, 3, 3, .33);
        outimg = OpenCvBridge.cannyEdges(imgSmaller, minThresh, maxThresh);
      } else {
        outimg = OpenCvBridge.cannyEdges(input, minThresh, maxThresh);
      }
    } else {
      outimg = HybridImage.fromByteImage(Erosion.erode(input.getByteImage()));
    }
    input.setByteImage(input.getByteImage());
    outimg.setTransform(tr);
    return outimg;
  }

  public static HybridImage edgesWithThreshold(HybridImage input, double minThresh, double maxThresh, boolean erodeOnly) {
    HybridImage outimg;
    ITransform tr = input.getTransform();
    if(!erodeOnly) {
      HybridImage imgSmaller = OpenCvBridge.gaussianBlur(input, null, 3, 3, .33);
      outimg = OpenCvBridge.cannyEdges(imgSmaller, minThresh, maxThresh);
    } else {
      outimg = HybridImage.fromByteImage(Erosion.erode(input.getByteImage()));
    }
    outimg.setTransform(tr);
    return outimg;
  }
}
