/*
 * Picks a global threshold from intensity histograms and returns it as a fraction of the
 * histogram's index range. The two isodata variants iterate a midpoint between the weighted
 * centroids of the bins on either side, using the private centroid helpers. The split search
 * instead builds a 1000-bin normalized histogram of a matrix region through MatrixStatistics and
 * picks the bin that maximizes between-class variance.
 */
package de.seltarel.imaging.algo.inverse_gray_matrix.histogram;

import java.util.Arrays;

public abstract class ThresholdSelector {
    /**
     * The entropy in nats of a unit-variance normal distribution, about 1.419.
     */
    private static final double GAUSSIAN_ENTROPY_CONSTANT = (1.0d + Math.log( Math.PI * 2.0d )) / 2.0d;

    /**
     * Weighted mean index over [idx, limit), e.g. {0, 2, 2} over 0..3 gives (2 + 4) / 4 = 1.5; it
     * returns 0 when the weights sum to 0, including for an empty range.
     */
    private static double centroidRange( final double[] array, int idx, final int limit ) {
        double total = 0.0d;
        double output = 0.0d;
        while ( idx < limit ) {
            final double val = array[ idx ];
            output += idx * val;
            total += val;
            idx++;
        }
        return total > 0.0d ? output / total : 0.0d;
    }

    private static float centroidRange( final float[] array, int idx, final int limit ) {
        float total = 0.0f;
        float output = 0.0f;
        while ( idx < limit ) {
            final float val = array[ idx ];
            output += idx * val;
            total += val;
            idx++;
        }
        return total > 0.0d ? output / total : 0.0f;
    }

    /**
     * Starts at the whole-histogram centroid and replaces it with the mean of the left and right
     * centroids until the rounded value stops changing; the loop has no other exit. For {1, 0, 0,
     * 1} the start is 1.5, the sides give 0 and 3, and the result is 1.5 / 3 = 0.5.
     */
    public static double isodataThreshold( final double[] hist ) {
        double output = 0.0d;

        // calculate rough estimate of average threshold value
        double lastMedian = ThresholdSelector.centroidRange( hist, 0, hist.length );

        while ( true ) {

            // left partition centroid

            double f1 = ThresholdSelector.centroidRange( hist, 0, (int) Math.ceil( lastMedian ) );

            // right partition centroid
            double f2 = ThresholdSelector.centroidRange( hist, (int) Math.floor( lastMedian ), hist.length );

            // calculate new midpoint
            final double newMedian = (f1+f2) * 0.5;

            // if nothing has changed we are done!
            if ( (int)Math.round(newMedian ) == (int)Math.round(lastMedian ) ) {
                output = newMedian / (hist.length - 1);
                break;
            }



            lastMedian = newMedian;
        }
        return output;
    }

    public static float isodataThreshold( final float[] hist ) {
        float output = 0.0f;

        // calculate rough estimate of average threshold value
        float lastMedian = ThresholdSelector.centroidRange( hist, 0, hist.length );

        while ( true ) {

            // left partition centroid

            float f1 = ThresholdSelector.centroidRange( hist, 0, (int) Math.ceil( lastMedian ) );

            // right partition centroid
            float f2 = ThresholdSelector.centroidRange( hist, (int) Math.floor( lastMedian ), hist.length );

            // calculate new midpoint
            final float newMedian = (f1+f2) * 0.5f;

            // if nothing has changed we are done!
            if ( Math.round(newMedian ) == Math.round(lastMedian ) ) {
                output = newMedian / (hist.length - 1);
                break;
            }



            lastMedian = newMedian;
        }
        return output;
    }

    public static double findBestSplit( final double[][] source, final int startW, final int startH, final int wOfs, final int hOfs ) {
        final int x_bins = 1000;

        final double[] hist = MatrixStatistics.statsInRegion( source, x_bins, startW, startH, wOfs, hOfs ).rhist;

        final int total = hist.length;
        final int last = hist.length - 1;
        final double[] cum_hist = new double[ total ];
        final double[] cum_mean_hist = new double[ total ];

        // cum_hist is the cumulative share of pixels up to i and cum_mean_hist the cumulative
        // first moment; index 0 of the latter stays 0 because bin 0 has weight 0.
        cum_hist[ 0 ] = hist[ 0 ];
        for ( int i = 1; i < total; i++ ) {
            cum_hist[ i ] = cum_hist[ i - 1 ] + hist[ i ];
            cum_mean_hist[ i ] = cum_mean_hist[ i - 1 ] + (i * hist[ i ]);
        }

        int optimum;
        double val;
        double maxVal;
        final double[] betweenClassVariances = new double[ total ];
        Arrays.fill( betweenClassVariances, 0.0 );


        optimum = 0;
        maxVal = 0.0d;
        for ( int i = 0; i < total; i++ ) {

            // A split with all or none of the pixels on one side would divide by zero, so it
            // scores 0.
            if ( ((cum_hist[ i ] == 0.0d) || (cum_hist[ i ] == 1.0d)) ) {
                val = 0.0f;
            }
            else {
                // between-class variance for a split at i
                val = ((cum_mean_hist[ last ] * cum_hist[ i ]) - cum_mean_hist[ i ]);
                val = (val * val);

                val /= (cum_hist[ i ] * (1.0d - cum_hist[ i ]));
            }

            betweenClassVariances[ i ] = val;

            // this is the possible threshold
            if ( val > maxVal ) {
                maxVal = val;
                optimum = i;

            }

        }

        // Scales the bin index into 0..1, e.g. bin 500 gives 500 / 999 ≈ 0.5005.
        return (double) optimum / (double) last;
    }
}
