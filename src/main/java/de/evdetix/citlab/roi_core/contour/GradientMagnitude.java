/*
 * Computes per-pixel edge strength as the sum of the absolute horizontal and vertical Sobel
 * derivatives, returned as a rows-by-cols short matrix. OpenCV fills two 16-bit signed derivative
 * Mats. The private converter copies each Mat into Java arrays row by row. The arrays are combined
 * and the Mats are released.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.imaging.types.HybridImage;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public final class GradientMagnitude {

    /**
     * Copies a 16-bit signed Mat into a rows-by-cols array with one Mat.get call per row. For any
     * other Mat type it returns null instead of converting.
     */
    private static short[][] toShortMatrix(Mat mat) {
        short[][] result;
        if (mat.type() == CvType.CV_16S) {
            result = new short[mat.rows()][mat.cols()];
            for (int i = 0; i < result.length; i++) {
                short[] row = result[i];
                int type = mat.type();
                // The row arrays were just allocated at cols length, so these checks only compare
                // the Mat type against that length before the native copy.
                if (row == null || row.length % CvType.channels(type) != 0) {
                    throw new UnsupportedOperationException("Provided data element number ("
                            + (row != null ? row.length : 0)
                            + ") should be multiple of the Mat channels count ("
                            + CvType.channels(type) + ")");
                }
                if (CvType.depth(type) != CvType.CV_16U && CvType.depth(type) != CvType.CV_16S) {
                    throw new UnsupportedOperationException("Mat data type is not compatible: " + type);
                }
                mat.get(i, 0, row);
            }
        } else {
            result = null;
        }
        return result;
    }

    public static short[][] gradientMagnitude(HybridImage image) {
        Mat e = image.getMat();
        Mat grad_x;
        Mat grad_y;
        grad_x = new Mat(e.rows(), e.cols(), CvType.CV_16SC1);
        grad_y = new Mat(e.rows(), e.cols(), CvType.CV_16SC1);

        // Takes the first derivative in x only (dx=1, dy=0). A CV_16S output keeps the negative
        // slopes that an 8-bit result would clip to zero.
        Imgproc.Sobel(e, grad_x, CvType.CV_16S, 1, 0);
        Imgproc.Sobel(e, grad_y, CvType.CV_16S, 0, 1);

        short[][] gradX = toShortMatrix(grad_x);
        short[][] gradY = toShortMatrix(grad_y);

        // sum of absolute x and y gradients
        short[][] result = new short[gradX.length][gradX[0].length];
        for (int y = 0; y < gradX.length; y++) {
            short[] x0 = gradX[y];
            short[] y0 = gradY[y];
            short[] resY = result[y];
            for (int x = 0; x < resY.length; x++) {
                // Uses the L1 form of the gradient length. For example, gx=-30 and gy=40 give 70,
                // which is then narrowed back to short.
                resY[x] = (short) (Math.abs(x0[x]) + Math.abs(y0[x]));
            }
        }

        // The derivative Mats hold native memory and are no longer needed once their values are in
        // Java arrays.
        grad_x.release();
        grad_y.release();
        return result;
    }

}
