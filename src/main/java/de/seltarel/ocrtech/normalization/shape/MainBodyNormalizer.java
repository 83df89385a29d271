/*
 * Splits a word image into three stacked bands around a row found from its vertical histogram, and
 * rescales the outer bands to fixed heights while keeping the middle band as it is. The histogram
 * of `raw` is reduced to one row position `lower`, the `smooth` quantile. `lower` sets the cut
 * rows `top` and `bottom`. The rows above `top` are scaled by `topScaler`, the rows between the
 * cuts are cropped out, and the rows below `bottom` are scaled by `bottomScaler`. The three blocks
 * are then joined row-wise. The three overloads for double, float and byte matrices follow the
 * same steps. Each one reports the relative position of `lower` through a `BodyScale` and can add
 * a marked debug image.
 */
package de.seltarel.ocrtech.normalization.shape;

import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.MatrixUtil;

import java.util.List;

/**
 * Normalize word into three areas (top part, main body, bottom part) using a
 * matrix per part.
 */
public final class MainBodyNormalizer {

    /**
     * Helper class to pass body normalization ratio from normalize method.
     */
    public static final class BodyScale {

        /**
         * Relative position of the quantile row: `lower / (rows - 1)`, so 0 is the first row and 1
         * is the last. It stays NaN until a `normalizeBody` call writes it.
         */
        public double ratio = Double.NaN;
    }

    /**
     * `raw` needs at least one row, because `raw[0]` gives the column count, and `scale` must be
     * non-null. `topXtra` and `bottomXtra` are row distances from the quantile row to the upper
     * and lower cuts. The result has `topScaler.getTargetSize()` rows from the top band, then the
     * cropped middle band, then `bottomScaler.getTargetSize()` rows from the bottom band.
     * `debugImages` may be null, in which case no debug image is made.
     */
    public static double[][] normalizeBody(double[][] raw, int topXtra, int bottomXtra,
            VHistUtil.VHistType type, double smooth, TanHMatScaler topScaler,
            TanHMatScaler bottomScaler, List<HybridImage> debugImages,
            BodyScale scale, boolean simply) {
        final double[][] sub;

        // Determine quantile position in vertical histogram
        final double[] vHist = VHistUtil.computeVHist(raw, type);

        final double lower = StatUtil.quantile(vHist, smooth);
        // This is floating-point division, so a one-row `raw` gives a divisor of 0.0 and stores
        // Infinity or NaN instead of throwing.
        scale.ratio = lower / ((double) (raw.length - 1));

        // Determine boundaries for cropping the top and the bottom
        final int top = (int) Math.round(lower - topXtra);
        // `Math.round` rounds halves upward. For example, with 40 rows, `lower` = 19.5, `topXtra`
        // = 8 and `bottomXtra` = 6: `top` = round(11.5) = 12, `bottom` = round(25.5) = 26, and the
        // ratio is 19.5 / 39 = 0.5. The top band is then rows 0..11 and the bottom band is rows
        // 27..39. `top` may be negative and `bottom` may reach past the last row.
        final int bottom = (int) Math.round(lower + bottomXtra);

        // Compute new matrix
        final double[][] temp[] = new double[3][][];
        final int length = raw[0].length;

        // With `simply`, the target block is allocated first and `scaleVerticalFlat` writes into
        // it. Otherwise `scale` returns a new block. In both modes an empty top band (`top <= 0`)
        // yields a zero-filled block of the target height, so the output height does not depend on
        // where the cut falls.
        if (simply) {
            temp[0] = new double[topScaler.getTargetSize()][length];
            if (top > 0) {
                topScaler.scaleVerticalFlat(
                        MatrixUtil.subMatrix(raw, 0, length - 1, 0, top - 1),
                        temp[0], TanHMatScaler.ScalingDirection.VERTICAL_NEGATIVE);
            }
        } else {
            temp[0] = (top > 0)
                    ? topScaler.scale(MatrixUtil.subMatrix(raw, 0, length - 1, 0, top - 1),
                    TanHMatScaler.ScalingDirection.VERTICAL_NEGATIVE)
                    : new double[topScaler.getTargetSize()][length];
        }

        // The middle band is bounded by the rows `top` and `bottom` across columns 0..length-1. It
        // is kept at its own height rather than rescaled.
        sub = MatrixUtil.cropRegion(raw, length - 1, top, bottom);
        temp[1] = sub;

        if (simply) {
            temp[2] = new double[bottomScaler.getTargetSize()][length];
            // Rows exist below the cut only when `bottom` is above the last row index. Otherwise
            // the bottom block is left as a zero-filled block of the target height.
            if (bottom < raw.length - 1) {
                bottomScaler.scaleVerticalFlat(
                        MatrixUtil.subMatrix(raw, 0, length - 1, bottom + 1, raw.length - 1),
                        temp[2], TanHMatScaler.ScalingDirection.VERTICAL_POSITIVE);
            }
        } else {
            temp[2] = (bottom < raw.length - 1)
                    ? bottomScaler.scale(
                    MatrixUtil.subMatrix(raw, 0, length - 1, bottom + 1, raw.length - 1),
                    TanHMatScaler.ScalingDirection.VERTICAL_POSITIVE)
                    : new double[bottomScaler.getTargetSize()][length];
        }

        if (debugImages != null) {
            // Create and store debug image.
            final int ll = (int) Math.round(lower);
            final double[][] debugImage = MatrixUtil.scale(raw, 0.5);
            int i;

            // Each marker is drawn only when its row lies within `raw`, because the quantile and
            // cut rows may fall outside it. The quantile row is marked in every second column and
            // the cut rows in every column, all with the value 1.
            if ((ll >= 0) && (ll < raw.length)) {
                for (i = 0; i < length; i += 2) {
                    debugImage[ll][i] = 1;
                }
            }

            if ((top >= 0) && (top < raw.length)) {
                for (i = 0; i < length; i++) {
                    debugImage[top][i] = 1;
                }
            }

            if ((bottom >= 0) && (bottom < raw.length)) {
                for (i = 0; i < length; i++) {
                    debugImage[bottom][i] = 1;
                }
            }

            HybridImage anImage;

            anImage = HybridImage.fromDoubles(debugImage);
            anImage.setProperty("debug_descr", "main body normalization debug image");
            debugImages.add(anImage);
        }

        // Concatenate the three matrices to form the new matrix
        return MatrixUtil.concatRows(temp);
    }

    /**
     * Float counterpart of the double overload, with the same band layout. The debug matrix comes
     * from `MatrixUtil.halve` instead of `scale(raw, 0.5)`.
     */
    public static float[][] normalizeBody(float[][] raw, int topXtra, int bottomXtra,
            VHistUtil.VHistType type, float smooth, TanHMatScaler topScaler,
            TanHMatScaler bottomScaler, List<HybridImage> debugImages,
            BodyScale scale, boolean simply) {
        final float[][] sub;

        // Determine quantile position in vertical histogram
        final double lower = StatUtil.quantile(VHistUtil.computeVHist(raw, type), smooth);
        scale.ratio = lower / ((double) (raw.length - 1));

        // Determine boundaries for cropping the top and the bottom
        final int top = (int) Math.round(lower - topXtra);
        final int bottom = (int) Math.round(lower + bottomXtra);

        // Compute new matrix
        final float[][] temp[] = new float[3][][];
        final int length = raw[0].length;

        if (simply) {
            temp[0] = new float[topScaler.getTargetSize()][length];
            if (top > 0) {
                topScaler.scaleVerticalFlat(
                        MatrixUtil.subMatrix(raw, 0, length - 1, 0, top - 1),
                        temp[0], TanHMatScaler.ScalingDirection.VERTICAL_NEGATIVE);
            }
        } else {
            temp[0] = (top > 0)
                    ? topScaler.scale(MatrixUtil.subMatrix(raw, 0, length - 1, 0, top - 1),
                    TanHMatScaler.ScalingDirection.VERTICAL_NEGATIVE)
                    : new float[topScaler.getTargetSize()][length];
        }

        sub = MatrixUtil.cropRegion(raw, length - 1, top, bottom);
        temp[1] = sub;

        if (simply) {
            temp[2] = new float[bottomScaler.getTargetSize()][length];
            if (bottom < raw.length - 1) {
                bottomScaler.scaleVerticalFlat(
                        MatrixUtil.subMatrix(raw, 0, length - 1, bottom + 1, raw.length - 1),
                        temp[2], TanHMatScaler.ScalingDirection.VERTICAL_POSITIVE);
            }
        } else {
            temp[2] = (bottom < raw.length - 1)
                    ? bottomScaler.scale(
                    MatrixUtil.subMatrix(raw, 0, length - 1, bottom + 1, raw.length - 1),
                    TanHMatScaler.ScalingDirection.VERTICAL_POSITIVE)
                    : new float[bottomScaler.getTargetSize()][length];
        }

        if (debugImages != null) {
            // Create and store debug image.
            final int ll = (int) Math.round(lower);
            final float[][] debugImage = MatrixUtil.halve(raw);
            int i;

            if ((ll >= 0) && (ll < raw.length)) {
                for (i = 0; i < length; i += 2) {
                    debugImage[ll][i] = 1f;
                }
            }

            if ((top >= 0) && (top < raw.length)) {
                for (i = 0; i < length; i++) {
                    debugImage[top][i] = 1f;
                }
            }

            if ((bottom >= 0) && (bottom < raw.length)) {
                for (i = 0; i < length; i++) {
                    debugImage[bottom][i] = 1f;
                }
            }

            HybridImage anImage;

            anImage = HybridImage.fromFloats(debugImage);
            anImage.setProperty("debug_descr", "main body normalization debug image");
            debugImages.add(anImage);
        }

        // Concatenate the three matrices to form the new matrix
        return MatrixUtil.concatRows(temp);
    }

    /**
     * Byte counterpart of the double overload. Empty bands are created by
     * `MatrixUtil.newByteMatrix`, which takes the column count first and the target height second.
     */
    public static byte[][] normalizeBody(byte[][] raw, int topXtra, int bottomXtra,
            VHistUtil.VHistType type, float smooth, TanHMatScaler topScaler,
            TanHMatScaler bottomScaler, List<HybridImage> debugImages,
            BodyScale scale, boolean simply) {
        final byte[][] sub;

        // Determine quantile position in vertical histogram
        final double lower = StatUtil.quantile(VHistUtil.computeVHist(raw, type), smooth);
        scale.ratio = lower / ((double) (raw.length - 1));

        // Determine boundaries for cropping the top and the bottom
        final int top = (int) Math.round(lower - topXtra);
        final int bottom = (int) Math.round(lower + bottomXtra);

        // Compute new matrix
        final byte[][] temp[] = new byte[3][][];
        final int length = raw[0].length;

        if (simply) {
            temp[0] = MatrixUtil.newByteMatrix(length, topScaler.getTargetSize());
            if (top > 0) {
                topScaler.scaleVerticalFlat(
                        MatrixUtil.subMatrix(raw, 0, length - 1, 0, top - 1),
                        temp[0], TanHMatScaler.ScalingDirection.VERTICAL_NEGATIVE);
            }
        } else {
            temp[0] = (top > 0)
                    ? topScaler.scale(MatrixUtil.subMatrix(raw, 0, length - 1, 0, top - 1),
                    TanHMatScaler.ScalingDirection.VERTICAL_NEGATIVE)
                    : MatrixUtil.newByteMatrix(length, topScaler.getTargetSize());
        }

        sub = MatrixUtil.cropRegion(raw, length - 1, top, bottom);
        temp[1] = sub;

        if (simply) {
            temp[2] = MatrixUtil.newByteMatrix(length, bottomScaler.getTargetSize());
            if (bottom < raw.length - 1) {
                bottomScaler.scaleVerticalFlat(
                        MatrixUtil.subMatrix(raw, 0, length - 1, bottom + 1, raw.length - 1),
                        temp[2], TanHMatScaler.ScalingDirection.VERTICAL_POSITIVE);
            }
        } else {
            temp[2] = (bottom < raw.length - 1)
                    ? bottomScaler.scale(
                    MatrixUtil.subMatrix(raw, 0, length - 1, bottom + 1, raw.length - 1),
                    TanHMatScaler.ScalingDirection.VERTICAL_POSITIVE)
                    : MatrixUtil.newByteMatrix(length, bottomScaler.getTargetSize());
        }

        if (debugImages != null) {
            // Create and store debug image.
            int i;
            final int ll = (int) Math.round(lower);
            // The debug image is built as floats, so marker rows can be set to 1f as in the float
            // overload.
            final float[][] debugImage = MatrixUtil.halve(ImageConverter.byteMatrixToFloats(raw));

            if ((ll >= 0) && (ll < raw.length)) {
                for (i = 0; i < length; i += 2) {
                    debugImage[ll][i] = 1f;
                }
            }

            if ((top >= 0) && (top < raw.length)) {
                for (i = 0; i < length; i++) {
                    debugImage[top][i] = 1f;
                }
            }

            if ((bottom >= 0) && (bottom < raw.length)) {
                for (i = 0; i < length; i++) {
                    debugImage[bottom][i] = 1f;
                }
            }

            HybridImage anImage;

            anImage = HybridImage.fromFloats(debugImage);
            anImage.setProperty("debug_descr", "main body normalization debug image");
            debugImages.add(anImage);
        }

        // Concatenate the three matrices to form the new matrix
        return MatrixUtil.concatRows(temp);
    }
}
