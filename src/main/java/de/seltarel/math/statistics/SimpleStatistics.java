/*
 * Keeps running totals of a sample (count, weight, sum, sums of squares and cubes) next to derived
 * values that each carry a stale flag, and prints them all. toString is the only method, and it
 * changes state as it prints: when dirty is set it zeroes every derived value. It then marks all
 * flags stale if count is zero or less, or clears every flag and dirty otherwise.
 */
package de.seltarel.math.statistics;

/**
 * Basic univariate statistics: count, weight, sums of values, squares and cubes,
 * and the values calculated from them.
 */
public final class SimpleStatistics {
    /**
     * Within this class only toString reads it, and only its positive-count branch clears it.
     */
    protected boolean dirty;
    
    // measured
    private int count;
    private double weight;
    private double sum;
    private double sumSquares;
    private double sumCubes;
    
    // calculated
    private double mean;
    private double variance;
    private double standardDeviation;
    private double variance1;
    private double standardDeviation1;
    
    private double skewness;
    
    /** Staleness flags of the calculated values. */
    private boolean meanStale;
    private boolean varianceStale;
    private boolean standardDeviationStale;
    private boolean variance1Stale;
    private boolean standardDeviation1Stale;
    private boolean skewnessStale;
    private boolean kurtosisStale;
    
    @Override
    public final String toString() {
        if (this.dirty) {
            // reset to defaults
            mean = 0.0d;
            variance = 0.0d;
            standardDeviation = 0.0d;
            variance1 = 0.0d;
            standardDeviation1 = 0.0d;
            skewness = 0.0d;
            // With a count of zero or less, dirty stays set, so every later toString call repeats
            // this reset.
            if (count <= 0) {
                // everything must be recalculated.
                meanStale = true;
                varianceStale = true;
                standardDeviationStale = true;
                variance1Stale = true;
                standardDeviation1Stale = true;
                skewnessStale = true;
                kurtosisStale = true;
            } else {
                // everything is valid again:
                meanStale = false;
                varianceStale = false;
                standardDeviationStale = false;
                variance1Stale = false;
                standardDeviation1Stale = false;
                skewnessStale = false;
                kurtosisStale = false;
                dirty = false;
            }
        }
        return "StatSimple{" + "cnt=" + count + ", wgt=" + weight + ", sum=" + sum + ", sum2=" + sumSquares + ", sum3=" + sumCubes + ", mean=" + mean + ", var=" + variance + ", sdev=" + standardDeviation + ", var1=" + variance1 + ", sdev1=" + standardDeviation1 + ", skew=" + skewness + '}';
    }

}
