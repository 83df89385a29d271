/*
 * Straightens a word image whose baseline is curved by moving each column up or down. For one
 * column in every `everyNth`, plus the last column, `normalizeShape` takes a kernel-weighted
 * vertical histogram and its `smoothness` quantile. A `CurveOmnipolatorYOfX` is then fitted
 * through those points. `alignRows` samples the negated curve once per column, shifts the samples
 * so the smallest is 0, and places each column at its shift in a taller matrix. The per-column
 * values it records are turned into curve statistics in a caller-supplied `ShapeStats`. When no
 * sample can be taken, the image is copied unchanged.
 */
package de.seltarel.ocrtech.normalization.shape;

import com.belmezo.misc.types.Pair;

import de.seltarel.imaging.math_plot.FunctionPlotter2D;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.functions.CurveOmnipolatorYOfX;
import de.seltarel.math.functions.NegatedFunction;
import de.seltarel.math.functions.OffsetFunction;
import de.seltarel.math.functions.RealFunction;
import de.seltarel.math.functions.ScaledFunction;
import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Normalize word shape
 *
 * Normalize the shape by fitting a curve through the quantile positions of the
 * vertical histograms sampled at every n-th image column, then shifting each
 * column vertically by the negated curve value.
 */
public final class ShapeNormalizer {

    /**
     * Holds statistics of the negated curve, one value per column. Every field starts as NaN and
     * stays NaN when `normalizeShape` fits no curve or `raw` has a single column. The `norm*`
     * fields are the plain values divided by the last row index, `nHeight - 1`.
     */
    public static final class ShapeStats {

        public double mean = Double.NaN;
        public double stdDev = Double.NaN;
        public double median = Double.NaN;
        public double interQuartileDistance = Double.NaN;
        public double normMean = Double.NaN;
        public double normStdDev = Double.NaN;
        public double normMedian = Double.NaN;
        public double normInterQuartileDistance = Double.NaN;
        public double skewness = Double.NaN;
        public double kurtosis = Double.NaN;
        public double normDistance = Double.NaN;
    }

    /**
     * Samples the negated curve once per column into `dists`. It stores a copy in `distances` and
     * then offsets the samples so the minimum becomes 0. Each column `i` is placed into a
     * zero-filled matrix with offset `dists[i]`. If `placeColumn` moves a column down by its
     * offset, the curve point of every column ends on the same row: y(i) + (-y(i) - min) = -min,
     * which is the curve's maximum.
     */
    private static double[][] alignRows(double[][] raw, RealFunction aFunction,
            List<double[]> distances) {
        final NegatedFunction negatedFunction = new NegatedFunction(aFunction);
        final double[] dists = negatedFunction.sampleRange(0, 1, raw[0].length);
        // The copy is taken before the minimum is subtracted, so callers receive the raw negated
        // curve values for their statistics, not the shifted offsets.
        distances.add(Arrays.copyOf(dists, dists.length));

        final int length = raw[0].length;
        final int height = raw.length;

        final Pair minMax = VectorUtil.minMaxDoubles(dists);

        double part = (Double) minMax.first;
        final double min = part;

        part = (Double) minMax.second;
        final double max = part;
        int i;

        for (i = 0; i < length; i++) {
            // After this loop every offset is in the range 0..max-min. For example, negated
            // samples -12, -10 and -9 become offsets 0, 2 and 3.
            dists[i] -= min;
        }

        // The extra rows cover the largest offset, rounded up for fractional shifts. With offsets
        // up to 3 and a height of 20 rows, the result has 23 rows.
        final double[][] result = new double[(int) Math.ceil(max - min) + height][length];

        for (i = 0; i < length; i++) {
            MatrixUtil.placeColumn(result, MatrixUtil.column(raw, i), i, dists[i]);
        }

        return result;
    }

    private static float[][] alignRows(float[][] raw, RealFunction aFunction,
            List<float[]> distances) {
        final NegatedFunction negatedFunction = new NegatedFunction(aFunction);
        final float[] dists = negatedFunction.sampleRangeFloat(0, 1, raw[0].length);

        distances.add(Arrays.copyOf(dists, dists.length));

        final int length = raw[0].length;
        final int height = raw.length;

        final Pair minMax = VectorUtil.minMaxFloats(dists);

        float part = (Float) minMax.first;
        final float min = part;

        part = (Float) minMax.second;
        final float max = part;

        int i;

        for (i = 0; i < length; i++) {
            dists[i] -= min;
        }

        final float[][] result = new float[(int) Math.ceil(max - min) + height][length];

        for (i = 0; i < length; i++) {
            MatrixUtil.placeColumn(result, MatrixUtil.column(raw, i), i, dists[i]);
        }

        return result;
    }

    /**
     * Same steps as the other overloads, but with a size limit and a background of -1 bytes
     * instead of zeros. The sampled values are added to `distances` before the limit check, so the
     * caller can still compute statistics when this returns null.
     */
    private static byte[][] alignRows(byte[][] raw, RealFunction aFunction,
            List<float[]> distances, int maxElements) {
        final NegatedFunction negatedFunction = new NegatedFunction(aFunction);
        final float[] dists = negatedFunction.sampleRangeFloat(0, 1, raw[0].length);

        distances.add(Arrays.copyOf(dists, dists.length));

        final int length = raw[0].length;
        final int height = raw.length;

        final Pair minMax = VectorUtil.minMaxFloats(dists);

        float part = (Float) minMax.first;
        final float min = part;

        part = (Float) minMax.second;
        final float max = part;

        int i;

        for (i = 0; i < length; i++) {
            dists[i] -= min;
        }

        byte[][] result;
        final int projectedMax = (int) Math.ceil(max - min);

        // No result if the aligned matrix would exceed maxElements.
        if ((maxElements > 0) && (((projectedMax + height) * length) > maxElements)) {
            result = null;
        } else {
            result = new byte[projectedMax + height][length];

            // Fill with white.
            for (i = 0; i < result.length; i++) {
                // As an unsigned value, -1 is 255, which fills the background white. Columns that
                // are shifted then leave white instead of zero rows above and below them.
                java.util.Arrays.fill(result[i], (byte) -1);
            }

            for (i = 0; i < length; i++) {
                MatrixUtil.placeColumn(result, MatrixUtil.column(raw, i), i, dists[i]);
            }
        }

        return result;
    }

    /**
     * `everyNth` must be positive, or the sample count divides by zero. `stats` must be non-null
     * whenever a curve is fitted and `raw` has more than one column. `kernelSize`, `kernelType`,
     * `type` and `weightedSum` only shape the per-column histogram. `smoothness` picks the
     * quantile used as the curve's y value. The result is taller than `raw` by the rounded-up
     * spread of the curve.
     */
    public static double[][] normalizeShape(double[][] raw, VHistUtil.VHistType type,
            VHistUtil.WeightKernelType kernelType, int kernelSize, int everyNth,
            double smoothness, List<HybridImage> debugImages, ShapeStats stats,
            boolean weightedSum) {
        // Fit curve through computed quantile points (normalize shape).
        final int nWidth = raw[0].length;
        final int nHeight = raw.length;

        // Create sample positions.
        final int nMax = raw[0].length;
        // Number of columns sampled by the stepping loop, rounded up: 100 columns with everyNth 7
        // give 14 + 1 = 15 samples, at columns 0, 7, ..., 98. The count is zero only when raw has
        // no columns.
        final int sampleSize = nMax / everyNth + (((everyNth * (nMax / everyNth)) < nMax)
                ? 1
                : 0);
        final double[][] sampleData;
        double[][] resultMatrix;

        if (sampleSize == 0) {
            sampleData = null;
        } else {
            // One slot beyond the stepped samples is reserved for the extra last-column sample,
            // which the stepping loop may not reach.
            sampleData = new double[2][sampleSize + 1];

            int sampleFill = 0;
            int actStep;

            for (actStep = 0; actStep < nMax; actStep += everyNth) {
                final double[] quantile = VHistUtil.computeKernelVHist(raw, actStep, kernelSize,
                        type, kernelType, weightedSum);

                // A column whose kernel histogram comes back null gives no curve point. Such
                // columns are skipped, so `sampleFill` can end below the slot count.
                if (quantile != null) {
                    sampleData[0][sampleFill] = actStep;
                    sampleData[1][sampleFill] = StatUtil.quantile(quantile, smoothness);
                    sampleFill++;
                }
            }

            // After the loop, `actStep - everyNth` is the last column the loop sampled. For
            // example, with 100 columns and `everyNth` 7, the loop stops at 105 after sampling
            // column 98. Since 98 < 99, column 99 is added as the 16th point. With 99 columns, 98
            // is already the last column and nothing is added.
            if ((actStep - everyNth) < (nMax - 1)) {
                // Compute one sample at coordinate nMax - 1
                final double[] quantile = VHistUtil.computeKernelVHist(raw, nMax - 1,
                        kernelSize, type, kernelType, weightedSum);

                if (quantile != null) {
                    sampleData[0][sampleFill] = nMax - 1;
                    sampleData[1][sampleFill] = StatUtil.quantile(quantile, smoothness);
                    sampleFill++;
                }
            }

            // Trimming to `sampleFill` drops unused slots, so the curve is built only from real
            // points.
            sampleData[0] = Arrays.copyOf(sampleData[0], sampleFill);
            sampleData[1] = Arrays.copyOf(sampleData[1], sampleFill);
        }

        // When no column produced a histogram, there is no curve. The image is copied unchanged
        // and `stats` keeps whatever values it had.
        if ((sampleData == null) || (sampleData[0].length == 0)) {
            resultMatrix = MatrixUtil.copyMatrix(raw);
        } else {
            final CurveOmnipolatorYOfX sampleFunction = new CurveOmnipolatorYOfX(sampleData[0], sampleData[1]);

            if (debugImages != null) {
                // Create and store debug image.
                final ScaledFunction scaledFunction = new ScaledFunction(sampleFunction);
                final OffsetFunction dbg;
                final double[][] plottedFunction;
                HybridImage anImage;

                // The curve is plotted as lines within the image bounds, offset by the last row
                // index. It is merged element-wise by maximum with a half-scaled copy of `raw`, so
                // the fitted curve appears over the word.
                dbg = new OffsetFunction(scaledFunction, ((double) (nHeight - 1)));
                plottedFunction = FunctionPlotter2D.plotFunction(dbg,
                        new FunctionPlotter2D.PlotBounds(0.0, nWidth - 1, 0.0, nHeight - 1),
                        nWidth, nHeight,
                        FunctionPlotter2D.PlotType.LINES);
                anImage = HybridImage.fromDoubles(MatrixUtil.rowwiseMax(MatrixUtil.scale(raw, 0.5), plottedFunction));
                anImage.setProperty("debug_descr", "shape normalization debug image");
                debugImages.add(anImage);
            }

            // Align columns according to function values (remap raw image).
            final List<double[]> functionValues = new ArrayList<>();

            resultMatrix = alignRows(raw, sampleFunction, functionValues);

            // Statistics need at least two per-column values. A one-column image leaves `stats` as
            // it was.
            if ((functionValues.isEmpty() == false) && (functionValues.get(0).length > 1)) {
                // Compute some statistics regarding the function.
                final double[] values = functionValues.get(0);
                final double width = nWidth - 1;
                final double height = nHeight - 1;

                if (values.length > 1) {
                    // The curve's Manhattan path length has the horizontal span `width` subtracted
                    // from it, and the difference is divided by `width` and then by `height`. For
                    // example, a path length of 120 over 101 columns and 41 rows gives (120 - 100)
                    // / 100 / 40 = 0.005.
                    stats.normDistance = ((VectorUtil.pathLength(values,
                            VectorUtil.DistType.MANHATTAN)
                            - width) / width) / height;
                }

                final StatUtil.Statistics statistics = StatUtil.describe(values);

                // These are statistics of the negated curve values. The mean, median and skewness
                // therefore have the opposite sign of those of the quantile rows, while the
                // standard deviation and interquartile distance are unchanged.
                stats.mean = statistics.getArithmeticMean();
                stats.stdDev = statistics.getStandardDeviation();
                stats.median = statistics.getMedian();
                stats.interQuartileDistance = statistics.getInterQuartilDistance();
                // `height` is `nHeight - 1` as a double, so a one-row image yields Infinity or NaN
                // here instead of an exception.
                stats.normMean = stats.mean / height;
                stats.normStdDev = stats.stdDev / height;
                stats.normMedian = stats.median / height;
                stats.normInterQuartileDistance = stats.interQuartileDistance / height;
                stats.skewness = statistics.getSkewness();
                stats.kurtosis = statistics.getKurtosis();
            }
        }

        return resultMatrix;
    }

    /**
     * Float counterpart of the double overload. The samples and curve stay in double precision,
     * while the image, the aligned result and the recorded per-column values are floats.
     */
    public static float[][] normalizeShape(float[][] raw, VHistUtil.VHistType type,
            VHistUtil.WeightKernelType kernelType, int kernelSize,
            int everyNth, float smoothness,
            List<HybridImage> debugImages, ShapeStats stats, boolean weightedSum) {
        // Fit curve through computed quantile points (normalize shape).
        final int nWidth = raw[0].length;
        final int nHeight = raw.length;

        // Create sample positions.
        final int nMax = raw[0].length;
        final int sampleSize = nMax / everyNth + (((everyNth * (nMax / everyNth)) < nMax)
                ? 1
                : 0);
        final double[][] dSamples;
        final float[][] resultMatrix;

        if (sampleSize == 0) {
            dSamples = null;
        } else {
            dSamples = new double[2][sampleSize + 1];

            int sampleFill = 0;
            int actStep;

            for (actStep = 0; actStep < nMax; actStep += everyNth) {
                final float[] quantile = VHistUtil.computeKernelVHist(raw, actStep, kernelSize,
                        type, kernelType, weightedSum);

                if (quantile != null) {
                    dSamples[0][sampleFill] = actStep;
                    dSamples[1][sampleFill] = StatUtil.quantile(quantile, smoothness);
                    sampleFill++;
                }
            }

            if ((actStep - everyNth) < (nMax - 1)) {
                // Compute one sample at coordinate nMax - 1
                final float[] quantile = VHistUtil.computeKernelVHist(raw, nMax - 1,
                        kernelSize, type, kernelType, weightedSum);

                if (quantile != null) {
                    dSamples[0][sampleFill] = nMax - 1;
                    dSamples[1][sampleFill] = StatUtil.quantile(quantile, smoothness);
                    sampleFill++;
                }
            }

            dSamples[0] = Arrays.copyOf(dSamples[0], sampleFill);
            dSamples[1] = Arrays.copyOf(dSamples[1], sampleFill);
        }

        if ((dSamples == null) || (dSamples[0].length == 0)) {
            // With no curve points, the rows of `raw` are copied and returned without any shift.
            resultMatrix = MatrixUtil.copyRows(raw);
        } else {
            final CurveOmnipolatorYOfX sampleFunction = new CurveOmnipolatorYOfX(dSamples[0], dSamples[1]);

            if (debugImages != null) {
                // Create and store debug image.
                final ScaledFunction scaledFunction = new ScaledFunction(sampleFunction);
                final OffsetFunction dbg;
                final double[][] plottedFunction;
                final double[][] debugData;
                HybridImage anImage;

                dbg = new OffsetFunction(scaledFunction, nHeight - 1.0f);
                plottedFunction = FunctionPlotter2D.plotFunction(dbg,
                        new FunctionPlotter2D.PlotBounds(0.0, nWidth - 1, 0.0, nHeight - 1),
                        nWidth, nHeight,
                        FunctionPlotter2D.PlotType.LINES);

                debugData = MatrixUtil.toDoubles(raw);
                anImage = HybridImage.fromDoubles(MatrixUtil.rowwiseMax(MatrixUtil.scale(debugData, 0.5), plottedFunction));
                anImage.setProperty("debug_descr", "shape normalization debug image");
                debugImages.add(anImage);
            }

            // Align columns according to function values (remap raw image).
            final List<float[]> functionValues = new ArrayList<>();

            resultMatrix = alignRows(raw, sampleFunction, functionValues);

            if ((functionValues.isEmpty() == false) && (functionValues.get(0).length > 1)) {
                // Compute some statistics regarding the function.
                final double[] values = VectorUtil.toDoubles(functionValues.get(0));
                final double width = nWidth - 1;
                final double height = nHeight - 1;

                if (values.length > 1) {
                    stats.normDistance = ((VectorUtil.pathLength(values,
                            VectorUtil.DistType.MANHATTAN)
                            - width) / width) / height;
                }

                final StatUtil.Statistics statistics = StatUtil.describe(values);

                stats.mean = statistics.getArithmeticMean();
                stats.stdDev = statistics.getStandardDeviation();
                stats.median = statistics.getMedian();
                stats.interQuartileDistance = statistics.getInterQuartilDistance();
                stats.normMean = stats.mean / height;
                stats.normStdDev = stats.stdDev / height;
                stats.normMedian = stats.median / height;
                stats.normInterQuartileDistance = stats.interQuartileDistance / height;
                stats.skewness = statistics.getSkewness();
                stats.kurtosis = statistics.getKurtosis();
            }
        }

        return resultMatrix;
    }

    /**
     * Byte counterpart of the double overload with an extra `maxPixels` limit, which is passed on
     * to `alignRows` as `maxElements`. This overload returns null when the aligned image would
     * exceed that limit, and a positive `maxPixels` turns the limit on.
     */
    public static byte[][] normalizeShape(byte[][] raw, VHistUtil.VHistType type,
            VHistUtil.WeightKernelType kernelType, int kernelSize, int everyNth,
            float smoothness, List<HybridImage> debugImages,
            ShapeStats stats, int maxPixels, boolean weightedSum) {
        // Fit curve through computed quantile points (normalize shape).
        final int nWidth = raw[0].length;
        final int nHeight = raw.length;

        // Create sample positions.
        final int nMax = raw[0].length;
        final int sampleSize = nMax / everyNth + (((everyNth * (nMax / everyNth)) < nMax)
                ? 1
                : 0);
        final double[][] dSamples;
        byte[][] resultMatrix;

        if (sampleSize == 0) {
            dSamples = null;
        } else {
            dSamples = new double[2][sampleSize + 1];

            int sampleFill = 0;
            int actStep;

            for (actStep = 0; actStep < nMax; actStep += everyNth) {
                final float[] quantile = VHistUtil.computeKernelVHist(raw, actStep, kernelSize,
                        type, kernelType, weightedSum);

                if (quantile != null) {
                    dSamples[0][sampleFill] = actStep;
                    dSamples[1][sampleFill] = StatUtil.quantile(quantile, smoothness);
                    sampleFill++;
                }
            }

            if ((actStep - everyNth) < (nMax - 1)) {
                // Compute one sample at coordinate nMax - 1
                final float[] quantile = VHistUtil.computeKernelVHist(raw, nMax - 1,
                        kernelSize, type, kernelType, weightedSum);

                if (quantile != null) {
                    dSamples[0][sampleFill] = nMax - 1;
                    dSamples[1][sampleFill] = StatUtil.quantile(quantile, smoothness);
                    sampleFill++;
                }
            }

            dSamples[0] = Arrays.copyOf(dSamples[0], sampleFill);
            dSamples[1] = Arrays.copyOf(dSamples[1], sampleFill);
        }

        if ((dSamples == null) || (dSamples[0].length == 0)) {
            resultMatrix = MatrixUtil.copyMatrix(raw);
        } else {
            final CurveOmnipolatorYOfX sampleFunction = new CurveOmnipolatorYOfX(dSamples[0], dSamples[1]);

            if (debugImages != null) {
                // Create and store debug image.
                final ScaledFunction scaledFunction = new ScaledFunction(sampleFunction);
                final OffsetFunction dbg;
                final double[][] plottedFunction;
                final int[][] debugData;
                HybridImage anImage;

                dbg = new OffsetFunction(scaledFunction, nHeight - 1.0f);
                plottedFunction = FunctionPlotter2D.plotFunction(dbg,
                        new FunctionPlotter2D.PlotBounds(0.0, nWidth - 1, 0.0, nHeight - 1),
                        nWidth, nHeight,
                        FunctionPlotter2D.PlotType.LINES);

                // Bytes are widened to ints and then to doubles, and scaled by the fixed factor,
                // so the image can be combined with the plotted curve.
                debugData = MatrixUtil.bytesToInts(raw);
                anImage = HybridImage.fromDoubles(
                        MatrixUtil.rowwiseMax(
                        MatrixUtil.scale(
                        MatrixUtil.intsToDoubles(debugData), 0.00196078431372549),
                        plottedFunction));
                anImage.setProperty("debug_descr", "shape normalization debug image");
                debugImages.add(anImage);
            }

            // Align columns according to function values (remap raw image).
            final List<float[]> functionValues = new ArrayList<>();

            // This can be null when `maxPixels` is exceeded. Because the per-column values were
            // already recorded, `stats` is still filled in that case.
            resultMatrix = alignRows(raw, sampleFunction, functionValues, maxPixels);

            if ((functionValues.isEmpty() == false) && (functionValues.get(0).length > 1)) {
                // Compute some statistics regarding the function.
                final double[] values = VectorUtil.toDoubles(functionValues.get(0));
                final double width = nWidth - 1;
                final double height = nHeight - 1;

                if (values.length > 1) {
                    stats.normDistance = ((VectorUtil.pathLength(values,
                            VectorUtil.DistType.MANHATTAN)
                            - width) / width) / height;
                }

                final StatUtil.Statistics statistics = StatUtil.describe(values);

                stats.mean = statistics.getArithmeticMean();
                stats.stdDev = statistics.getStandardDeviation();
                stats.median = statistics.getMedian();
                stats.interQuartileDistance = statistics.getInterQuartilDistance();
                stats.normMean = stats.mean / height;
                stats.normStdDev = stats.stdDev / height;
                stats.normMedian = stats.median / height;
                stats.normInterQuartileDistance = stats.interQuartileDistance / height;
                stats.skewness = statistics.getSkewness();
                stats.kurtosis = statistics.getKurtosis();
            }
        }

        return resultMatrix;
    }
}
