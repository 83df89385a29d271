package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.util.ArrayUtil;

import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.MatrixUtil;

import java.util.ArrayList;

/**
 * Estimates the slant of a line image from Sobel gradients and returns it as an angle in radians.
 * All variants only use pixels whose horizontal gradient is non-zero and whose gradient lies
 * within MAX_ANGLE of the horizontal axis.
 */
public final class GradientSlantDetector {
    
    private double angle = Math.PI / 4;
    private int sampleLimit = 1000;
    private Algorithm algorithm = Algorithm.SLANT;
    
    /**
     * estimate slant from line image using an angle summatory
     *
     * @param img line image
     * @param MAX_ANGLE max gradient angle (0 .. PI/2, default : PI/4)
     * @return average slant
     */
    private static double slantByAngleSum(final double[][] img, final double MAX_ANGLE) {
        // The loops index img[row] up to height, so size[1] must be the row count and size[0] the
        // row length. Images with fewer than 3 rows or columns contribute no gradients.
        final int[] size = MatrixUtil.sizeOf(img);
        final int width = size[0];
        final int height = size[1];
        double avgSlantAngle = 0d;
        double sumWeights = 0d;

        for (int row = 1; row < height - 1; ++row) {
            // calc gradient
            final double[] arrLast = img[row - 1];
            final double[] arrThis = img[row];
            final double[] arrNext = img[row + 1];
            for (int col = 1; col < width - 1; ++col) {
                // Sobel derivatives scaled by 1/8: a step from 0 on the left to 1 on the right
                // gives dx = 0.5, dy = 0. dy grows downwards (next row minus last).
                final double dx = (arrLast[col + 1] + 2d * arrThis[col + 1] + arrNext[col + 1]
                        - arrLast[col - 1] - 2d * arrThis[col - 1] - arrNext[col - 1]) / 8d;
                final double dy = (arrNext[col - 1] + 2d * arrNext[col] + arrNext[col + 1]
                        - arrLast[col - 1] - 2d * arrLast[col] - arrLast[col + 1]) / 8d;
                final double mag = Math.sqrt(dx * dx + dy * dy);

                // marker-line slant weighting included?
                if (Math.abs(dx) > 0d) {
                    // The dx check above skips purely vertical gradients and avoids division by
                    // zero.
                    final double angle = Math.atan(dy / dx);

                    // maximum angle restriction
                    if (Math.abs(angle) < MAX_ANGLE) {
                        sumWeights += mag;
                        // Weighted by gradient magnitude and negated, so the result is the
                        // weighted mean of -angle.
                        avgSlantAngle -= angle * mag;
                    }
                }
            }
        }
        // If no gradient was accepted, the angle stays 0.
        if (sumWeights > 0d) {
            avgSlantAngle /= sumWeights;
        }
        // Horizontal shift over the image height in pixels. Height 33 and a mean angle of 0.1 give
        // 32 * tan(0.1), about 3.21; detectSlant turns this back into atan(3.21 / 32) = 0.1.
        final double avgSlant = (height - 1) * Math.tan(avgSlantAngle);
        return avgSlant;
    }
    
    /**
     * estimate slant from line image using the weighted median of the angles
     *
     * @param img line image
     * @param MAX_ANGLE max gradient angle (0 .. PI/2, default : PI/4)
     * @return average slant
     */
    private static double slantByMedianAngle(final double[][] img, final double MAX_ANGLE) {
        final int[] size = MatrixUtil.sizeOf(img);
        final int width = size[0];
        final int height = size[1];
        final ArrayList<Double> lst_avgAngle = new ArrayList<>();
        final ArrayList<Double> lst_weights = new ArrayList<>();

        for (int row = 1; row < height - 1; ++row) {
            // calc gradient
            final double[] arrLast = img[row - 1];
            final double[] arrThis = img[row];
            final double[] arrNext = img[row + 1];
            for (int col = 1; col < width - 1; ++col) {
                final double dx = (arrLast[col + 1] + 2d * arrThis[col + 1] + arrNext[col + 1]
                        - arrLast[col - 1] - 2d * arrThis[col - 1] - arrNext[col - 1]) / 8d;
                final double dy = (arrNext[col - 1] + 2d * arrNext[col] + arrNext[col + 1]
                        - arrLast[col - 1] - 2d * arrLast[col] - arrLast[col + 1]) / 8d;
                final double mag = Math.sqrt(dx * dx + dy * dy);

                // marker-line slant weighting included?
                if (Math.abs(dx) > 0d) {
                    final double angle = Math.atan(dy / dx);

                    // maximum angle restriction
                    if (Math.abs(angle) < MAX_ANGLE) {
                        // The stored value is the negated angle, and its median is
                        // weighted by the magnitude.
                        lst_avgAngle.add(-angle);
                        lst_weights.add(mag);
                    }
                }
            }
        }
        // No accepted gradient, or a NaN median, yields slant 0.
        double valSlantAngle = lst_avgAngle.isEmpty() ? Double.NaN
                : StatUtil.weightedMedian(ArrayUtil.toDoubleArray(lst_avgAngle, new double[lst_avgAngle.size()]),
                        ArrayUtil.toDoubleArray(lst_weights, new double[lst_weights.size()]), 0);
        valSlantAngle = Double.isNaN(valSlantAngle) ? 0.0 : valSlantAngle;
        final double avgSlant = (height - 1) * Math.tan(valSlantAngle);
        return avgSlant;
    }

    /**
     * estimate slant from line image using filtered gradient vectors
     *
     * @param img line image
     * @param MAX_ANGLE max gradient angle (0 .. PI/2, default : PI/4)
     * @return average slant
     */
    private static double slantByVector(final double[][] img, final double MAX_ANGLE) {
        final int[] size = MatrixUtil.sizeOf(img);
        final int width = size[0];
        final int height = size[1];
        double vx = 0d, vy = 0d;

        // maximum gradient vector angle in HRF, e.g. a threshold of PI/4 (45deg) means that vec(0,1)+-MAX_ANGLE deg. will still be detected
        final double dxMax = Math.tan(MAX_ANGLE);

        for (int row = 1; row < height - 1; ++row) {
            // calc gradient
            final double[] arrLast = img[row - 1];
            final double[] arrThis = img[row];
            final double[] arrNext = img[row + 1];
            for (int col = 1; col < width - 1; ++col) {
                double dx = (arrLast[col + 1] + 2d * arrThis[col + 1] + arrNext[col + 1]
                        - arrLast[col - 1] - 2d * arrThis[col - 1] - arrNext[col - 1]) / 8d;
                double dy = (arrNext[col - 1] + 2d * arrNext[col] + arrNext[col + 1]
                        - arrLast[col - 1] - 2d * arrLast[col] - arrLast[col + 1]) / 8d;

                // marker-line slant weighting included?
                if (Math.abs(dx) > 0d) {
                    // mirror so that dx is positive
                    if (dx < 0d) {
                        // Mirroring makes the opposite gradients on both sides of a stroke add up
                        // instead of cancelling: (-0.5, -0.1) becomes (0.5, 0.1).
                        dx = -dx;
                        dy = -dy;
                    }

                    final double dyAbsDx = Math.abs(dy / dx);
                    
                    // Same limit as the angle variants, compared on the slope |dy/dx| against
                    // tan(MAX_ANGLE).
                    if (dyAbsDx < dxMax) {
                        // marker-line weighting included
                        vx += dx;
                        vy += dy;
                    }
                }
            }
        }
        // vx is a sum of positive dx, so it is only zero when nothing passed the filter. -vy / vx
        // is already a slope: vx = 10, vy = 1 gives -0.1, so no tan is needed.
        final double avgSlantAngle = vx > Double.MIN_VALUE ? -vy / vx : 0;
        final double avgSlant      = (height - 1) * avgSlantAngle;
        return avgSlant;
    }
    
    /**
     * estimate slant based on an image of lines
     *
     * @param img the image
     * @param MAX_ANGLE max gradient angle (0 .. PI/2, default : PI/4)
     * @param algorithm the detection algorithm
     * @return the slant angle
     */
    public static double detectSlant(final double[][] img, final double MAX_ANGLE, final Algorithm algorithm) {
        double avgSlantAngle, avgSlant = 0d;
        // A null algorithm throws NullPointerException at this switch. default is reached only by
        // an enum constant without a case here.
        switch (algorithm) {
            case VECTOR:
                avgSlant = slantByVector(img, MAX_ANGLE);
                break;
            case ANGLE:
                avgSlant = slantByAngleSum(img, MAX_ANGLE);
                break;
            case ANGLE_WM:
                avgSlant = slantByMedianAngle(img, MAX_ANGLE);
                break;
            case SLANT:
                final int[] size = MatrixUtil.sizeOf(img);
                final int width = size[0];
                final int height = size[1];
                // maximum gradient vector angle in HRF, e.g. a threshold of
                // PI/4 (45deg) means that vec(0,1)+-MAX_ANGLE deg. will still
                // be detected
                final double dxMax = Math.tan(MAX_ANGLE);
                //--init
                double sum = 0;
                double sxy = 0;
                for (int row = 1; row < height - 1; ++row) {
                    // calc gradient
                    final double[] arrLast = img[row - 1];
                    final double[] arrThis = img[row];
                    final double[] arrNext = img[row + 1];
                    for (int col = 1; col < width - 1; ++col) {
                        double dx = (arrLast[col + 1] + 2d * arrThis[col + 1] + arrNext[col + 1]
                                - arrLast[col - 1] - 2d * arrThis[col - 1] - arrNext[col - 1]) / 8d;
                        double dy = (arrNext[col - 1] + 2d * arrNext[col] + arrNext[col + 1]
                                - arrLast[col - 1] - 2d * arrLast[col] - arrLast[col + 1]) / 8d;
                        double mag = Math.sqrt(dx * dx + dy * dy);
                        if (Math.abs(dx) > 0d) {
                            // This is a slope, not an angle, so the limit is tan(MAX_ANGLE). The
                            // result is the magnitude-weighted mean of -slope.
                            double angle = dy / dx;
                            // maximum angle restriction
                            if (Math.abs(angle) < dxMax) {
                                // marker-line weighting included
                                sum += mag;
                                sxy -= angle * mag;
                            }
                        }
                    }
                }
                if (sum > 0d) {
                    avgSlantAngle = sxy / sum;
                } else {
                    // sxy is still 0 here, since nothing was added.
                    avgSlantAngle = sxy;
                }
                avgSlant = (height - 1) * avgSlantAngle;
                break;
            case SLANT_WM:
                final int[] size2 = MatrixUtil.sizeOf(img);
                final int width2 = size2[0];
                final int height2 = size2[1];
                // maximum gradient vector angle in HRF, e.g. a threshold of
                // PI/4 (45deg) means that vec(0,1)+-MAX_ANGLE deg. will still
                // be detected
                final double dxMax2 = Math.tan(MAX_ANGLE);
                //--init
                final ArrayList<Double> avgAngles = new ArrayList<>();
                final ArrayList<Double> weights = new ArrayList<>();
                for (int row = 1; row < height2 - 1; ++row) {
                    // calc gradient
                    final double[] arrLast = img[row - 1];
                    final double[] arrThis = img[row];
                    final double[] arrNext = img[row + 1];
                    for (int col = 1; col < width2 - 1; ++col) {
                        final double dx = (arrLast[col + 1] + 2d * arrThis[col + 1] + arrNext[col + 1]
                                - arrLast[col - 1] - 2d * arrThis[col - 1] - arrNext[col - 1]) / 8d;
                        final double dy = (arrNext[col - 1] + 2d * arrNext[col] + arrNext[col + 1]
                                - arrLast[col - 1] - 2d * arrLast[col] - arrLast[col + 1]) / 8d;
                        final double mag = Math.sqrt(dx * dx + dy * dy);
                        if (Math.abs(dx) > 0d) {
                            final double angle = dy / dx;
                            // maximum angle restriction
                            if (Math.abs(angle) < dxMax2) {
                                // marker-line weighting included
                                avgAngles.add(-angle);
                                weights.add(mag);
                            }
                        }
                    }
                }
                // An empty list or a NaN median gives slant 0.
                avgSlantAngle = avgAngles.isEmpty() ? Double.NaN
                        : StatUtil.weightedMedian(ArrayUtil.toDoubleArray(avgAngles, new double[avgAngles.size()]),
                        ArrayUtil.toDoubleArray(weights, new double[weights.size()]), 0);
                if (Double.isNaN(avgSlantAngle)) {
                    avgSlantAngle = 0;
                }
                avgSlant = (height2 - 1) * avgSlantAngle;
                break;
            default:
                throw new IllegalArgumentException("invalid slant detection algorithm");
        }
        
        // Turns the shift back into radians. It uses img.length, which equals height under the row
        // layout assumed above. A one-row image makes this 0 / 0 and so returns NaN.
        return Math.atan(avgSlant / (img.length - 1));
    }

    /**
     * detectSlant needs a case for each constant; otherwise it throws IllegalArgumentException.
     */
    public static enum Algorithm {
        SLANT,
        SLANT_WM,
        ANGLE,
        ANGLE_WM,
        VECTOR;
    }
}
