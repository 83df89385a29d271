/*
 * Reduces a 2D area to a profile with one value per outer-array row, and scales it so the values
 * add up to 1 whenever the total is positive. It handles double, float and unsigned byte input.
 * Each public entry point picks the measure by VHistType: per-row summed values, or summed
 * absolute differences between neighbouring inner-array entries. The kernel variants limit the
 * inner index to a window of widthOfKernel either side of posXOfWC, weighted flat or as a triangle
 * by WeightKernelType. The double and float contrast paths use native routines when the static
 * NativeVerifier flags allow, optionally checking them against the Java code; byte values are
 * inverted as 255 - v, while double and float values are used as they stand.
 */
package de.seltarel.ocrtech.normalization.shape;

import com.belmezo.misc.logging.Logger2;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.planet_ai.tensor.util.NativeVerifier;

public class VHistUtil {

    /**
     * Selects the per-row measure. BLACK_SUM adds up the values of a row (inverted first for
     * bytes). COLOR_CHANGE adds up absolute differences between neighbouring entries of a row plus
     * a term for its first and last entries.
     */
    public enum VHistType {
        BLACK_SUM, COLOR_CHANGE
    }

    /**
     * Selects how entries inside the kernel window are weighted. RECTANGLE gives every entry
     * weight 1. TRIANGLE gives a weight that falls linearly with distance from posXOfWC.
     */
    public enum WeightKernelType {
        RECTANGLE, TRIANGLE
    }

    /**
     * Native counterpart used by computeVHist in place of, or checked against,
     * normalizeContrast(double[][]). Callers allocate out with one slot per row of areaNGC before
     * the call.
     */
    private native static void calcContrastVHistDoubleNative( double[] out, double[][] areaNGC );

    private native static void calcContrastVHistFloatNative( float[] out, float[][] areaNGC );

    /**
     * Native counterpart used by dispatchTriangleContrast in place of, or checked against,
     * computeTriangleContrast. The arguments are passed through unchanged, and out is preallocated
     * with one slot per row.
     */
    private native static void calcContrastVHistTWKDoubleNativeB( double[] out, double[][] areaNGC, int posXOfWC,
            int widthOfKernel, boolean addFirstAndLast );

    private native static void calcContrastVHistTWKFloatNativeB( float[] out, float[][] areaNGC, int posXOfWC,
            int widthOfKernel, boolean addFirstAndLast );

    /**
     * Computes the vertical histogram. The vertical histogram depicts the distribution of black pixels in horizontal
     * direction.
     * 
     * @param areaNGC
     *            the area
     * 
     * @return the vertical histogram of the selected area with a normalized sum of 1
     */
    @SuppressWarnings("nls")
    public static double[] computeVHist( double[][] areaNGC, VHistType vHistType ) {
        // Stays null only if the switch matches no case. A null vHistType makes the enum switch
        // throw NullPointerException before that point.
        double[] result = null;
        switch ( vHistType )
        {
            case BLACK_SUM:
                // The profile has one entry per outer-array row, so its length is areaNGC.length
                // whatever the row width is.
                int heigth = areaNGC.length;
                result = new double[ heigth ];
                double sum = 0;
                for ( int y = 0; y < heigth; y++ )
                {
                    // The assignment stores the row sum and adds it to the running total in one
                    // expression. Example: row sums 1 and 3 give total 4, then 0.25 and 0.75.
                    sum += (result[ y ] = VectorUtil.sum( areaNGC[ y ] ));
                }
                // When the total is not positive, the raw sums are returned unscaled, so an
                // all-zero area yields a vector of zeros instead of dividing by zero.
                if ( sum > 0 )
                {
                    for ( int i = 0; i < heigth; i++ )
                    {
                        result[ i ] /= sum;
                    }
                }
                break;
            case COLOR_CHANGE:
                if ( NativeVerifier.nativeLoaded )
                {
                    // With verification on, both implementations run on the same input.
                    // NativeVerifier receives the input, the Java result and the native result,
                    // and the Java result is what is returned.
                    if ( NativeVerifier.verifyEnabled )
                    {
                        double[] place_nativ = new double[ areaNGC.length ];
                        calcContrastVHistDoubleNative( place_nativ, areaNGC );
                        result = normalizeContrast( areaNGC );
                        NativeVerifier.checkDoubleBatch( "contrast-vhist", areaNGC, result, place_nativ );
                    }
                    else
                    {
                        // Without verification, the native routine fills result directly, and no
                        // Java normalisation is applied afterwards.
                        result = new double[ areaNGC.length ];
                        calcContrastVHistDoubleNative( result, areaNGC );
                    }
                }
                else
                {
                    // Pure Java path, used whenever NativeVerifier reports the native library as
                    // not loaded.
                    result = normalizeContrast( areaNGC );
                }
        }

        return result;
    }

    /**
     * Computes the vertical histogram. The vertical histogram depicts the distribution of black pixels in horizontal
     * direction.
     * 
     * @param areaNGC
     *            the area
     * 
     * @return the vertical histogram of the selected area with a normalized sum of 1
     */
    @SuppressWarnings("nls")
    public static float[] computeVHist( float[][] areaNGC, VHistType vHistType ) {
        // Float twin of the double overload with the same branches. Sums are accumulated in float,
        // so large areas keep less precision than on the double path.
        float[] result = null;
        switch ( vHistType )
        {
            case BLACK_SUM:
                int heigth = areaNGC.length;
                result = new float[ heigth ];
                float sum = 0;
                for ( int y = 0; y < heigth; y++ )
                {
                    sum += (result[ y ] = VectorUtil.sumFloats( areaNGC[ y ] ));
                }
                if ( sum > 0 )
                {
                    for ( int i = 0; i < heigth; i++ )
                    {
                        result[ i ] /= sum;
                    }
                }
                break;
            case COLOR_CHANGE:
                if ( NativeVerifier.nativeLoaded )
                {
                    if ( NativeVerifier.verifyEnabled )
                    {
                        float[] place_nativ = new float[ areaNGC.length ];
                        calcContrastVHistFloatNative( place_nativ, areaNGC );
                        result = normalizeContrast( areaNGC );
                        NativeVerifier.checkFloatBatch( "contrast-vhist", areaNGC, result, place_nativ );
                    }
                    else
                    {
                        result = new float[ areaNGC.length ];
                        calcContrastVHistFloatNative( result, areaNGC );
                    }
                }
                else
                {
                    result = normalizeContrast( areaNGC );
                }
        }

        return result;
    }

    /**
     * Byte variant that runs entirely in Java with no native dispatch. Each byte is read as
     * unsigned 0..255 and treated so that 0 contributes most and 255 contributes nothing.
     */
    @SuppressWarnings("nls")
    public static float[] computeVHist( byte[][] areaNGC, VHistType vHistType ) {
        float[] result = null;
        switch ( vHistType )
        {
            case BLACK_SUM:
            {
                // Every row is assumed to be as wide as row 0. An empty outer array throws
                // ArrayIndexOutOfBoundsException here, for both histogram types.
                int width = areaNGC[ 0 ].length;
                int heigth = areaNGC.length;
                int size = width * heigth;
                int[] sum = new int[ heigth ];
                result = new float[ heigth ];
                long ges = 0;
                // Both branches run the same per-row steps with a long total, so the result does
                // not depend on which branch is taken.
                if ( (size) < 8421504 )
                {
                    for ( int y = 0; y < heigth; y++ )
                    {
                        // Starting at width * 255 and subtracting every value gives the sum of
                        // (255 - v). Example: the row [255, 0, 128] with width 3 gives 765 - 383 =
                        // 382.
                        int lsum = width * 255;
                        byte[] areaRow = areaNGC[ y ];
                        for ( byte aValue : areaRow )
                        {
                            // The mask turns the signed byte into its unsigned value, so 0xFF
                            // counts as 255 and not as -1.
                            lsum -= aValue & 0xFF;
                        }
                        sum[ y ] = lsum;
                        ges += lsum;
                    }

                    // An all-255 area makes every row sum 0. The result then stays an array of
                    // zeros and is never null.
                    if ( ges > 0 )
                    {
                        for ( int i = 0; i < heigth; i++ )
                        {
                            // The cast makes this a floating-point division by the long total.
                            // Without it, integer division would round each share down, giving 0
                            // unless one row holds the whole total.
                            result[ i ] = (float) sum[ i ] / ges;
                        }
                    }
                }
                else
                {
                    for ( int y = 0; y < heigth; y++ )
                    {
                        int lsum = width * 255;
                        byte[] areaRow = areaNGC[ y ];
                        for ( byte aValue : areaRow )
                        {
                            lsum -= aValue & 0xFF;
                        }
                        sum[ y ] = lsum;
                        ges += lsum;
                    }

                    if ( ges > 0 )
                    {
                        for ( int i = 0; i < heigth; i++ )
                        {
                            result[ i ] = (float) sum[ i ] / ges;
                        }
                    }
                }

                break;
            }

            case COLOR_CHANGE:
            {
                int width = areaNGC[ 0 ].length;
                int heigth = areaNGC.length;
                // Index of the last entry, taken from row 0 and reused for every row.
                int predX2 = width - 1;
                int size = width * heigth;
                int[] sum = new int[ heigth ];
                result = new float[ heigth ];
                // The first branch totals in int and the second in long. The per-row sums are
                // identical in both branches.
                int ges = 0;
                long gesss = 0;
                if ( (size) < 8421504 )
                {
                    for ( int y = 0; y < heigth; y++ )
                    {
                        byte[] areaRow = areaNGC[ y ];
                        int lsum = 0;
                        // Starts at 1 so that each x is paired with x - 1, which gives width - 1
                        // differences per row.
                        for ( int x = 1; x < width; x++ )
                        {
                            lsum += Math.abs( (areaRow[ x ] & 0xFF) - (areaRow[ x - 1 ] & 0xFF) );
                        }
                        // The term 510 - first - last equals (255 - first) + (255 - last). It is
                        // the same as padding the row with a 255 on each side. Example: [255, 0,
                        // 255] scores 255 + 255 + 0 = 510, and [0, 0, 0] scores 0 + 510 = 510.
                        ges += sum[ y ] = (510 - (areaRow[ 0 ] & 0xFF) - (areaRow[ predX2 ] & 0xFF)) + lsum;
                    }
                    // An all-255 area scores 0 in every row, so zeros are returned.
                    if ( ges > 0 )
                    {
                        for ( int i = 0; i < heigth; i++ )
                        {
                            result[ i ] = (float) sum[ i ] / ges;
                        }
                    }
                }
                else
                {
                    for ( int y = 0; y < heigth; y++ )
                    {
                        byte[] areaRow = areaNGC[ y ];
                        int lsum = 0;
                        for ( int x = 1; x < width; x++ )
                        {
                            lsum += Math.abs( (areaRow[ x ] & 0xFF) - (areaRow[ x - 1 ] & 0xFF) );
                        }
                        gesss += sum[ y ] = (510 - (areaRow[ 0 ] & 0xFF) - (areaRow[ predX2 ] & 0xFF)) + lsum;
                    }
                    if ( gesss > 0 )
                    {
                        for ( int i = 0; i < heigth; i++ )
                        {
                            result[ i ] = (float) sum[ i ] / gesss;
                        }
                    }
                }

                break;
            }
        }
        return result;
    }

    /**
     * Normalize color transition but not the length.
     * 
     * @param area
     *            the area
     * 
     * @return colored contrast vector
     */
    @SuppressWarnings("nls")
    private static double[] normalizeContrast( double[][] area ) {
        // Java reference for the double COLOR_CHANGE histogram. Each row scores the sum of
        // absolute neighbour differences plus its first and last values. For non-negative values
        // this equals the row's total variation after padding a 0 at each end.
        int width = area[ 0 ].length;
        int hight = area.length;
        int predX2 = width - 1;
        double[] result = new double[ hight ];
        double ges = 0;

        for ( int y = 0; y < hight; y++ )
        {
            double[] areaRow = area[ y ];
            double sum = 0;
            for ( int x = 1; x < width; x++ )
            {
                sum += Math.abs( areaRow[ x ] - areaRow[ x - 1 ] );
            }
            // Example: [0, 1, 0] scores 1 + 1 + 0 = 2, and [1, 1, 1] scores 0 + 2 = 2. A stroke
            // that touches the border therefore counts as two transitions, like one in the middle.
            sum += areaRow[ 0 ] + areaRow[ predX2 ];
            ges += result[ y ] = sum;
        }

        // As in computeVHist, a non-positive total leaves the raw row scores unscaled, and nothing
        // is divided by zero.
        if ( ges > 0 )
        {
            for ( int i = 0; i < hight; i++ )
            {
                result[ i ] /= ges;
            }
        }

        return result;
    }

    /**
     * Normalize color transition but not the length.
     * 
     * @param area
     *            the area
     * 
     * @return colored contrast vector
     */
    @SuppressWarnings("nls")
    private static float[] normalizeContrast( float[][] area ) {

        // Float twin of the double normalizeContrast, with float accumulation.
        int width = area[ 0 ].length;
        int hight = area.length;
        int predX2 = width - 1;
        float[] result = new float[ hight ];
        float ges = 0;

        for ( int y = 0; y < hight; y++ )
        {
            float[] areaRow = area[ y ];
            float sum = 0;
            for ( int x = 1; x < width; x++ )
            {
                sum += Math.abs( areaRow[ x ] - areaRow[ x - 1 ] );
            }
            // The border values and the neighbour differences are added in one expression, stored
            // as the row score and added to the total.
            ges += result[ y ] = areaRow[ 0 ] + areaRow[ predX2 ] + sum;
        }

        if ( ges > 0 )
        {
            for ( int i = 0; i < hight; i++ )
            {
                result[ i ] /= ges;
            }
        }

        return result;
    }

    /**
     * COLOR_CHANGE with a flat kernel. Only neighbour pairs whose two entries both lie inside the
     * clipped window count. The result is scaled to sum 1, or null when the total is 0.001 or
     * less.
     */
    private static double[] rectangleContrast( double[][] area, int posXOfWC, int widthOfKernel, boolean addFirstAndLast ) {
        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
        // The window is clipped to the row. Example: width 10, posXOfWC 5, widthOfKernel 2 gives
        // 3..7, and posXOfWC 1 gives 0..3. If posXOfWC lies beyond the row, start exceeds end and
        // no pair is counted.
        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );

        double[] result = new double[ area.length ];
        double ges = 0;
        for ( int y = 0; y < area.length; y++ )
        {
            double[] areaRow = area[ y ];
            double sum = 0;
            // The pair (x - 1, x) is counted only when x - 1 is at least windowStart. An unclipped
            // window therefore contributes 2 * widthOfKernel pairs.
            for ( int x = windowStart + 1; x <= windowEnd; x++ )
            {
                sum += Math.abs( areaRow[ x ] - areaRow[ x - 1 ] );
            }
            ges += sum;
            result[ y ] = sum;
        }
        // The border term uses the first and last entries of the whole row, not of the window. It
        // is added to every row wherever the window lies.
        if ( addFirstAndLast )
        {
            for ( int y = 0; y < area.length; y++ )
            {
                double[] areaRow = area[ y ];
                double sum = areaRow[ 0 ] + areaRow[ areaRow.length - 1 ];
                ges += sum;
                result[ y ] += sum;
            }
        }
        // Unlike computeVHist, a total of 0.001 or less yields null, and it is logged at DEBUG
        // level. Callers must therefore check for null.
        if ( ges > 0.001 )
        {
            for ( int i = 0; i < result.length; i++ )
            {
                result[ i ] /= ges;
            }
        }
        else
        {
            result = null;
            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                    ges + "<=0.001: should not happen" );
        }
        return result;
    }

    /**
     * Float twin of the double rectangleContrast, with the same window, border handling and null
     * result when the total is 0.001 or less.
     */
    private static float[] rectangleContrast( float[][] area, int posXOfWC, int widthOfKernel, boolean addFirstAndLast ) {
        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );

        float[] result = new float[ area.length ];
        float ges = 0;
        for ( int y = 0; y < area.length; y++ )
        {
            float[] areaRow = area[ y ];
            float sum = 0;
            for ( int x = windowStart + 1; x <= windowEnd; x++ )
            {
                sum += Math.abs( areaRow[ x ] - areaRow[ x - 1 ] );
            }
            ges += sum;
            result[ y ] = sum;
        }
        if ( addFirstAndLast )
        {
            for ( int y = 0; y < area.length; y++ )
            {
                float[] areaRow = area[ y ];
                float sum = areaRow[ 0 ] + areaRow[ areaRow.length - 1 ];
                ges += sum;
                result[ y ] += sum;
            }
        }

        if ( ges > 0.001 )
        {
            for ( int i = 0; i < result.length; i++ )
            {
                result[ i ] /= ges;
            }
        }
        else
        {
            result = null;
            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                    ges + "<=0.001: should not happen" );
        }
        return result;
    }

    /**
     * Byte version of rectangleContrast. Rows are summed in int and the grand total in long, and
     * the float result is built only when the total is positive.
     */
    private static float[] rectangleContrast( byte[][] area, int posXOfWC, int widthOfKernel, boolean addFirstAndLast ) {
        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );

        int[] sum = new int[ area.length ];

        long gess = 0;
        for ( int y = 0; y < area.length; y++ )
        {
            byte[] areaRow = area[ y ];
            int ges = 0;
            for ( int x = windowStart + 1; x <= windowEnd; x++ )
            {
                ges += Math.abs( (areaRow[ x ] & 0xFF) - (areaRow[ x - 1 ] & 0xFF) );
            }
            // Stores the row's window contrast and adds it to the long total in one expression.
            gess += sum[ y ] = ges;
        }
        if ( addFirstAndLast )
        {

            for ( int y = 0; y < area.length; y++ )
            {
                byte[] areaRow = area[ y ];
                // The border term is (255 - first) + (255 - last), the unsigned counterpart of
                // first + last on the double path.
                int ges = (510 - (areaRow[ 0 ] & 0xFF) - (areaRow[ areaRow.length - 1 ] & 0xFF));
                gess += ges;
                sum[ y ] += ges;
            }

        }

        float[] result = null;
        // The total is a long, so this test is the same as gess >= 1. All-255 input therefore
        // returns null.
        if ( gess > 0.001 )
        {
            result = new float[ sum.length ];
            for ( int i = 0; i < sum.length; i++ )
            {
                result[ i ] = (float) sum[ i ] / gess;
            }
        }
        else
        {
            result = null;
            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                    gess + "<=0.001: should not happen" );
        }
        return result;
    }

    /**
     * Chooses between the native routine and computeTriangleContrast using the NativeVerifier
     * flags, in the same pattern as computeVHist. With verification on, the Java result is
     * returned after both results are handed to NativeVerifier.
     */
    private static double[] dispatchTriangleContrast( double[][] area, int posXOfWC, int widthOfKernel, boolean addFirstAndLast ) {
        double[] result;
        if ( NativeVerifier.nativeLoaded )
        {
            if ( NativeVerifier.verifyEnabled )
            {
                double[] place_nativ = new double[ area.length ];
                calcContrastVHistTWKDoubleNativeB( place_nativ, area, posXOfWC, widthOfKernel, addFirstAndLast );
                result = computeTriangleContrast( area, posXOfWC, widthOfKernel, addFirstAndLast );
                NativeVerifier.checkDoubleBatch( "constrast-vhist-twk", area, result, place_nativ );
            }
            else
            {
                result = new double[ area.length ];
                calcContrastVHistTWKDoubleNativeB( result, area, posXOfWC, widthOfKernel, addFirstAndLast );
            }
        }
        else
        {
            result = computeTriangleContrast( area, posXOfWC, widthOfKernel, addFirstAndLast );
        }
        return result;
    }

    /**
     * COLOR_CHANGE with a triangle kernel. Each pair (x - 1, x) is weighted by widthOfKernel minus
     * the distance of its midpoint x - 0.5 from posXOfWC. The result is scaled to sum 1, or null
     * when the total is 0.001 or less.
     */
    private static double[] computeTriangleContrast( double[][] area, int posXOfWC, int widthOfKernel, boolean addFirstAndLast ) {
        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );
        // The kernel height is widthOfKernel itself, and no other scaling is applied.
        double radiyByDoubleRadiyPlus1 = (widthOfKernel);
        // The 0.5 offset measures distance from a pair's midpoint. Example: posXOfWC 5 and
        // widthOfKernel 2 give x = 4..7 with weights 0.5, 1.5, 1.5, 0.5. Every pair inside the
        // window has a weight of at least 0.5.
        double posXOfWCPlus05 = posXOfWC + 0.5;

        double[] result = new double[ area.length ];
        double ges = 0;
        for ( int y = 0; y < area.length; y++ )
        {
            double[] areaRow = area[ y ];
            double sum = 0;
            for ( int x = windowStart + 1; x <= windowEnd; x++ )
            {
                sum += Math.abs( areaRow[ x ] - areaRow[ x - 1 ] )
                        * (radiyByDoubleRadiyPlus1 - Math.abs( x - posXOfWCPlus05 ));
            }
            ges += sum;
            result[ y ] = sum;
        }
        if ( addFirstAndLast )
        {
            for ( int y = 0; y < area.length; y++ )
            {
                double[] areaRow = area[ y ];
                // The border entries are weighted by the full height widthOfKernel, which is 0.5
                // above the largest weight any pair can get.
                double sum = (areaRow[ 0 ] + areaRow[ areaRow.length - 1 ]) * radiyByDoubleRadiyPlus1;
                ges += sum;
                result[ y ] += sum;
            }
        }

        if ( ges > 0.001 )
        {
            for ( int i = 0; i < result.length; i++ )
            {
                result[ i ] /= ges;
            }
        }
        else
        {
            result = null;
            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                    ges + "<=0.001: should not happen" );
        }
        return result;
    }

    /**
     * Float counterpart of the double dispatcher, with the same flag checks and the same
     * verification label.
     */
    private static float[] dispatchTriangleContrast( float[][] area, int posXOfWC, int widthOfKernel, boolean addFirstAndLast ) {
        float[] result;
        if ( NativeVerifier.nativeLoaded )
        {
            if ( NativeVerifier.verifyEnabled )
            {
                float[] place_nativ = new float[ area.length ];
                calcContrastVHistTWKFloatNativeB( place_nativ, area, posXOfWC, widthOfKernel, addFirstAndLast );
                result = computeTriangleContrast( area, posXOfWC, widthOfKernel, addFirstAndLast );
                NativeVerifier.checkFloatBatch( "constrast-vhist-twk", area, result, place_nativ );
            }
            else
            {
                result = new float[ area.length ];
                calcContrastVHistTWKFloatNativeB( result, area, posXOfWC, widthOfKernel, addFirstAndLast );
            }
        }
        else
        {
            result = computeTriangleContrast( area, posXOfWC, widthOfKernel, addFirstAndLast );
        }
        return result;
    }

    /**
     * Float twin of the double computeTriangleContrast. The weights are the same, with float
     * accumulation.
     */
    private static float[] computeTriangleContrast( float[][] area, int posXOfWC, int widthOfKernel, boolean addFirstAndLast ) {
        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );
        float radiyByDoubleRadiyPlus1 = (widthOfKernel);
        float posXOfWCPlus05 = posXOfWC + 0.5f;
        float[] result = new float[ area.length ];
        float ges = 0;
        for ( int y = 0; y < area.length; y++ )
        {
            float[] areaRow = area[ y ];
            float sum = 0;
            for ( int x = windowStart + 1; x <= windowEnd; x++ )
            {
                // Same midpoint-distance weight as the double version. Example: posXOfWC 5 and
                // widthOfKernel 2 give 0.5, 1.5, 1.5, 0.5 for x = 4..7.
                sum += Math.abs( areaRow[ x ] - areaRow[ x - 1 ] )
                        * (radiyByDoubleRadiyPlus1 - Math.abs( x - posXOfWCPlus05 ));
            }
            ges += sum;
            result[ y ] = sum;
        }
        if ( addFirstAndLast )
        {
            for ( int y = 0; y < area.length; y++ )
            {
                float[] areaRow = area[ y ];
                float sum = (areaRow[ 0 ] + areaRow[ areaRow.length - 1 ]) * radiyByDoubleRadiyPlus1;
                ges += sum;
                result[ y ] += sum;
            }
        }

        if ( ges > 0.001 )
        {
            for ( int i = 0; i < result.length; i++ )
            {
                result[ i ] /= ges;
            }
        }
        else
        {
            result = null;
            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                    ges + "<=0.001: should not happen" );
        }
        return result;
    }

    // Integer variant of the triangle kernel: positions and weights are doubled to avoid the 0.5 offset.
    private static float[] computeTriangleContrast( byte[][] area, int posXOfWC, int widthOfKernel,
            boolean addFirstAndLast ) {
        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );

        // Example with posXOfWC 5 and widthOfKernel 2: the centre is 11, the height is 4, and x =
        // 4..7 give weights 1, 3, 3, 1. These are twice the double path's weights, and the factor
        // of 2 cancels when dividing by the total.
        int posXOfWCPlus05Multi2Plus1 = posXOfWC * 2 + 1;
        int radiyByDoubleRadiyPlus1 = (widthOfKernel * 2);
        int[] sum = new int[ area.length ];

        long gess = 0;
        for ( int y = 0; y < area.length; y++ )
        {
            byte[] areaRow = area[ y ];
            int ges = 0;
            for ( int x = windowStart + 1; x <= windowEnd; x++ )
            {
                ges +=
                        Math.abs( (areaRow[ x ] & 0xFF) - (areaRow[ x - 1 ] & 0xFF) )
                                * (radiyByDoubleRadiyPlus1 - Math.abs( (x * 2) - posXOfWCPlus05Multi2Plus1 ));
            }
            gess += sum[ y ] = ges;
        }
        if ( addFirstAndLast )
        {

            for ( int y = 0; y < area.length; y++ )
            {
                byte[] areaRow = area[ y ];
                // The inverted border term is multiplied by the doubled height 2 * widthOfKernel,
                // which keeps it on the same scale as the doubled pair weights.
                int ges =
                        (510 - (areaRow[ 0 ] & 0xFF) - (areaRow[ areaRow.length - 1 ] & 0xFF)) * radiyByDoubleRadiyPlus1;
                gess += ges;
                sum[ y ] += ges;
            }

        }

        float[] result = null;
        // Here the test is a plain positive total, which for a long is the same as the 0.001 test
        // used elsewhere.
        if ( gess > 0 )
        {
            float ges2 = gess;
            result = new float[ area.length ];
            for ( int i = 0; i < sum.length; i++ )
            {
                // Dividing the int row score by the float total makes this a floating-point
                // division.
                result[ i ] = sum[ i ] / ges2;
            }
        }
        else
        {
            result = null;
            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                    gess + "<0: should not happen" );
        }
        return result;
    }

    /**
     * BLACK_SUM with a triangle kernel. Each entry in the window is weighted by widthOfKernel
     * minus its distance from posXOfWC, without the 0.5 offset, because single entries are
     * weighted and not pairs.
     */
    private static double[] triangleWeightedSum( double[][] area, int posXOfWC, int widthOfKernel ) {
        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );
        double radiyByDoubleRadiyPlus1 = (widthOfKernel);
        double posXOfWCPlus05 = posXOfWC;

        double[] result = new double[ area.length ];
        double ges = 0;
        for ( int y = 0; y < area.length; y++ )
        {
            double[] areaRow = area[ y ];
            double sum = 0;
            // Example: posXOfWC 5 and widthOfKernel 2 give x = 3..7 with weights 0, 1, 2, 1, 0.
            // The two window ends therefore never contribute.
            for ( int x = windowStart; x <= windowEnd; x++ )
            {
                sum += areaRow[ x ] * (radiyByDoubleRadiyPlus1 - Math.abs( x - posXOfWCPlus05 ));
            }
            ges += sum;
            result[ y ] = sum;
        }

        // A total of 0.001 or less, for example an all-zero window, returns null and logs at DEBUG
        // level.
        if ( ges > 0.001 )
        {
            for ( int i = 0; i < result.length; i++ )
            {
                result[ i ] /= ges;
            }
        }
        else
        {
            result = null;
            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                    ges + "<=0.001: should not happen" );
        }

        return result;
    }

    /**
     * Float twin of the double triangleWeightedSum, with the same weights and null result.
     */
    private static float[] triangleWeightedSum( float[][] area, int posXOfWC, int widthOfKernel ) {
        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );
        float radiyByDoubleRadiyPlus1 = (widthOfKernel);
        float posXOfWCPlus05 = posXOfWC;

        float[] result = new float[ area.length ];
        float ges = 0;
        for ( int y = 0; y < area.length; y++ )
        {
            float[] areaRow = area[ y ];
            float sum = 0;
            for ( int x = windowStart; x <= windowEnd; x++ )
            {
                sum += areaRow[ x ] * (radiyByDoubleRadiyPlus1 - Math.abs( x - posXOfWCPlus05 ));
            }
            ges += sum;
            result[ y ] = sum;
        }

        if ( ges > 0.001 )
        {
            for ( int i = 0; i < result.length; i++ )
            {
                result[ i ] /= ges;
            }
        }
        else
        {
            result = null;
            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                    ges + "<=0.001: should not happen" );
        }

        return result;
    }

    /**
     * Byte version of triangleWeightedSum. Rows are summed in int and the total in long, and the
     * float result is built only when the total is positive.
     */
    private static float[] triangleWeightedSum( byte[][] area, int posXOfWC, int widthOfKernel ) {
        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );
        int radiyByDoubleRadiyPlus1 = (widthOfKernel);
        int posXOfWCPlus05 = posXOfWC;
        int[] result = new int[ area.length ];
        long ges = 0;
        for ( int y = 0; y < area.length; y++ )
        {
            byte[] areaRow = area[ y ];
            int sum = 0;
            for ( int x = windowStart; x <= windowEnd; x++ )
            {
                // Each entry is inverted to 255 - v before weighting, so 0 weighs most. Example: a
                // 0 at posXOfWC with widthOfKernel 2 adds 255 * 2 = 510.
                sum += (255 - (areaRow[ x ] & 0xFF)) * (radiyByDoubleRadiyPlus1 - Math.abs( x - posXOfWCPlus05 ));
            }
            ges += sum;
            result[ y ] = sum;
        }

        float[] result2 = null;
        // The total is a long, so this means at least 1. An all-255 window returns null.
        if ( ges > 0.001 )
        {
            result2 = new float[ result.length ];
            float ges2 = ges;
            for ( int i = 0; i < result.length; i++ )
            {
                result2[ i ] = result[ i ] / ges2;
            }
        }
        else
        {
            result2 = null;
            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                    ges + "<=0.001: should not happen" );
        }

        return result2;
    }

    /**
     * The normalize flag is used only for COLOR_CHANGE, where it is passed on as addFirstAndLast
     * to include the row's border entries. BLACK_SUM ignores it. Any branch can return null when
     * its total is 0.001 or less.
     */
    public static double[] computeKernelVHist( double[][] area, int posXOfWC, int widthOfKernel, VHistType vHistType,
            WeightKernelType kernelType, boolean normalize ) {
        double[] result = null;
        switch ( vHistType )
        {
            case BLACK_SUM:
                switch ( kernelType )
                {
                    case TRIANGLE:
                        result = triangleWeightedSum( area, posXOfWC, widthOfKernel );
                        break;
                    case RECTANGLE:
                        // The flat BLACK_SUM kernel is computed inline. It uses the same clipped
                        // window as the other kernels, but every entry has weight 1.
                        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
                        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );
                        result = new double[ area.length ];
                        double ges = 0;
                        for ( int y = 0; y < area.length; y++ )
                        {
                            double[] areaRow = area[ y ];
                            double sum = 0;
                            for ( int x = windowStart; x <= windowEnd; x++ )
                            {
                                sum += areaRow[ x ];
                            }
                            ges += sum;
                            result[ y ] = sum;
                        }

                        // As in the helper methods, a total of 0.001 or less yields null rather
                        // than zeros.
                        if ( ges > 0.001 )
                        {
                            for ( int i = 0; i < result.length; i++ )
                            {
                                result[ i ] /= ges;
                            }
                        }
                        else
                        {
                            result = null;
                            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                                    ges + "<=0.001: should not happen" );
                        }
                        break;
                }
                break;
            case COLOR_CHANGE:
                // TRIANGLE goes through the native dispatcher, whereas RECTANGLE always runs the
                // Java rectangleContrast.
                switch ( kernelType )
                {
                    case TRIANGLE:
                        result = dispatchTriangleContrast( area, posXOfWC, widthOfKernel, normalize );
                        break;

                    case RECTANGLE:
                        result = rectangleContrast( area, posXOfWC, widthOfKernel, normalize );
                        break;
                }
                break;
        }

        return result;
    }

    /**
     * Float twin of the double computeKernelVHist, with the same routing and the same use of
     * normalize.
     */
    public static float[] computeKernelVHist( float[][] area, int posXOfWC, int widthOfKernel, VHistType vHistType,
            WeightKernelType kernelType, boolean normalize ) {
        float[] result = null;
        switch ( vHistType )
        {
            case BLACK_SUM:
                switch ( kernelType )
                {
                    case TRIANGLE:
                        result = triangleWeightedSum( area, posXOfWC, widthOfKernel );
                        break;
                    case RECTANGLE:
                        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
                        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );
                        result = new float[ area.length ];
                        float ges = 0;
                        for ( int y = 0; y < area.length; y++ )
                        {
                            float[] areaRow = area[ y ];
                            float sum = 0;
                            for ( int x = windowStart; x <= windowEnd; x++ )
                            {
                                // The compound assignment narrows the widened value back to float,
                                // so each addition is stored as a float.
                                sum += (double) areaRow[ x ];
                            }
                            ges += sum;
                            result[ y ] = sum;
                        }
                        if ( ges > 0.001 )
                        {
                            for ( int i = 0; i < result.length; i++ )
                            {
                                result[ i ] /= ges;
                            }
                        }
                        else
                        {
                            result = null;
                            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                                    ges + "<=0.001: should not happen" );
                        }
                        break;
                }
                break;
            case COLOR_CHANGE:
                switch ( kernelType )
                {
                    case TRIANGLE:
                        result = dispatchTriangleContrast( area, posXOfWC, widthOfKernel, normalize );
                        break;
                    case RECTANGLE:
                        result = rectangleContrast( area, posXOfWC, widthOfKernel, normalize );
                        break;

                }
                break;
        }
        return result;
    }

    /**
     * Byte variant of computeKernelVHist. Every branch stays in Java, and byte values are inverted
     * as 255 - v.
     */
    public static float[] computeKernelVHist( byte[][] area, int posXOfWC, int widthOfKernel, VHistType vHistType,
            WeightKernelType kernelType, boolean normalize ) {
        float[] result = null;
        switch ( vHistType )
        {
            case BLACK_SUM:
                switch ( kernelType )
                {
                    case TRIANGLE:
                        result = triangleWeightedSum( area, posXOfWC, widthOfKernel );
                        break;
                    case RECTANGLE:
                        int windowStart = Math.max( 0, posXOfWC - widthOfKernel );
                        int windowEnd = Math.min( area[ 0 ].length - 1, posXOfWC + widthOfKernel );

                        int[] result2 = new int[ area.length ];

                        long ges = 0;
                        for ( int y = 0; y < area.length; y++ )
                        {
                            byte[] areaRow = area[ y ];
                            // Starting at window size * 255 and subtracting each unsigned value
                            // gives the window's sum of (255 - v). Example: a window of 3 holding
                            // [255, 0, 128] gives 765 - 383 = 382.
                            int sum = (windowEnd - windowStart + 1) * 255;
                            for ( int x = windowStart; x <= windowEnd; x++ )
                            {
                                sum -= (areaRow[ x ] & 0xFF);
                            }
                            // Stores the row score and adds it to the long total in one
                            // expression.
                            ges += result2[ y ] = sum;
                        }
                        if ( ges > 0.001 )
                        {
                            result = new float[ result2.length ];
                            float ges2 = ges;

                            for ( int i = 0; i < result2.length; i++ )
                            {
                                result[ i ] = result2[ i ] / ges2;
                            }
                        }
                        else
                        {
                            result = null;
                            Logger2.forTag( VHistUtil.class.getName() ).log( Logger2.DEBUG,
                                    ges + "<=0.001: should not happen" );
                        }
                        break;
                }
                break;
            case COLOR_CHANGE:
                switch ( kernelType )
                {
                    case TRIANGLE:
                        // The byte path calls the Java triangle routine directly, since this class
                        // declares no native routine for byte input.
                        result = computeTriangleContrast( area, posXOfWC, widthOfKernel, normalize );
                        break;
                    case RECTANGLE:
                        result = rectangleContrast( area, posXOfWC, widthOfKernel, normalize );
                        break;
                }
                break;
        }

        return result;
    }
}
