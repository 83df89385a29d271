package de.seltarel.ocrtech.normalization.slant;

import static java.lang.Math.IEEEremainder;
import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.max;
import static java.lang.Math.sqrt;
import static java.lang.Math.tan;

import com.belmezo.misc.util.ArrayUtil;

import de.seltarel.math.statistics.StatUtil;
import de.seltarel.math.util.MatrixUtil;

import java.util.ArrayList;

/**
 * Class for slant detection.
 *
 */
public final class GradientSlantDetector3
{

    public enum Algorithm
    {

        // slant
        SLANT,
        // slant (weighted median)
        SLANT_WM,
        // average angle
        ANGLE,
        // average angle (weighted median)
        ANGLE_WM,
        // vector product least squares
        VECTOR,
    }

    /**
     * Computes the weight in angles domain.
     *
     * @param x
     *            abscissa of the peak of the beta shaped density function.
     * @param t
     *            distance from the peak to nadir.
     * @param v
     *            gradient vector angle.
     *
     * @return distance among the gradient vector and the slant candidate.
     */
    private static double angularWeight(
            final double x,
            final double t,
            final double v)
    {
        // Triangular weight: 1 when v equals x, falling linearly to 0 at angular distance t.
        // IEEEremainder wraps v - x into [-PI, PI], so x = 0, v = 2*PI - 0.1 and t = 0.5 give 1 -
        // 0.1/0.5 = 0.8. t must be positive; with t = 0 the result is 0 off the peak and NaN on
        // it.
        return max(0.0, 1.0 - abs(IEEEremainder((v - x), 2.0 * PI)) / t);

    }

    /**
     * Weights a vector by its full atan2 direction in (-PI, PI], so opposite vectors are PI apart;
     * estimateSlantLeastSquares makes dx non-negative before calling.
     */
    public static double vectorWeight(
            final double x,
            final double t,
            final double dx,
            final double dy)
    {
        return angularWeight(x, t, atan2(dy, dx));
    }

    /**
     * @param aIn
     *            : gray scale image.
     * @return : image slant in pixels.
     *
     * aIn image siw & hei are given for a bottom line, without slant
     * correction.
     */
    public static double estimateSlant(
            final double[][] aIn,
            final double x,
            final double t)
    {

        // Both sums stay 0 for images smaller than 3 x 3 or without any dx != 0, and the result is
        // then slant 0.
        double avgAngle = 0;
        double weight = 0;
        // size of image
        int[] dim = MatrixUtil.sizeOf(aIn);
        // image siw & hei (null offs)
        int siw = dim[0];
        // The loops index aIn[y][x2], so hei must be the row count and siw the row length to keep
        // the 3 x 3 window inside the image.
        int hei = dim[1];
        // Skip the border
        for( int y = 1; y < hei - 1; y++ )
        {
            // row +1 , current, -1
            double[] rr0 = aIn[y - 1];
            double[] rr1 = aIn[y];
            double[] rr2 = aIn[y + 1];
            // Skip the border
            for( int x2 = 1; x2 < siw - 1; x2++ )
            {
                // dx: clockwise, gradient perpendicular to edge direction
                // multiply the image with a Sobel derivative kernel
                //
                //  | -1 | 0 | +1 |
                //  |----+---+----|
                //  | -2 | 0 | +2 |
                //  |----+---+----|
                //  | -1 | 0 | +1 |
                //
                double dx = (rr0[x2 + 1] + 2 * rr1[x2 + 1] + rr2[x2
                        + 1] - rr0[x2 - 1] - (2 * rr1[x2 - 1]) - rr2[x2 - 1]);
                // Dividing by 8 gives the change per pixel: on a ramp rising 1 per column the
                // kernel yields (1 + 2 + 1) * 2 = 8, so dx = 1.
                dx = dx / 8;
                // dy: clockwise, gradient perpendicular to edge direction
                // multiply the image with a Sobel derivative kernel
                //
                //  | -1 | -2 | -1 |
                //  |----+----+----|
                //  |  0 |  0 |  0 |
                //  |----+----+----|
                //  | +1 | +2 | +1 |
                //
                double dy = (rr2[x2 - 1] + 2 * rr2[x2] + rr2[x2 + 1] - rr0[x2
                        - 1] - 2 * rr0[x2] - rr0[x2 + 1]);
                dy = dy / 8;
                // rescaling by gradient value
                double rr = sqrt(dx * dx + dy * dy);

                // accept any gradient
                if( abs(dx) > 0 )
                {
                    // atan: (-PI/2,PI/2)
                    double ax = atan(dy / dx);
                    // test distance to peak
                    double ww = rr * angularWeight(x, t, ax);
                    // accumulated weights
                    weight += ww;
                    // atan(dy/dx) maps opposite gradients, such as the two sides of one stroke, to
                    // the same angle. Pixels with dx == 0 are skipped. The sign flip makes the sum
                    // count clockwise, and each angle is weighted by gradient magnitude times its
                    // closeness to x.
                    avgAngle -= ww * ax;
                }
            }
        }
        // average angle: (-PI/2,PI/2)
        if( weight > 0 )
        {
            // With zero total weight avgAngle stays 0, so the slant is 0.
            avgAngle = avgAngle / weight;
        }
        // slant of the current image
        double slant = tan(avgAngle) * (hei - 1);

        // Horizontal shift over the image height: angle 0.1 rad and hei = 33 give tan(0.1) * 32 ≈
        // 3.21 pixels.
        return slant;
    }

    /**
     * Same gradients as estimateSlant, reduced by StatUtil.weightedMedian with the given method
     * instead of a weighted mean.
     */
    public static double estimateSlantWithStat(
            final double[][] aIn,
            final double x,
            final double t,
            final int method)
    {
        // size of image
        int[] dim = MatrixUtil.sizeOf(aIn);
        // image siw & hei (null offs)
        int siw = dim[0];
        int hei = dim[1];

        // Index i of both lists belongs to the same pixel. avgAngle holds the negated angle
        // and weight holds its weight.
        ArrayList<Double> avgAngle = new ArrayList<>();
        ArrayList<Double> weight = new ArrayList<>();

        //////////////////////////////////////////////////////
        // Calculate slant candidates for one image
        //
        // Skip the border
        for( int y = 1; y < hei - 1; y++ )
        {
            // row +1 , current, -1
            double[] rr0 = aIn[y - 1];
            double[] rr1 = aIn[y];
            double[] rr2 = aIn[y + 1];
            // Skip the border
            for( int x2 = 1; x2 < siw - 1; x2++ )
            {
                // dx: clockwise, gradient perpendicular to edge direction
                // multiply the image with a Sobel derivative kernel
                //
                //  | -1 | 0 | +1 |
                //  |----+---+----|
                //  | -2 | 0 | +2 |
                //  |----+---+----|
                //  | -1 | 0 | +1 |
                //
                double dx = (rr0[x2 + 1] + 2 * rr1[x2 + 1] + rr2[x2
                        + 1] - rr0[x2 - 1] - (2 * rr1[x2 - 1]) - rr2[x2 - 1]);
                dx = dx / 8;
                // dy: clockwise, gradient perpendicular to edge direction
                // multiply the image with a Sobel derivative kernel
                //
                //  | -1 | -2 | -1 |
                //  |----+----+----|
                //  |  0 |  0 |  0 |
                //  |----+----+----|
                //  | +1 | +2 | +1 |
                //
                double dy = (rr2[x2 - 1] + 2 * rr2[x2] + rr2[x2 + 1] - rr0[x2
                        - 1] - 2 * rr0[x2] - rr0[x2 + 1]);
                dy = dy / 8;
                // rescaling by gradient value
                double rr = sqrt(dx * dx + dy * dy);

                // accept any gradient
                if( abs(dx) > 0 )
                {
                    // atan: (-PI/2,PI/2)
                    double ax = atan(dy / dx);
                    double ww = rr * angularWeight(x, t, ax);
                    // accumulators, avg{clockwise(ww)}
                    avgAngle.add(-ax);
                    weight.add(ww);
                }
            }
        }

        double tAngle;
        if( avgAngle.isEmpty() )
        {
            tAngle = Double.NaN;
        }
        else
        {
            tAngle = StatUtil.weightedMedian(
                    ArrayUtil.toDoubleArray(avgAngle, new double[avgAngle.size()]),
                    ArrayUtil.toDoubleArray(weight, new double[weight.size()]),
                    method);
        }

        // A NaN, whether from the empty case or from the median, maps to slant 0.
        if( Double.isNaN(tAngle) )
        {
            return 0;
        }
        else
        {
            // slant of the current image
            double slant = tan(tAngle) * (hei - 1);
            // Same scaling as estimateSlant: the tangent times hei - 1.
            return slant;
        }
    }

    /**
     * @param aIn
     *            : gray scale image.
     * @param x
     *            abscissa of the peak of the weight function
     * @return image slant in pixels.
     *
     *         aIn image siw & hei are given for a bottom line, without slant
     *         correction.
     */
    public static double estimateSlantLeastSquares(
            final double[][] aIn,
            final double x,
            final double t)
    {
        // size of image
        int[] dim = MatrixUtil.sizeOf(aIn);
        // siw, image width
        // hei, image height
        int siw = dim[0];
        int hei = dim[1];
        // line accumulators
        double aXX = 0, aXY = 0;
        // (null offs)
        // skip borders
        for( int y = 1; y < hei - 1; y++ )
        {
            // 3 x 3 operator
            double[] rr0 = aIn[y - 1];
            double[] rr1 = aIn[y];
            double[] rr2 = aIn[y + 1];
            // (null offs)
            for( int x2 = 1; x2 < siw - 1; x2++ )
            {
                // X-axis is perpendicular to Y
                // dx: clockwise, gradient perpendicular to edge direction
                double dx = (rr0[x2 + 1] + 2 * rr1[x2 + 1] + rr2[x2
                        + 1] - rr0[x2 - 1] - (2 * rr1[x2 - 1]) - rr2[x2 - 1]);
                dx = dx / 8;
                // dy, y-axis, no direction
                double dy = (rr2[x2 - 1] + 2 * rr2[x2] + rr2[x2 + 1] - rr0[x2
                        - 1] - 2 * rr0[x2] - rr0[x2 + 1]);
                dy = dy / 8;
                // inclined lines
                if( abs(dx) > 0 )
                {
                    // Vectors with dx < 0 are flipped so both sides of a stroke point into the
                    // right half-plane; otherwise their dy would cancel in the sums. vectorWeight
                    // then sees angles in (-PI/2, PI/2).
                    if( dx < 0 )
                    {
                        // change direction
                        dx = -dx;
                        dy = -dy;
                    }
                    // distance among the gradient vector an the slant candidate
                    double rw = vectorWeight(x, t, dx, dy);
                    // weighted gradient sums
                    aXX += dx * rw;
                    // aXX sums weighted dx (not squared) and aXY sums weighted dy, so their ratio
                    // is the direction of the weighted resultant vector.
                    aXY += rw * dy;
                }
            }
        }
        // slant of the current image
        double slant;
        // dx > 0 and weights >= 0 keep aXX non-negative. The test only excludes 0 and the smallest
        // subnormal, so all-zero weights give slant 0.
        if( aXX > Double.MIN_VALUE )
        {
            // Example: aXX = 4, aXY = -0.4 and hei = 21 give 0.1 * 20 = 2 pixels.
            slant = (-aXY / aXX) * (hei - 1);
        }
        else
        {
            slant = 0;
        }

        return slant;
    }
}
