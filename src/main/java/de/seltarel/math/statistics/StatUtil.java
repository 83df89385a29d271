/*
 * Computes descriptive statistics of double samples into a serializable Statistics holder, and
 * finds weight-based quantile and percentile positions in arrays. describe(double[]) makes one
 * pass for count, sum, extrema, sum of squares, product and reciprocal sum. It then sorts copies
 * for the median and quartiles and makes a second pass for skewness and kurtosis. describeBasic,
 * which describe(Collection) uses, fills only count, sum, extrema, mean and the two variances.
 * quantile and percentiles read each array entry as the weight of its index and return fractional
 * indices, averaging the index reached from the front with the one reached from the back;
 * weightedMedian builds such a weight histogram and maps the result back into data units.
 */
package de.seltarel.math.statistics;

import com.belmezo.misc.types.Pair;

import de.seltarel.math.DoubleUtil;
import de.seltarel.math.util.Clamp;
import de.seltarel.math.util.VectorUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Does statistics.
 */
public final class StatUtil {

    /**
     * Statistics data for a univariate set of samples.
     */
    public static class Statistics implements Serializable {
        /**
         * Changing this value makes previously serialized Statistics instances fail to
         * deserialize.
         */
        private static final long serialVersionUID = 1234567890L;

        private int cnt;                    // sample count
        private double sum;                 // sum of all values
        private double max;                 // maximum value
        private double min;                 // minimum value
        private double arithmeticMean;      // Mean: sum of values divided by n. AM = 1/n * sum(x(i)) = sum / n
        private double geometricMean;       // nth root of the product of all values
        private double harmonicMean;        // Mittelwert der Reziproken: Kehrwert des arithmetischen Mittelwert der Reziproken HM = 1/(1/n * sum(1/x(i))) = n / sum(1/x(i))
        private double variance;            // Varianz
        private double standardDeviation;   // Standardabweichung
        private double variance1;           // Varianz bei n-1
        private double standardDeviation1;  // Standardabweichung bei n-1
        private double median;              // Median
        private double interQuartilDistance; // (q3-q1): Abstand zwischen dem unteren und oberen Quartil.
        private double skewness;            // Schiefe
        private double kurtosis;            // Steilheit
        
        /**
         * Creates an empty bunch of statistics.
         */
        public Statistics() {
            // Count starts at zero and every value at NaN, so a value that no describe method
            // fills stays NaN; dump tests several of them for NaN and leaves those out.
            this.cnt = 0;
            this.sum = Double.NaN;
            this.max = Double.NaN;
            this.min = Double.NaN;
            this.arithmeticMean = Double.NaN;
            this.geometricMean = Double.NaN;
            this.harmonicMean = Double.NaN;
            this.variance = Double.NaN;
            this.standardDeviation = Double.NaN;
            this.variance1 = Double.NaN;
            this.standardDeviation1 = Double.NaN;
            this.median = Double.NaN;
            this.interQuartilDistance = Double.NaN;
            this.skewness = Double.NaN;
            this.kurtosis = Double.NaN;
        }
        
        public double getArithmeticMean() {
            return this.arithmeticMean;
        }
        
        public int getCnt() {
            return this.cnt;
        }
        
        public double getGeometricMean() {
            return this.geometricMean;
        }
        
        public double getHarmonicMean() {
            return this.harmonicMean;
        }
        
        public double getInterQuartilDistance() {
            return this.interQuartilDistance;
        }
        
        public double getKurtosis() {
            return this.kurtosis;
        }
        
        public double getMax() {
            return this.max;
        }
        
        public double getMedian() {
            return this.median;
        }
        
        public double getMin() {
            return this.min;
        }
        
        public double getSkewness() {
            return this.skewness;
        }
        
        public double getStandardDeviation() {
            return this.standardDeviation;
        }
        
        public double getStandardDeviation1() {
            return this.standardDeviation1;
        }
        
        public double getSum() {
            return this.sum;
        }
        
        public double getVariance() {
            return this.variance;
        }
        
        public double getVariance1() {
            return this.variance1;
        }
        
        @Override
        public boolean equals(Object o) {
            final boolean result;
            // Uses getClass rather than instanceof, so a subclass instance never equals a plain
            // Statistics; the doubles are compared with DoubleUtil.areEqual, not ==.
            if (o == null || this.getClass() != o.getClass()) {
                result = false;
            } else {
                final Statistics s = (Statistics)o;
                result = this.cnt == s.cnt
                        && DoubleUtil.areEqual(this.sum, s.sum)
                        && DoubleUtil.areEqual(this.max, s.max)
                        && DoubleUtil.areEqual(this.min, s.min)
                        && DoubleUtil.areEqual(this.arithmeticMean, s.arithmeticMean)
                        && DoubleUtil.areEqual(this.geometricMean, s.geometricMean)
                        && DoubleUtil.areEqual(this.harmonicMean, s.harmonicMean)
                        && DoubleUtil.areEqual(this.variance, s.variance)
                        && DoubleUtil.areEqual(this.standardDeviation, s.standardDeviation)
                        && DoubleUtil.areEqual(this.variance1, s.variance1)
                        && DoubleUtil.areEqual(this.standardDeviation1, s.standardDeviation1)
                        && DoubleUtil.areEqual(this.median, s.median)
                        && DoubleUtil.areEqual(this.interQuartilDistance, s.interQuartilDistance)
                        && DoubleUtil.areEqual(this.skewness, s.skewness)
                        && DoubleUtil.areEqual(this.kurtosis, s.kurtosis);
            }
            return result;
        }
        
        @Override
        public int hashCode() {
            // Each double is folded from its 64-bit pattern into an int the way Double.hashCode
            // does, then mixed in with the factor 37 in field order.
            int hash = 7;
            hash = 37 * hash + this.cnt;
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.sum) ^ (Double.doubleToLongBits(this.sum) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.max) ^ (Double.doubleToLongBits(this.max) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.min) ^ (Double.doubleToLongBits(this.min) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.arithmeticMean) ^ (Double.doubleToLongBits(this.arithmeticMean) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.geometricMean) ^ (Double.doubleToLongBits(this.geometricMean) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.harmonicMean) ^ (Double.doubleToLongBits(this.harmonicMean) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.variance) ^ (Double.doubleToLongBits(this.variance) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.standardDeviation) ^ (Double.doubleToLongBits(this.standardDeviation) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.variance1) ^ (Double.doubleToLongBits(this.variance1) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.standardDeviation1) ^ (Double.doubleToLongBits(this.standardDeviation1) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.median) ^ (Double.doubleToLongBits(this.median) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.interQuartilDistance) ^ (Double.doubleToLongBits(this.interQuartilDistance) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.skewness) ^ (Double.doubleToLongBits(this.skewness) >>> 32));
            hash = 37 * hash + (int)(Double.doubleToLongBits(this.kurtosis) ^ (Double.doubleToLongBits(this.kurtosis) >>> 32));
            return hash;
        }
        
        /**
         * Count, sum, min, max, mean, variance and standard deviation are always written, the
         * other statistics only when not NaN; the n-1 variance and standard deviation are never
         * written.
         */
        public void dump(StringBuilder s) {
            s.append("Statistics:\ncnt=");
            s.append(this.cnt);
            s.append("\nsum=");
            s.append(this.sum);
            s.append("\nmin=");
            s.append(this.min);
            s.append("\nmax=");
            s.append(this.max);
            s.append("\narithmetic mean=");
            s.append(this.arithmeticMean);
            if (!Double.isNaN(this.geometricMean)) {
                s.append("\ngeometric mean=");
                s.append(this.geometricMean);
            }
            if (!Double.isNaN(this.harmonicMean)) {
                s.append("\nharmonic mean=");
                s.append(this.harmonicMean);
            }
            s.append("\nvariance=");
            s.append(this.variance);
            s.append("\nstandard deviation=");
            s.append(this.standardDeviation);
            if (!Double.isNaN(this.median)) {
                s.append("\nmedian=");
                s.append(this.median);
            }
            if (!Double.isNaN(this.interQuartilDistance)) {
                s.append("\ninter quartil distance=");
                s.append(this.interQuartilDistance);
            }
            if (!Double.isNaN(this.skewness)) {
                s.append("\nskewness=");
                s.append(this.skewness);
            }
            if (!Double.isNaN(this.kurtosis)) {
                s.append("\nkurtosis=");
                s.append(this.kurtosis);
            }
        }
        
        @Override
        public String toString() {
            final StringBuilder result = new StringBuilder();
            this.dump(result);
            return result.toString();
        }
        
    }


    /**
     * Describes the given sample {@code data}.
     *
     * @param data the samples to describe
     * @return the calculated Statistics instance or null if an empty or null data array was given
     */
    public static Statistics describe(double[] data) {
        final Statistics statistics;

        if (data != null && data.length != 0) {

            statistics = new Statistics();

            // Extrema are seeded from the first element so the loop needs no sentinel, and sum is
            // reset from the constructor's NaN, which would otherwise stay NaN through every
            // addition.
            statistics.max = statistics.min = data[0];
            statistics.sum = 0;

            // product feeds the geometric mean and inverseSum the harmonic mean; a single item of
            // 0.0 adds positive infinity to inverseSum, which makes the harmonic mean 0.
            double sumOfSquares = 0;
            double product = 1;
            double inverseSum = 0;

            for (double item : data) {
                ++statistics.cnt;
                statistics.sum += item;
                sumOfSquares += item * item;
                product *= item;
                inverseSum += 1 / item;
                if (item < statistics.min) {
                    statistics.min = item;
                }
                if (item > statistics.max) {
                    statistics.max = item;
                }
            }

            statistics.arithmeticMean = statistics.sum / statistics.cnt;
            // A zero minimum sets the geometric mean to 0. Otherwise a product of zero or more,
            // even one from an even number of negatives, gets its n-th root, and a negative
            // product leaves the NaN in place. Example {2, 8}: product 16, and 16^(1/2) = 4.
            if (statistics.min == 0) {
                statistics.geometricMean = 0;
            } else if (product >= 0) {
                statistics.geometricMean = Math.pow(product, 1 / (double) statistics.cnt);
            }
            // Example {1, 2, 4}: inverseSum is 1 + 0.5 + 0.25 = 1.75, so the harmonic mean is 3 /
            // 1.75, about 1.714.
            statistics.harmonicMean = statistics.cnt / inverseSum;

            // Population variance is computed as the mean of squares minus the squared mean;
            // rounding can push this slightly below zero for near-equal values, so it is clamped
            // to 0 before the square root. Example {1, 2, 3}: 14/3 - 4, about 0.667.
            statistics.variance = sumOfSquares / statistics.cnt - statistics.arithmeticMean * statistics.arithmeticMean;
            if (statistics.variance < 0) {
                statistics.variance = 0;
            }
            statistics.standardDeviation = Math.sqrt(statistics.variance);

            // Sample variance (sumOfSquares - n·mean²)/(n-1), clamped the same way; a single
            // sample falls back to the population variance, which is then 0. Example {1, 2, 3}:
            // (14 - 12) / 2 = 1.
            statistics.variance1 = (statistics.cnt > 1) ? (sumOfSquares
                    - statistics.cnt * statistics.arithmeticMean * statistics.arithmeticMean) / (statistics.cnt - 1)
                    : statistics.variance;
            if (statistics.variance1 < 0) {
                statistics.variance1 = 0;
            }
            statistics.standardDeviation1 = Math.sqrt(statistics.variance1);

            /* calculate median */
            {
                double median;

                // Sorting a copy leaves the caller's array in its original order.
                double[] sorted = new double[data.length];
                System.arraycopy(data, 0, sorted, 0, data.length);
                Arrays.sort(sorted);

                // Both positions are floor(n/2), so the picks are sorted[n/2] and sorted[n-1-n/2]:
                // n = 5 uses index 2 twice, and n = 4 averages indices 2 and 1, the two middle
                // values.
                int median_pos1 = (int) Math.floor(sorted.length * 0.5);
                int median_pos2 = (int) Math.floor(sorted.length * 0.5);

                median = (sorted[median_pos1] + sorted[sorted.length - 1 - median_pos2]) / 2;

                statistics.median = median;
            }

            /* calculate inter quartil distance */
            {
                double[] percentiles = {0.25, 0.75};
                double[] quartils = new double[2];
                {
                    double[] sorted = new double[data.length];
                    System.arraycopy(data, 0, sorted, 0, data.length);
                    Arrays.sort(sorted);
                    for (int i = 0; i < percentiles.length; i++) {
                        final double percentil = percentiles[i];
                        // Quartile p averages sorted[floor(n·p)] and sorted[n-1-floor(n·(1-p))].
                        // Example sorted {1, 2, 3, 4}: p = 0.25 uses indices 1 and 0, giving 1.5;
                        // p = 0.75 uses indices 3 and 2, giving 3.5; the distance is 2.
                        int quartilPos1 = (int) Math.floor(sorted.length * percentil);
                        int quartilPos2 = (int) Math.floor(sorted.length * (1 - percentil));
                        quartils[i] = (sorted[quartilPos1] + sorted[sorted.length - 1 - quartilPos2]) / 2;
                    }
                }
                statistics.interQuartilDistance = quartils[1] - quartils[0];
            }

            /* calculate skewness and kurtosis */
            {
                double skwInc = 0;
                double kurtInc = 0;

                for (double item : data) {
                    // Deviations are scaled by the population standard deviation. If every item is
                    // equal, including the case of a single item, that deviation is 0, d1 becomes
                    // 0/0 = NaN, and skewness and kurtosis are NaN, so dump omits them.
                    double d1 = (item - statistics.arithmeticMean) / statistics.standardDeviation;
                    double d3 = d1 * d1 * d1;

                    skwInc += d3;
                    kurtInc += d1 * d3;
                }

                statistics.skewness = skwInc / statistics.cnt;
                // Subtracting 3 gives excess kurtosis, which is 0 for a normal distribution.
                statistics.kurtosis = kurtInc / statistics.cnt - 3;
            }

        } else {
            // Null or empty input gives null, not an empty Statistics.
            statistics = null;
        }

        return statistics;
    }
    
    
    /**
     * Describes the given {@code data} with only the most basic stats.
     *
     * @param data the data
     * @return the calculated basic statistics or null if the data was null or empty
     */
    public static Statistics describeBasic(double[] data) {
        final Statistics statistics;
        // Uses the same first pass and variance formulas as describe(double[]), but without the
        // product, reciprocals, sorting or second pass; geometric and harmonic mean, median,
        // inter-quartile distance, skewness and kurtosis stay NaN.
        if (data != null && data.length != 0) {
            statistics = new Statistics();
            
            statistics.max = statistics.min = data[0];
            statistics.sum = 0;
            
            double sumOfSquares = 0;
            for (double item : data) {
                ++statistics.cnt;
                statistics.sum += item;
                sumOfSquares += item * item;
                if (item < statistics.min) {
                    statistics.min = item;
                }
                if (item > statistics.max) {
                    statistics.max = item;
                }
            }

            statistics.arithmeticMean = statistics.sum / statistics.cnt;
            statistics.variance = sumOfSquares / statistics.cnt - statistics.arithmeticMean * statistics.arithmeticMean;
            if (statistics.variance < 0) {
                statistics.variance = 0;
            }
            statistics.standardDeviation = Math.sqrt(statistics.variance);

            statistics.variance1 = (statistics.cnt > 1) ? (sumOfSquares - statistics.cnt * statistics.arithmeticMean * statistics.arithmeticMean) / (statistics.cnt - 1)
                    : statistics.variance;
            if (statistics.variance1 < 0) {
                statistics.variance1 = 0;
            }
            statistics.standardDeviation1 = Math.sqrt(statistics.variance1);
        } else {
            statistics = null;
        }
        
        return statistics;
    }

    /**
     * Describes the given sample {@code data} with only the most basic stats.
     *
     * @param data the samples to describe
     * @return the calculated basic statistics or null if {@code data} is empty
     */
    public static Statistics describe(Collection<Double> data) {
        // A null collection throws NullPointerException here, as does a null element when unboxed
        // below; an empty collection reaches describeBasic as a zero-length array and yields null.
        Double[] boxed = data.toArray(new Double[data.size()]);
        double[] values = new double[boxed.length];
        for (int i = 0; i < boxed.length; i++) {
            values[i] = boxed[i];
        }
        // Delegates to describeBasic, not describe(double[]), so only the basic fields are filled.
        return describeBasic(values);
    }

    /**
     * Calculates a weighted median.
     * The data values are put into a histogram; the corresponding values in {@code weights}
     * are added to the appropriate bins.
     * @param data the data points
     * @param weights the weights corresponding to the values in {@code data}
     * @param numberOfBins number of bins to use to create the histogram
     * @return the value characterized by median weight 
     */
    public static double weightedMedian(double[] data, double[] weights, int numberOfBins) {
        // i is a double, hence the (int) casts wherever it is used as an index.
        double wm, hm, i;
        // Each weight belongs to the data value at the same index, so the lengths must match.
        if (data.length != weights.length) {
            throw new IllegalArgumentException("data.length != weights.length");
        }
        double[] hist = new double[numberOfBins];
        Pair<Double, Double> mm = VectorUtil.minMaxDoubles(data);
        double x0 = mm.first;
        // A value x goes to bin round((x - x0)·binScale), so x0 lands in bin 0 and mm.second in
        // bin numberOfBins-1. Example with 5 bins, x0 = 0 and mm.second = 8: binScale is 0.5, and
        // x = 3 goes to round(1.5) = bin 2.
        double binScale = (numberOfBins - 1) / (mm.second - x0);
        for (i = 0; i < data.length; i++) {
            hist[(int) Math.round((data[(int) i] - x0) * binScale)] += weights[(int) i];
        }
        // quantile returns a fractional bin index at half of the total weight.
        wm = StatUtil.quantile(hist, 0.5);
        // Undoes the binning by dividing by binScale and adding x0; continuing the example, index
        // 2 maps back to 2 / 0.5 + 0 = 4.
        hm = wm / binScale + x0;
        return hm;
    }

    /** Returns the index characterized by the given {@code quantileValue} of the total weight in {@code data}.
     *
     * @param data an array of non-negative values
     * @param quantileValue value range is 0..1
     * @return the mean of the first index i with (data[0]+data[1]+...+data[i]) >= sum(data) * quantileValue
     *         and the last index j with (data[j]+...+data[data.length-1]) >= sum(data) * (1 - quantileValue);
     *         an index that is not found counts as -1
     */
    public static double quantile(double[] data, double quantileValue) {
        // Entries are weights of their indices; the forward target is total·q and, after the first
        // scan, the backward target is the remaining total·(1-q).
        double total = VectorUtil.sum(data);
        double tmpQuantileValue = total * quantileValue;
        int from = -1;
        double sum = 0;
        // Stops at the first index whose prefix sum reaches the target.
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
            if (sum >= tmpQuantileValue) {
                from = i;
                break;
            }
        }
        tmpQuantileValue = total - tmpQuantileValue;
        int to = -1;
        sum = 0;
        // Stops at the highest index whose suffix sum reaches the remaining weight.
        for (int i = data.length - 1; i >= 0; i--) {
            sum += data[i];
            if (sum >= tmpQuantileValue) {
                to = i;
                break;
            }
        }
        // Example {1, 1, 1, 1}, q = 0.5: both targets are 2, reached at index 1 from the front and
        // index 2 from the back, so the result is 1.5, midway between the two central entries. For
        // the same data with q = 0, both scans stop at index 0, giving 0.
        return (from + to) / 2d;
    }

    /**
     * Float counterpart of quantile(double[], double), with the same two scans and midpoint;
     * totals and running sums are kept in float.
     */
    public static float quantile(float[] data, float quantileValue) {
        float total = VectorUtil.sumFloats(data);
        float tmpQuantileValue = total * quantileValue;
        int from = -1;
        float sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
            if (sum >= tmpQuantileValue) {
                from = i;
                break;
            }
        }
        tmpQuantileValue = total - tmpQuantileValue;
        int to = -1;
        sum = 0;
        for (int i = data.length - 1; i >= 0; i--) {
            sum += data[i];
            if (sum >= tmpQuantileValue) {
                to = i;
                break;
            }
        }
        return (from + to) / 2f;
    }

    /** Returns percentile index values of the given {@code data} values.
     *
     * <p>
     * The parts are processed in increasing order. For each part a target weight is derived from the total
     * sum of {@code data}; the first index reached from the start and the first index reached from the end
     * ({@code data.length - 1}) whose cumulative sums reach their targets are averaged.
     *
     * @param data the data to find percentile values for
     * @param parts percentile values to be calculated, without duplicates
     * @return an array corresponding to the given percentile values in the given {@code parts} array.
     * @throws IllegalArgumentException if {@code parts} contains duplicate values
     */
    public static double[] percentiles(double[] data, double... parts) {

        // data must be non-empty, since data[0] is read directly below.
        double sum = VectorUtil.sum(data);

        /* sort the parts in increasing order, remembering their original positions */
        double[] orderedParts = new double[parts.length];
        int[] perm = new int[parts.length];
        // The TreeMap orders parts ascending and maps each to its position in parts; equal keys
        // overwrite, so a map smaller than parts means a duplicate.
        TreeMap<Double, Integer> rankMap = new TreeMap<>();
        for (int i = 0; i < parts.length; i++) {
            rankMap.put(parts[i], i);
        }
        if (rankMap.size() < parts.length) {
            throw new IllegalArgumentException("duplicate values in parts: " + Arrays.toString(parts));
        }

        int idx = 0;
        for (Map.Entry<Double, Integer> rankEntry
                : rankMap.entrySet()) {
            // perm[idx] is the caller's position of the idx-th smallest part, used to write each
            // result back in the caller's order.
            orderedParts[idx] = rankEntry.getKey();
            perm[idx] = rankEntry.getValue();
            ++idx;
        }

        double[] minValues = new double[parts.length];
        double[] maxValues = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each part p gets a forward target sum·p and a backward target sum·(1-p).
            double minValue = sum * orderedParts[i];
            minValues[i] = minValue;
            maxValues[i] = sum - minValue;
        }

        for (int i = 0; i < parts.length; i++) {
            minValues[i] = Clamp.clampDouble(0, minValues[i], sum);
            maxValues[i] = Clamp.clampDouble(0, maxValues[i], sum);
        }

        {
            int incIdx = 0;
            // value is the prefix sum through idx2. For non-negative data, the ascending parts
            // have non-decreasing targets, so one walk serves all of them. When the prefix sum
            // reaches the current target, that index is recorded and the next part is tried at the
            // same index; otherwise the walk moves on. Running off the end with parts left throws.
            double value = data[0];
            int idx2 = 0;
            int[] orderedIdx = new int[parts.length];
            int[] reverseIdx = new int[parts.length];
            Arrays.fill(orderedIdx, -1);
            Arrays.fill(reverseIdx, -1);
            while (incIdx < orderedIdx.length && idx2 < data.length) {
                if (value >= minValues[incIdx]) {
                    orderedIdx[incIdx] = idx2;
                    ++incIdx;
                } else {
                    ++idx2;
                    if (idx2 < data.length) {
                        value += data[idx2];
                    } else {
                        if (incIdx < orderedIdx.length) {
                            throw new RuntimeException("algorithm error");
                        }
                        break;
                    }
                }
            }

            // Mirror walk from the last index down, filling parts from largest to smallest; their
            // backward targets sum·(1-p) rise as p falls, matching the growing suffix sum.
            int decIdx = reverseIdx.length - 1;
            idx2 = data.length - 1;
            value = data[data.length - 1];
            while (decIdx >= 0 && idx2 >= 0) {
                if (value >= maxValues[decIdx]) {
                    reverseIdx[decIdx] = idx2;
                    --decIdx;
                } else {
                    --idx2;
                    if (idx2 >= 0) {
                        value += data[idx2];
                    } else {
                        if (decIdx >= 0) {
                            throw new RuntimeException("algorithm error");
                        }
                        break;
                    }
                }
            }

            /* calculate results from possible ranks */
            double[] result = new double[parts.length];
            // Example data {1, 1, 1, 1}, parts {0.75, 0.25}: the ordered parts are 0.25 and 0.75,
            // with perm {1, 0}. Forward targets 1 and 3 are met at indices 0 and 2, and backward
            // targets 3 and 1 at indices 1 and 3. The averages 0.5 and 2.5 go to result[1] and
            // result[0], giving {2.5, 0.5}.
            for (int k = 0; k < parts.length; k++) {
                int pos0 = orderedIdx[k];
                int pos1 = reverseIdx[k];
                result[perm[k]] = (pos0 + pos1) / 2d;
            }
            return result;
        }
    }

    /**
     * Float counterpart of percentiles(double[], double...), with the same ordering, targets,
     * walks and write-back; targets go through the two-argument Clamp.clampFloat with sum, and
     * sums are kept in float.
     */
    public static float[] percentiles(float[] data, float... parts) {
        float sum = VectorUtil.sumFloats(data);

        /* sort the parts in increasing order, remembering their original positions */
        float[] orderedParts = new float[parts.length];
        int[] perm = new int[parts.length];
        TreeMap<Float, Integer> rankMap = new TreeMap<>();
        for (int i = 0; i < parts.length; i++) {
            rankMap.put(parts[i], i);
        }
        if (rankMap.size() < parts.length) {
            throw new IllegalArgumentException("duplicate values in parts: " + Arrays.toString(parts));
        }

        int idx = 0;
        for (Map.Entry<Float, Integer> rankEntry
                : rankMap.entrySet()) {
            orderedParts[idx] = rankEntry.getKey();
            perm[idx] = rankEntry.getValue();
            ++idx;
        }

        float[] minValues = new float[parts.length];
        float[] maxValues = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            float minValue = sum * orderedParts[i];
            minValues[i] = minValue;
            maxValues[i] = sum - minValue;
        }

        for (int i = 0; i < parts.length; i++) {
            minValues[i] = Clamp.clampFloat(minValues[i], sum);
            maxValues[i] = Clamp.clampFloat(maxValues[i], sum);
        }

        {
            int incIdx = 0;
            float value = data[0];
            int idx2 = 0;
            int[] orderedIdx = new int[parts.length];
            int[] reverseIdx = new int[parts.length];
            Arrays.fill(orderedIdx, -1);
            Arrays.fill(reverseIdx, -1);
            // Same forward walk as the double version; it throws if the prefix sums run out before
            // every part has an index.
            while (incIdx < orderedIdx.length && idx2 < data.length) {
                if (value >= minValues[incIdx]) {
                    orderedIdx[incIdx] = idx2;
                    ++incIdx;
                } else {
                    ++idx2;
                    if (idx2 < data.length) {
                        value += data[idx2];
                    } else {
                        if (incIdx < orderedIdx.length) {
                            throw new RuntimeException("algorithm error");
                        }
                        break;
                    }
                }
            }

            int decIdx = reverseIdx.length - 1;
            idx2 = data.length - 1;
            value = data[data.length - 1];
            while (decIdx >= 0 && idx2 >= 0) {
                if (value >= maxValues[decIdx]) {
                    reverseIdx[decIdx] = idx2;
                    --decIdx;
                } else {
                    --idx2;
                    if (idx2 >= 0) {
                        value += data[idx2];
                    } else {
                        if (decIdx >= 0) {
                            throw new RuntimeException("algorithm error");
                        }
                        break;
                    }
                }
            }

            /* calculate results from possible ranks */
            float[] result = new float[parts.length];
            for (int k = 0; k < parts.length; k++) {
                int pos0 = orderedIdx[k];
                int pos1 = reverseIdx[k];
                // perm maps each average back to the caller's order of parts.
                result[perm[k]] = (pos0 + pos1) / 2f;
            }
            return result;
        }
    }

    /**
     * Finds percentile indices for two parts and tolerates equal ones, by sending only distinct
     * parts to percentiles(float[], float...) and copying the shared result.
     */
    public static float[] percentilePair(float[] data, float... parts) {
        final float[] orderedParts = new float[2];
        int[] orderdIndices = new int[2];
        int idx = 0;
        // Only parts[0] and parts[1] are read: fewer than two throws
        // ArrayIndexOutOfBoundsException, and any further parts are ignored.
        for (int i = 0; i < 2; ++i) {
            final float value = parts[i];
            boolean duplicate = false;
            for (int j = 0; j < i; ++j) {
                // The inner loop runs only for i = 1, comparing the second part with the first; if
                // they are equal, the second reuses the first's slot and is not passed on, so two
                // equal parts reach percentiles as one.
                if (value == parts[0]) {
                    orderdIndices[1] = orderdIndices[0];
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                orderdIndices[i] = idx;
                orderedParts[idx] = parts[i];
                ++idx;
            }
        }
        // reducedParts holds one part if both were equal, otherwise both in the caller's order.
        final float[] reducedParts = Arrays.copyOf(orderedParts, idx);
        float[] res = percentiles(data, reducedParts);
        final float[] result = new float[2];
        for (int i = 0; i < 2; ++i) {
            // percentiles returns results in the order of reducedParts, so orderdIndices picks the
            // right slot. Example parts {0.5, 0.5}: reducedParts is {0.5} and orderdIndices is {0,
            // 0}, so both results are res[0].
            result[i] = res[orderdIndices[i]];
        }
        return result;
    }

}
