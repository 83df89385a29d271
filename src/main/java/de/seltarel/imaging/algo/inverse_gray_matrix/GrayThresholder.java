/*
 * Turns a gray matrix into a mostly black-and-white one using its 1000-bin histogram, then merges
 * that with an interpolated version of the same image. threshold gets the bin statistics, and
 * findThresholds picks two bins from them: where the running pixel count from the low end reaches
 * the relWhite share, and where the count from the high end reaches a fixed 0.05 share. threshold
 * then maps every pixel through the resulting cut-offs. enhance and enhanceAdaptive combine that
 * result pixel by pixel with QuadrantInterpolator output, keeping the larger value.
 */
package de.seltarel.imaging.algo.inverse_gray_matrix;

import de.seltarel.imaging.algo.inverse_gray_matrix.histogram.MatrixStatistics;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;

import java.util.Arrays;

public abstract class GrayThresholder {

    /**
     * Returns a matrix of the same shape, and when findThresholds gives null (at most one
     * non-empty bin) the copy is returned as is. It throws for relWhite outside [0, 1] or for
     * relWhite + 0.05 above 1.
     */
    private static double[][] threshold(final double[][] mf, final double relWhite) {
        final double[][] m = MatrixUtil.copyMatrix(mf);
        final MatrixStatistics.DoubleStatistics dstat = MatrixStatistics.statsWithBins(m, 1000);
        final double relBlack = 0.05;
        if (relWhite < 0.0 || relWhite > 1.0) {
            throw new IllegalArgumentException("rel_white < 0.0 || rel_white > 1.0");
        } else if (relBlack + relWhite > 1.0) {
            throw new IllegalArgumentException("rel_black + rel_white > 1.0");
        }
        final double[] thd = findThresholds(dstat, relWhite);
        if (thd != null) {
            switch (thd.length) {
            // Single cut-off: values above it become 1.0, values below become 0.0, and values
            // exactly equal to it keep their value.
            case 1: {
                final double thr = thd[0];
                for (final double[] mLine : m) {
                    for (int i = 0, nn = mLine.length; i < nn; i++) {
                        final double md = mLine[i];
                        if (md > thr) {
                            mLine[i] = 1.0;
                        } else if (md < thr) {
                            mLine[i] = 0.0;
                        }
                    }
                }
                break;
            }
            // Two cut-offs: values at or above tw go to 1.0, values at or below tb go to 0.0, and
            // values between are stretched linearly; e.g. tb = 0.4 and tw = 0.9 map 0.65 to 0.5.
            case 2: {
                final double tw = thd[0];
                final double tb = thd[1];
                for (final double[] mLine : m) {
                    for (int i = 0, nn = mLine.length; i < nn; i++) {
                        final double md = mLine[i];
                        if (md >= tw) {
                            mLine[i] = 1.0;
                        } else if (md <= tb) {
                            mLine[i] = 0.0;
                        } else {
                            mLine[i] = (md - tb) / (tw - tb);
                        }
                    }
                }
                break;
            }
            default:
                throw new RuntimeException("algorithm error");
            }
        }
        return m;
    }

    /**
     * Returns {tw, tb} with tw > tb, a single midpoint, or null. Example with 1000 pixels and
     * relWhite 0.7: valueWhite = 700 and valueBlack = 50.
     */
    private static double[] findThresholds(final MatrixStatistics.DoubleStatistics dstat, final double relWhite) {
        final int[] histogram = dstat.hist;
        final int bins = histogram.length;
        final int pixelCount = dstat.pixCount;
        final double relBlack = 0.05;
        final int valueWhite = (int) Math.round(pixelCount * relWhite);
        final int valueBlack = (int) Math.round(pixelCount * relBlack);
        if (VectorUtil.countNonZero(histogram) > 1) {
            final int[] cumulativeWhite = new int[bins];
            Arrays.fill(cumulativeWhite, 0);
            int i = 0;
            int thiWhite = -1;
            int cum = 0;
            while (i < bins) {
                cum += histogram[i];
                cumulativeWhite[i] = cum;
                if (cum >= valueWhite) {
                    thiWhite = i;
                    break;
                }
                i++;
            }
            if (thiWhite >= 0) {
                // Steps back one bin when the previous bin's running count is closer to the
                // target. Counts of 690 at bin 400 and 720 at bin 401 give 720 - 700 = 20 > 700 -
                // 690 = 10, so bin 400 is chosen.
                if (thiWhite > 0
                    && cumulativeWhite[thiWhite] - valueWhite > valueWhite
                                                                - cumulativeWhite[thiWhite - 1]) {
                    thiWhite--;
                }
            } else {
                throw new RuntimeException("algorithm error");
            }
            final int[] cumulativeBlack = new int[bins];
            Arrays.fill(cumulativeBlack, 0);
            i = bins - 1;
            int thiBlack = -1;
            cum = 0;
            while (i >= 0) {
                cum += histogram[i];
                cumulativeBlack[i] = cum;
                if (cum >= valueBlack) {
                    thiBlack = i;
                    break;
                }
                i--;
            }
            if (thiBlack >= 0) {
                // The same nearest-count rule, mirrored: it moves one bin up when the running
                // count of the bin above is closer to valueBlack.
                if (thiBlack < bins - 1
                    && cumulativeBlack[thiBlack] - valueBlack > valueBlack
                                                                - cumulativeBlack[thiBlack + 1]) {
                    thiBlack++;
                }
            } else {
                throw new RuntimeException("algorithm error");
            }
            // bin indices are mapped to values in [0, 1]
            final double lastBin = bins - 1;
            // When the high-end bin lies above the low-end bin, the two form a band; when they
            // meet or cross, their midpoint is one cut-off. E.g. with 1000 bins, bins 900 and 400
            // give tw = 900/999 ≈ 0.901 and tb = 400/999 ≈ 0.400.
            if (thiBlack > thiWhite) {
                final double tw = thiBlack / lastBin;
                final double tb = thiWhite / lastBin;
                return new double[] {tw, tb};
            } else {
                return new double[] {(thiBlack / lastBin + thiWhite / lastBin) / 2.0};
            }
        } else {
            return null;
        }
    }

    /**
     * Thresholds with relWhite 0.7, then raises each pixel to the QuadrantInterpolator value where
     * that is larger. The interpolated matrix must have at least as many rows and columns as imp.
     */
    public static double[][] enhance(final double[][] imp) {
        final double relWhite = 0.7;
        final double[][] enhancedM = threshold(imp, relWhite);
        final double[][] interpolatedQuadrantsM = QuadrantInterpolator.interpolateQuadrants(imp);
        for (int y = 0; y < enhancedM.length; y++) {
            final double[] enhancedML = enhancedM[y];
            final double[] interpolatedQML = interpolatedQuadrantsM[y];
            for (int x = 0; x < enhancedML.length; x++) {
                enhancedML[x] = Math.max(enhancedML[x], interpolatedQML[x]);
            }
        }
        return enhancedM;
    }

    public static double[][] enhanceAdaptive(final double[][] imp) {
        final double minCoverage = 0.1;
        double[][] enhancedM = threshold(imp, 0.7);
        // lower the white share while too few pixels end up dark
        for (double relWhite = 0.7 * 0.7; relWhite > 0.1; relWhite *= 0.7) {
            final int w = enhancedM[0].length;
            final int h = enhancedM.length;
            int dataCount = 0;
            for (final double[] enhancedML : enhancedM) {
                for (final double v : enhancedML) {
                    // Pixels below 0.5 count as dark. coverage divides their number by the first
                    // row's width times the row count, and a share of at least 0.1 ends the
                    // search.
                    if (v < 0.5) {
                        dataCount++;
                    }
                }
            }
            final double coverage = (double) dataCount / (w * h);
            final boolean enoughData = !(coverage < minCoverage);
            if (enoughData) {
                break;
            }
            enhancedM = threshold(imp, relWhite);
        }
        final double[][] interpolatedQuadrantsM = QuadrantInterpolator.interpolateQuadrants(imp);
        for (int y = 0; y < enhancedM.length; y++) {
            final double[] enhancedML = enhancedM[y];
            final double[] interpolatedQML = interpolatedQuadrantsM[y];
            for (int x = 0; x < enhancedML.length; x++) {
                enhancedML[x] = Math.max(enhancedML[x], interpolatedQML[x]);
            }
        }
        return enhancedM;
    }

}
