package de.seltarel.ocrtech.normalization.shape;

import de.seltarel.imaging.algo.inverse_gray_matrix.GrayMatrixScaler;
import de.seltarel.imaging.algo.inverse_gray_matrix.ImageScaler;
import de.seltarel.imaging.algo.inverse_gray_matrix.LineDrawer;
import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.Clamp;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Scales text images so that the distance between two row bounds, found from vertical histograms,
 * reaches a wanted size.
 */
public final class SizeNormalizationUtil {

    public enum VHistType {BLACK_SUM, COLOR_CHANGE}

    public enum ScalerType {BP, IP, NN}

    public static double lowerPercentile = 0.2;
    public static double upperPercentile = 0.8;
    public static int minSize = 50;
    private static final VHistType blackSumType = VHistType.BLACK_SUM;
    private static final VHistType colorChangeType = VHistType.COLOR_CHANGE;

    /**
     * A null histType throws NullPointerException at the switch.
     */
    private static double[] computeHistogram(final double[][] image, final VHistType histType) {
        double[] stats = null;
        switch (histType) {
            case BLACK_SUM:
                stats = VHistUtil.computeVHist(image, VHistUtil.VHistType.BLACK_SUM);
                break;
            case COLOR_CHANGE:
                stats = VHistUtil.computeVHist(image, VHistUtil.VHistType.COLOR_CHANGE);
                break;
            default:
                break;
        }
        return stats;
    }

    /**
     * Filled by normalizeSize only after the scale check passes. On a null return the fields keep
     * their previous values, NaN for a fresh instance.
     */
    public static final class DoubleSizeInfo {
        public double lowerBound = Double.NaN;
        public double upperBound = Double.NaN;
        public double lowerRatio = Double.NaN;
        public double upperRatio = Double.NaN;
        public double scale = Double.NaN;
    }

    /**
     * Scales the passed image so that the distance between its bounds matches the wanted size. The bounds of the
     * image are determined using histogram analysis.
     * @param image the image to scale
     * @param lowerHistType the histogram used for the lower bound
     * @param lowerRatio the ratio (percentile) of values below the lower bound
     * @param upperHistType the histogram used for the upper bound
     * @param upperRatio the ratio (percentile) of values below the upper bound
     * @param wantedSize the size the distance between the bounds is scaled to
     * @param debug debug image list that will be populated with the bounds drawn into the image, may be null
     * @param sizeInfo receives the bounds, their ratios and the scale factor
     * @param secondSmallerThanZero the maximum number of bytes of the scaled image, no limit if not positive
     * @param scaler the scaler to use
     * @return scaled image, a copy of the image if the byte limit is reached, null if the scale factor exceeds 10
     */
    public static double[][] normalizeSize(final double[][] image, VHistType lowerHistType, final double lowerRatio,
                                           VHistType upperHistType, final double upperRatio, final int wantedSize, final List<HybridImage> debug,
                                           final DoubleSizeInfo sizeInfo, final int secondSmallerThanZero, final ScalerType scaler) {

        final double[] lowerHist = computeHistogram(image, lowerHistType);
        final double[] upperHist = computeHistogram(image, upperHistType);

        final double lowerPos = StatUtil.quantile(lowerHist, lowerRatio);
        final double upperPos = StatUtil.quantile(upperHist, upperRatio);
        // Equal bounds give ds = 0 and an infinite scale, which the threshold check turns into
        // null.
        final double ds = upperPos - lowerPos;
        // For example, wantedSize 30 with bounds at rows 20 and 50 gives scale 1.0, and bounds 3
        // rows apart give 10.0, the largest accepted.
        final double scale = (double) wantedSize / ds;

        final double THRESHOLD = 10d;
        if (scale > THRESHOLD) {
            return null;
        }

        sizeInfo.scale = scale;
        sizeInfo.upperBound = upperPos;
        sizeInfo.lowerBound = lowerPos;
        // Bounds relative to the image height: row 25 of 100 rows gives 0.25.
        sizeInfo.upperRatio = upperPos / (double) image.length;
        sizeInfo.lowerRatio = lowerPos / (double) image.length;

        if (debug != null) {
            // Lines are drawn into a copy so the input stays unchanged. copy[0] requires at least
            // one row.
            final double[][] copy = MatrixUtil.copyMatrix(image);
            LineDrawer.drawLine(copy, 0, (int) Math.round(lowerPos), copy[0].length - 1, (int) Math.round(lowerPos), -1d);
            LineDrawer.drawLine(copy, 0, (int) Math.round(upperPos), copy[0].length - 1, (int) Math.round(upperPos), -1d);
            final HybridImage shapewithBoundaries = HybridImage.fromDoubles(copy);
            shapewithBoundaries.setProperty("debug_descr", "size normalizer debug image");
            debug.add(shapewithBoundaries);
        }

        if (secondSmallerThanZero > 0) {
            // 8 bytes per double. For example, 100 rows, 200 columns and scale 0.5 give 100 * 0.5
            // * 200 * 8 = 80000 bytes.
            final int size = (int) Math.round(image.length * scale * image[0].length * 8d); // number of bytes after scaling
            if (size >= secondSmallerThanZero) {
                // At or over the limit the image is returned unscaled, but still as a new matrix
                // like the scaled results.
                return MatrixUtil.copyMatrix(image);
            }
        }

        // A null scaler throws NullPointerException at the switch.
        switch (scaler) {
            case BP:
                return ImageScaler.scale(image, scale);
            case IP:
                return GrayMatrixScaler.scale(image, scale);
            case NN:
                return GrayMatrixScaler.scaleNearest(image, scale);
            default:
                throw new IllegalArgumentException("invalid scaler type");
        }
    }

    /**
     * Scales the passed image so that the distance between its bounds matches the wanted size. The bounds of the
     * image are determined using histogram analysis.
     * @param image the image to scale
     * @param lowerHistType the histogram used for the lower bound
     * @param lowerRatio the ratio (percentile) of values below the lower bound
     * @param upperHistType the histogram used for the upper bound
     * @param upperRatio the ratio (percentile) of values below the upper bound
     * @param wantedSize the size the distance between the bounds is scaled to
     * @param debug debug image list that will be populated with the bounds drawn into the image, may be null
     * @param sizeInfo receives the bounds, their ratios and the scale factor
     * @param secondSmallerThanZero the maximum number of bytes of the scaled image, no limit if not positive
     * @param scaler the scaler to use
     * @return scaled image, a copy of the image if the byte limit is reached, null if the scale factor exceeds 10
     */
    public static float[][] normalizeSizeFloat(final float[][] image, VHistType lowerHistType, final float lowerRatio,
                                               VHistType upperHistType, final float upperRatio, final int wantedSize, final List<HybridImage> debug,
                                               final FloatSizeInfo sizeInfo, final int secondSmallerThanZero, final ScalerType scaler) {

        final float[] lowerHist = computeHistogramFloat(image, lowerHistType);
        final float[] upperHist = computeHistogramFloat(image, upperHistType);

        final float lowerPos = StatUtil.quantile(lowerHist, lowerRatio);
        final float upperPos = StatUtil.quantile(upperHist, upperRatio);
        final float ds = upperPos - lowerPos;
        // Equal bounds give an infinite scale, which the threshold check turns into null.
        final float scale = wantedSize / ds;

        final float THRESHOLD = 10f;
        if (scale > THRESHOLD) {
            return null;
        }

        sizeInfo.scale = scale;
        sizeInfo.upperBound = upperPos;
        sizeInfo.lowerBound = lowerPos;
        sizeInfo.upperRatio = upperPos / (float) image.length;
        sizeInfo.lowerRatio = lowerPos / (float) image.length;

        if (debug != null) {
            final float[][] copy = MatrixUtil.copyRows(image);
            LineDrawer.drawLine(copy, Math.round(lowerPos), copy[0].length - 1, Math.round(lowerPos));
            LineDrawer.drawLine(copy, Math.round(upperPos), copy[0].length - 1, Math.round(upperPos));
            final HybridImage shapewithBoundaries = HybridImage.fromFloats(copy);
            shapewithBoundaries.setProperty("debug_descr", "size normalizer debug image");
            debug.add(shapewithBoundaries);
        }

        if (secondSmallerThanZero > 0) {
            // 4 bytes per float. For example, 100 rows, 200 columns and scale 0.5 give 40000
            // bytes.
            final int size = Math.round(image.length * scale * image[0].length * 4f); // number of bytes after scaling
            if (size >= secondSmallerThanZero) {
                // At or over the limit the image is returned unscaled as a copy of its rows.
                return MatrixUtil.copyRows(image);
            }
        }

        switch (scaler) {
            case BP:
                return ImageScaler.scale(image, scale);
            case IP:
                return GrayMatrixScaler.scale(image, scale);
            case NN:
                return GrayMatrixScaler.scaleNearest(image, scale);
            default:
                throw new IllegalArgumentException("invalid scaler type");
        }
    }

    public static final class FloatSizeInfo {
        public float lowerBound = Float.NaN;
        public float upperBound = Float.NaN;
        public float lowerRatio = Float.NaN;
        public float upperRatio = Float.NaN;
        public float scale = Float.NaN;
    }

    private static float[] computeHistogramFloat(final float[][] image, final VHistType histType) {
        float[] stats = null;
        switch (histType) {
            case BLACK_SUM:
                stats = VHistUtil.computeVHist(image, VHistUtil.VHistType.BLACK_SUM);
                break;
            case COLOR_CHANGE:
                stats = VHistUtil.computeVHist(image, VHistUtil.VHistType.COLOR_CHANGE);
                break;
            default:
                break;
        }
        return stats;
    }


    /**
     * Scales so that the narrowest run of rows holding the share perc of the histogram becomes
     * targetSize.
     */
    public static double[][] normalizeToCount(final double[][] image, final VHistType histType, final double perc, final int targetSize, ScalerType type) {
        final double[] stats = computeHistogram(image, histType);
        final double[] cum = VectorUtil.filledDoubles(stats.length, 0d);
        double sum = 0d;
        for (int i = 0; i < stats.length; ++i) {
            sum += stats[i];
            cum[i] = sum;
        }
        // The last cumulated value is forced to 1, so a target up to 1 is always reachable. An
        // empty histogram throws here.
        cum[stats.length - 1] = 1d;

        for (int i = 0; i < stats.length; ++i) {
            // After clamping, the cumulated values lie in [0, 1].
            cum[i] = Clamp.clampDouble(0d, cum[i], 1d);
        }

        // smallest number of rows that holds the share perc of the cumulated histogram
        int totalWidth = cum.length;
        for (int from = 0; from < cum.length; ++from) {
            // Stops at the first start whose window would need more than the whole mass.
            final double target = cum[from] + perc;
            if (target > 1d) {
                break;
            }

            int to = cum.length;
            // binarySearch needs cum in ascending order, which holds while no histogram entry is
            // negative. For example, cum {0.1, 0.3, 0.6, 1.0}, from 0 and perc 0.4 give target
            // 0.5, insertion point 2 and width 2.
            int next = Arrays.binarySearch(cum, from, to, target);
            if (next < 0) {
                next = Math.min(-next - 1, cum.length - 1); // insertion point, capped at the last index
            }
            int width = next - from;
            // totalWidth only shrinks. If no window fits, for example with perc above 1, it stays
            // cum.length.
            width = width >= totalWidth ? totalWidth : width;

            totalWidth = width;
        }

        // A width of 0, possible when perc is 0, makes the scale infinite.
        final double scale = (double) targetSize / (double) totalWidth;

        switch (type) {
            case BP:
                return ImageScaler.scale(image, scale);
            case IP:
                return GrayMatrixScaler.scale(image, scale);
            case NN:
                return GrayMatrixScaler.scaleNearest(image, scale);
            default:
                throw new IllegalArgumentException("invalid scaler type");
        }
    }

    private static float[] computeHistogramBytes(final byte[][] image, final VHistType histType) {
        float[] stats = null;
        switch (histType) {
            case BLACK_SUM:
                stats = VHistUtil.computeVHist(image, VHistUtil.VHistType.BLACK_SUM);
                break;
            case COLOR_CHANGE:
                stats = VHistUtil.computeVHist(image, VHistUtil.VHistType.COLOR_CHANGE);
                break;
            default:
                break;
        }
        return stats;
    }

    /**
     * Scales the passed image so that the distance between its bounds matches the wanted size. The bounds of the
     * image are determined using histogram analysis.
     * @param image the image to scale
     * @param lowerHistType the histogram used for the lower bound
     * @param lowerRatio the ratio (percentile) of values below the lower bound
     * @param upperHistType the histogram used for the upper bound
     * @param upperRatio the ratio (percentile) of values below the upper bound
     * @param wantedSize the size the distance between the bounds is scaled to
     * @param debug debug image list that will be populated with the bounds drawn into the image, may be null
     * @param sizeInfo receives the bounds, their ratios and the scale factor
     * @param secondSmallerThanZero the maximum number of pixels of the scaled image, no limit if not positive
     * @param scaler the scaler to use
     * @return scaled image, null if the pixel limit is reached or the scale factor exceeds 10
     */
    public static byte[][] normalizeSizeBytes(final byte[][] image, final VHistType lowerHistType, final float lowerRatio,
                                              final VHistType upperHistType, final float upperRatio, final int wantedSize, final List<HybridImage> debug,
                                              final FloatSizeInfo sizeInfo, final int secondSmallerThanZero, final ScalerType scaler) {

        final float[] lowerHist = computeHistogramBytes(image, lowerHistType);
        final float[] upperHist = computeHistogramBytes(image, upperHistType);

        final float lowerPos = StatUtil.quantile(lowerHist, lowerRatio);
        final float upperPos = StatUtil.quantile(upperHist, upperRatio);
        final float ds = upperPos - lowerPos;
        // Equal bounds give an infinite scale, which the threshold check turns into null.
        final float scale = wantedSize / ds;

        final float THRESHOLD = 10f;
        if (scale > THRESHOLD) {
            return null;
        }

        sizeInfo.scale = scale;
        sizeInfo.upperBound = upperPos;
        sizeInfo.lowerBound = lowerPos;
        sizeInfo.upperRatio = upperPos / (float) image.length;
        sizeInfo.lowerRatio = lowerPos / (float) image.length;

        if (debug != null) {
            final float[][] copy = ImageConverter.byteMatrixToFloats(image);
            LineDrawer.drawLine(copy, Math.round(lowerPos), copy[0].length - 1, Math.round(lowerPos));
            LineDrawer.drawLine(copy, Math.round(upperPos), copy[0].length - 1, Math.round(upperPos));
            final HybridImage shapewithBoundaries = HybridImage.fromFloats(copy);
            shapewithBoundaries.setProperty("debug_descr", "size normalizer debug image");
            debug.add(shapewithBoundaries);
        }

        if (secondSmallerThanZero > 0) {
            // Estimates the pixel count with both dimensions scaled. For example, 100 x 200 at
            // scale 0.5 gives 50 * 100 = 5000.
            final int tStoriesEstimate = Math.round(image.length * scale) * Math.round(image[0].length * scale);
            if (tStoriesEstimate >= secondSmallerThanZero) {
                // Unlike the double and float versions, reaching the limit returns null rather
                // than a copy.
                return null;
            }
        }

        switch (scaler) {
            case BP:
                return ImageScaler.scale(image, scale);
            case IP:
                return GrayMatrixScaler.scale(image, scale);
            case NN:
                return GrayMatrixScaler.scaleNearest(image, scale);
            default:
                throw new IllegalArgumentException("invalid scaler type");
        }
    }

}
