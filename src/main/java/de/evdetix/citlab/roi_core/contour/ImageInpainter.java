/*
 * Produces a background-normalised copy of a grayscale image by estimating a background and
 * dividing each pixel by it. A mask is built by contrast-enhancing a copy and eroding it. Pixels
 * where the eroded image is nonzero count as known. The zero pixels are filled by four sweeps, one
 * from each image corner, and each sweep averages neighbours that are already known. Across the
 * sweeps, each filled pixel keeps its lowest fill, but never a value below its original. A final
 * pass maps each pixel to 255*(v+1)/(b+1), so pixels at least as bright as their background become
 * white.
 */
package de.evdetix.citlab.roi_core.contour;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.math.util.MatrixUtil;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class ImageInpainter {

    private static final Logger2 log = Logger2.forTag(ImageInpainter.class.getName());

    public static HybridImage inpaint(HybridImage image) {
        // Enhancement and the fill work from this copy, while the blend at the end reads the input
        // image directly.
        HybridImage temp1 = image.copy();
        HybridImage enhanced = ContrastEnhancer.enhance(temp1);
        Mat enhMat = enhanced.getMat();
        Mat text = new Mat(enhMat.rows(), enhMat.cols(), enhMat.type());
        // A 3x3 rectangular erosion sets each pixel to the minimum of its neighbourhood, so zero
        // regions grow by one pixel in every direction and become pixels to fill.
        Imgproc.erode(enhanced.getMat(), text, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new org.opencv.core.Size(3., 3.)));
        HybridImage tempMask = HybridImage.fromMat(text);
        ByteImage mask = tempMask.getByteImage();
        ByteImage origB = temp1.getByteImage();
        if (log.isTraceEnabled()) {
            log.log(Logger2.TRACE, AppenderFactory.createAppender(mask, "Inpainting Mask"));
        }
        byte[][] matImg = origB.planes[0];
        byte[][] res = new byte[mask.planes[0].length][mask.planes[0][0].length];
        int width = origB.width;
        int height = origB.height;
        // Sweep s starts at one corner and runs toward the opposite one. Sweep 0 goes
        // left-to-right and top-down, sweep 1 left-to-right and bottom-up, sweep 2 right-to-left
        // and top-down, and sweep 3 right-to-left and bottom-up. The end values lie one step past
        // the last row or column.
        int[] startXs = new int[]{0, 0, width - 1, width - 1};
        int[] endXs = new int[]{width, width, -1, -1};
        int[] startYs = new int[]{0, height - 1, 0, height - 1};
        int[] endYs = new int[]{height, -1, height, -1};
        for (int s = 0; s < 4; s++) {
            final int startX = startXs[s];
            final int endX = endXs[s];
            final int startY = startYs[s];
            final int endY = endYs[s];
            // Derives the step from the direction. For s=2, startX=width-1 and endX=-1, so sX=-1.
            final int sX = endX >= startX ? 1 : -1;
            final int sY = endY >= startY ? 1 : -1;

            // Each sweep starts from a fresh copy of the original pixels and fresh known-flags, so
            // fills never leak between sweeps. Only res carries results across sweeps.
            byte[][] back = MatrixUtil.copyMatrix(origB.planes[0]);
            boolean[][] resolved = new boolean[mask.planes[0].length][mask.planes[0][0].length];
            for (int y = 0; y < resolved.length; y++) {
                boolean[] rY = resolved[y];
                byte[] mY = mask.planes[0][y];
                for (int x = 0; x < rY.length; x++) {
                    // Any nonzero mask value marks the pixel as known. Only mask-zero pixels are
                    // filled.
                    int uc = mY[x] & 0xFF;
                    if (uc != 0) {
                        rY[x] = true;
                    }
                }
            }
            boolean[] sourceB;
            byte[] sourceR;
            boolean[] sourceAB = null;
            byte[] sourceAR = null;
            // targetB and targetR always point at the row currently being processed; both are null
            // once the sweep steps past the last row.
            boolean[] targetB = resolved[startY];
            byte[] targetR = back[startY];
            int y = startY;
            byte[] targetBRaster;
            byte[] sourceBRaster;
            byte[] targetNBRaster;;
            for (;;) {
                if (y == endY) {
                    break;
                }
                sourceB = targetB;
                sourceR = targetR;
                // The not-yet-visited next row counts as a neighbour only at pixels it flags as
                // known. It is null when that row would lie outside the image.
                boolean[] targetNB = y + sY >= resolved.length || y + sY < 0 ? null : resolved[y + sY];
                targetNBRaster = y + sY >= resolved.length || y + sY < 0 ? null : back[y + sY];
                targetBRaster = res[y];
                sourceBRaster = matImg[y];
                for (int x = startX; x != endX; x += sX) {
                    if (!sourceB[x]) {
                        // A pixel with no known neighbour at all becomes 255.
                        int newVal = 255;
                        if (s == 0) {
                            // The first sweep initialises res: unknown pixels start at white and
                            // known pixels copy the original value.
                            targetBRaster[x] = (byte) 255;
                        }
                        int count = 0;
                        int sum = 0;
                        // The previously processed row has already been filled by this sweep, so
                        // it supplies filled values as well as original ones.
                        if (sourceAR != null && sourceAB[x]) {
                            count++;
                            sum += sourceAR[x] & 0xFF;
                        }
                        if (targetNBRaster != null && targetNB[x]) {
                            count++;
                            sum += targetNBRaster[x] & 0xFF;
                        }
                        // In the sweep direction, the left or right neighbour in the current row
                        // may already have been filled earlier in the same pass.
                        if (x > 0 && sourceB[x - 1]) {
                            count++;
                            sum += sourceR[x - 1] & 0xFF;
                        }
                        if (x < sourceR.length - 1 && sourceB[x + 1]) {
                            count++;
                            sum += sourceR[x + 1] & 0xFF;
                        }
                        if (count != 0) {
                            newVal = sum / count;
                        }
                        // Keeps the minimum fill across sweeps, bounded below by the original
                        // pixel. For example, with an original of 40, fills of 90 and then 60
                        // leave 60, and a later fill of 30 leaves 40.
                        if (newVal < (targetBRaster[x] & 0xFF)) {
                            targetBRaster[x] = (byte) Math.max(newVal, sourceBRaster[x] & 0xFF);
                        }
                        // Writing the fill back and flagging the pixel known lets values spread to
                        // later pixels in this row and in the next row.
                        sourceR[x] = (byte) newVal;
                        sourceB[x] = true;
                    } else {
                        if (s == 0) {
                            targetBRaster[x] = sourceR[x];
                        }
                    }
                }
                // Slides the window one row: the current row becomes the previous-row neighbour
                // and the next row becomes current.
                sourceAB = sourceB;
                sourceAR = sourceR;
                targetB = targetNB;
                targetR = targetNBRaster;
                y += sY;
            }
        }

        if (log.isTraceEnabled()) {
            log.log(Logger2.TRACE, AppenderFactory.createAppender(new ByteImage(res), "back"));
        }
        ByteImage orig = image.getByteImage();
        byte[][] origImg = orig.planes[0];
        byte[][] result = new byte[orig.height][orig.width];
        // blend img with inpainted image
        int rY = -1;
        final int bRadius = 1;
        for (int y = 0; y < result.length; y++) {
            final byte[] matRowBefore = origImg[y];
            final byte[] matRow = result[y];
            byte[] inpaintedRow;
            // With bRadius equal to 1, every row advances rY, so rY equals y, clamped to the last
            // row of res. The same holds for rX within a row.
            if (y % bRadius == 0) {
                rY++;
                if (rY > res.length - 1) {
                    rY = res.length - 1;
                }
            }
            inpaintedRow = res[rY];
            int rX = -1;
            for (int x = 0; x < matRow.length; x++) {
                int val = matRowBefore[x] & 0xFF;
                if (x % bRadius == 0) {
                    rX++;
                    if (rX > inpaintedRow.length - 1) {
                        rX = inpaintedRow.length - 1;
                    }
                }
                final int myNewVal = inpaintedRow[rX] & 0xFF;
                double newTarget;
                // Where both the original and the background are below 10, the pixel is set to
                // white. Otherwise a darker original gives the ratio of the two values. For
                // example, an original of 100 on a background of 200 gives 101/201, stored as 128.
                if (val >= 10 || myNewVal >= 10) {
                    newTarget = val < myNewVal ? ((double) val + 1) / (myNewVal + 1) : 1;
                } else {
                    newTarget = 1;
                }
                int targetX = (int) (newTarget * 255);
                matRow[x] = (byte) targetX;
            }
        }

        // The output takes the transform and properties of the input image.
        ByteImage out = new ByteImage(result);
        out.setTransform(image.getTransform());
        out.setProperties(image.getProperties());
        // Releases the native Mats and the slots of the three intermediate images; the input image
        // itself is not released here.
        enhMat.release();
        text.release();

        temp1.releaseSlots(-1, false);
        enhanced.releaseSlots(-1, false);
        tempMask.releaseSlots(-1, false);
        return HybridImage.fromByteImage(out);
    }
}
