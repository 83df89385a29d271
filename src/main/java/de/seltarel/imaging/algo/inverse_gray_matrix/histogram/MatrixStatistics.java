/*
 * Builds intensity histograms and simple extremes for 2-D double, float and byte matrices. A scan
 * can cover the whole matrix, a rectangular region, or only the cells where a parallel boolean
 * mask is true. Each factory clamps its scan window to the matrix bounds, walks rows by the first
 * index and columns by the second, bins each counted value, then divides every bin by the pixel
 * count to get a normalized histogram. Results come back in one of three mutable holder classes
 * with value-based equals, hashCode and toString. The whole-matrix double path delegates to the
 * region method, while the others each carry their own copy of the loop.
 */
package de.seltarel.imaging.algo.inverse_gray_matrix.histogram;

import com.belmezo.misc.types.Pair;

import de.seltarel.math.util.Clamp;
import de.seltarel.math.util.MatrixUtil;

import java.util.Arrays;

/**
 * this is a class that calculates histogram and certain simple values out of a given matrix
 */
public abstract class MatrixStatistics {

    /**
     * Scans the entire matrix by delegating to statsInRegion with origin 0,0 and the full reported
     * size, so bins must be at least 1 for any value to have an index to count into.
     */
    public static MatrixStatistics.DoubleStatistics statsWithBins(final double[][] matrix, final int bins ) {
        final Pair<Integer, Integer> size = MatrixUtil.dimensions( matrix );


        return MatrixStatistics.statsInRegion( matrix, bins, 0, 0, size.first, size.second );
    }


    /**
     * Counts each element of a float matrix into 256 bins after passing it through
     * Clamp.clampFloat with bound 1.
     */
    public static FloatStatistics floatStatistics( final float[][] source ) {
        final Pair<Integer, Integer> size = MatrixUtil.dimensions( source );


        // w and h repeat the width and height from the second dimensions call, so the window below
        // starts at 0,0 and extends by the full size.
        final int w = size.first;
        final int h = size.second;
        final int[] histogram = new int[ 256 ];
        // minCol starts at 0 but is updated with Math.max, so it ends as the largest value seen
        // (never below 0) and is stored into out.maxCol; maxCol mirrors this as the running
        // minimum starting at 1.
        float minCol = 0.0f;
        float maxCol = 1.0f;

        // make a big crop from the whole image
        final Pair<Integer, Integer> dim = MatrixUtil.dimensions( source );

        final int width = dim.first;
        final int height = dim.second;

        // make sure we are inside the image
        final int xx = Clamp.clampInt( 0, 0, width - 1 );
        final int yy = Clamp.clampInt( 0, 0, height - 1 );
        // Bounded below by xx + 1 so at least one column is scanned, and above by width so the
        // loop stays inside each row; h2 does the same for rows.
        final int w2 = Clamp.clampInt( xx + 1, w + xx, width );
        final int h2 = Clamp.clampInt( yy + 1, h + yy, height );


        for ( int y = yy; y < h2; y++ ) {
            final float[] sourceRow = source[ y ];
            for ( int x = xx; x < w2; x++ ) {
                // Math.round(255 * ip) picks the bin, e.g. 0.5f gives 127.5, which rounds to bin
                // 128.
                final float ip = Clamp.clampFloat( sourceRow[ x ], 1.00f );
                minCol = Math.max( minCol, ip );
                maxCol = Math.min( maxCol, ip );

                // save to histogram ( here we need int values for indices... )
                histogram[ Math.round(255 * ip) ]++;
            }
        }
        // The count is the window area rather than a tally of the histogram, so a full matrix of 4
        // rows by 3 columns gives 12.
        final int pixCount = (h2 - yy) *( w2 - xx);

        // normalize histogram


        final float[] nHist = new float[ 256 ];
        final float sCount = pixCount;
        // With zero pixels the division is skipped and every normalized bin stays 0; otherwise the
        // bins sum to about 1, e.g. 3 of 12 pixels in one bin gives 0.25.
        if ( sCount > 0.0f ) {
            for ( int i = 0; i < 256; i++ ) {
                final int hv = histogram[ i ];
                nHist[ i ] = hv / sCount;
            }
        }


        final FloatStatistics out = new FloatStatistics();
        out.hist = histogram;
        out.rhist = nHist;
        // The local names are crossed here: the running maximum goes to maxCol and the running
        // minimum goes to minCol.
        out.maxCol = minCol;
        out.minCol = maxCol;
        out.pixCount = pixCount;



        return out;
    }

    /**
     * Byte variant of the whole-matrix scan; each byte is read unsigned, so bins 0 to 255 match
     * the raw values one to one and no rounding is involved.
     */
    public static ByteStatistics byteStatistics( final byte[][] source ) {
        final Pair<Integer, Integer> size = MatrixUtil.dimensions( source );


        final int w = size.first;
        final int h = size.second;
        final int[] histogram = new int[ 256 ];
        // As in the float variant, minCol accumulates the maximum starting from 0 and maxCol the
        // minimum starting from 255, and they are swapped when stored.
        int minCol = 0;
        int maxCol = 255;

        // make a big crop from the whole image
        final Pair<Integer, Integer> dim = MatrixUtil.dimensions( source );

        final int width = dim.first;
        final int height = dim.second;

        // make sure we are inside the image
        final int xx = Clamp.clampInt( 0, 0, width - 1 );
        final int yy = Clamp.clampInt( 0, 0, height - 1 );
        final int w2 = Clamp.clampInt( xx + 1, w + xx, width );
        final int h2 = Clamp.clampInt( yy + 1, h + yy, height );

        for (int y = yy; y < h2; ++y) {
            byte[] sourceRow = source[y];
            for (int x = xx; x < w2; ++x) {
                // Masking with 255 turns the signed byte into 0..255, e.g. (byte) -56 becomes 200,
                // so it can index the histogram directly.
                final int ip = sourceRow[x] & 255;
                minCol = Math.max(minCol, ip);
                maxCol = Math.min(maxCol, ip);
                histogram[ip]++;
            }
        }
        final int pixCount = (h2 - yy) *( w2 - xx);

        // normalize histogram


        final float[] nHist = new float[ 256 ];
        final float sCount = pixCount;
        if ( sCount > 0.0f ) {
            for ( int i = 0; i < 256; i++ ) {
                final int hv = histogram[ i ];
                nHist[ i ] = hv / sCount;
            }
        }


        final ByteStatistics out = new ByteStatistics();
        out.hist = histogram;
        out.rhist = nHist;
        // The int extremes are narrowed to byte, so 200 is stored as -56; readers must mask with
        // 0xff to get it back, as toString does.
        out.maxCol = (byte) minCol;
        out.minCol = (byte) maxCol;
        out.pixCount = pixCount;



        return out;
    }

    /**
     * Scans a rectangle whose origin (start_w, start_h) and size (roi_w, roi_h) are clamped to the
     * matrix, and counts each value into one of bins equal-width bins after clamping it between 0
     * and 1.
     */
    public static DoubleStatistics statsInRegion( final double[][] matrix, final int bins, final int start_w, final int start_h, final int roi_w, final int roi_h) {
        // init basic histogram
        final int[] hist = new int[ bins ];
        double minCol = 0.0d;
        double maxCol = 1.0d;

        // scale maps 0..1 onto bin indices 0..bins-1, so 1.0 lands in the last bin; with 1000
        // bins, 0.5 becomes round(499.5) = 500.
        final double scale = bins - 1.0d;


        // make a big crop from the whole image
        final Pair<Integer, Integer> dim = MatrixUtil.dimensions( matrix );

        final int width = dim.first;
        final int height = dim.second;

        // make sure we are inside the image
        final int xx = Clamp.clampInt( 0, start_w, width - 1 );
        final int yy = Clamp.clampInt( 0, start_h, height - 1 );
        final int w2 = Clamp.clampInt( xx + 1, xx + roi_w, width );
        final int h2 = Clamp.clampInt( yy + 1, yy + roi_h, height );


        for ( int y = yy; y < h2; y++ ) {
            final double[] sourceRow = matrix[ y ];
            for ( int x = xx; x < w2; x++ ) {
                // Clamping keeps out-of-range values in the first or last bin, so hIndex always
                // stays within hist.
                final double ip = Clamp.clampDouble( 0, sourceRow[ x ], 1.0d );
                minCol = Math.max( minCol, ip );
                maxCol = Math.min( maxCol, ip );

                // calculate current histogram index
                final int hIndex = (int) Math.round( ip * scale );

                // save to histogram ( here we need int values for indices... )

                hist[ hIndex ]++;
            }
        }
        // This window area also equals the total of hist, because the loop counts every cell in
        // the window exactly once.
        final int pixCount = (h2 - yy) *( w2 - xx);

        // normalize histogram


        final double[] nHist = new double[ hist.length ];
        final double sCount = pixCount;
        if ( sCount > 0.0d ) {
            for ( int i = 0; i < bins; i++ ) {
                final int hv = hist[ i ];
                nHist[ i ] = hv / sCount;
            }
        }


        final DoubleStatistics out = new DoubleStatistics();
        out.hist = hist;
        out.rhist = nHist;
        out.maxCol = minCol;
        out.minCol = maxCol;
        out.pixCount = pixCount;



        return out;
    }

    /**
     * Works like the whole-matrix double scan, but uses 256 fixed bins and counts only cells whose
     * mask entry is true; mask needs at least as many rows and columns as the matrix.
     */
    public static DoubleStatistics maskedDoubleStatistics( final double[][] matrix, final boolean[][] mask) {
        final Pair<Integer, Integer> size = MatrixUtil.dimensions( matrix );


        final int w = size.first;
        final int h = size.second;
        final int[] histogram = new int[ 256 ];
        double minCol = 0.0d;
        double maxCol = 1.0d;

        Arrays.fill( histogram, 0 );


        // make a big crop from the whole image
        final Pair<Integer, Integer> dim = MatrixUtil.dimensions( matrix );

        final int width = dim.first;
        final int height = dim.second;

        // make sure we are inside the image
        final int xx = Clamp.clampInt( 0, 0, width - 1 );
        final int yy = Clamp.clampInt( 0, 0, height - 1 );
        final int w2 = Clamp.clampInt( xx + 1, w + xx, width );
        final int h2 = Clamp.clampInt( yy + 1, h + yy, height );


        for ( int y = yy; y < h2; y++ ) {
            final double[] sourceRow = matrix[ y ];
            final boolean[] maskRow = mask[ y ];
            for ( int x = xx; x < w2; x++ ) {
                // Masked-out cells are skipped before clamping, so they affect neither the
                // extremes nor the histogram.
                if ( !maskRow[ x ] )
                    continue;

                final double ip = Clamp.clampDouble( 0, sourceRow[ x ], 1.0d );
                minCol = Math.max( minCol, ip );
                maxCol = Math.min( maxCol, ip );

                // save to histogram ( here we need int values for indices... )
                histogram[ (int) Math.round(ip * 255 )]++;
            }
        }
        // pixCount is the histogram total, i.e. the number of true mask cells visited, not the
        // window area; with every mask entry false it is 0 and rhist stays all zeros.
        int pixCount = 0;
        for ( int aHistogram : histogram ) {
            pixCount += aHistogram;
        }

        // normalize histogram


        final double[] nHist = new double[ 256 ];
        final double sCount = pixCount;
        if ( sCount > 0.0d ) {
            for ( int i = 0; i < 256; i++ ) {
                final int hv = histogram[ i ];
                nHist[ i ] = hv / sCount;
            }
        }


        final DoubleStatistics out = new DoubleStatistics();
        out.hist = histogram;
        out.rhist = nHist;
        out.maxCol = minCol;
        out.minCol = maxCol;
        out.pixCount = pixCount;



        return out;
    }

    /**
     * Float counterpart of the masked scan, with 256 bins, Math.round(255 * ip) per counted value
     * and the count taken from the histogram.
     */
    public static FloatStatistics maskedFloatStatistics( final float[][] source, final boolean[][] mask) {
        final Pair<Integer, Integer> size = MatrixUtil.dimensions( source );


        final int w = size.first;
        final int h = size.second;
        final int[] histogram = new int[ 256 ];

        Arrays.fill( histogram, 0 );

        float minCol = 0.0f;
        float maxCol = 1.0f;

        // make a big crop from the whole image
        final Pair<Integer, Integer> dim = MatrixUtil.dimensions( source );

        final int width = dim.first;
        final int height = dim.second;

        // make sure we are inside the image
        final int xx = Clamp.clampInt( 0, 0, width - 1 );
        final int yy = Clamp.clampInt( 0, 0, height - 1 );
        final int w2 = Clamp.clampInt( xx + 1, w + xx, width );
        final int h2 = Clamp.clampInt( yy + 1, h + yy, height );


        for ( int y = yy; y < h2; y++ ) {
            final float[] sourceRow = source[ y ];
            final boolean[] maskRow = mask[ y ];
            for ( int x = xx; x < w2; x++ ) {
                if ( !maskRow[ x ] )
                    continue;

                // Same clamp and binning as floatStatistics, applied only to cells the mask
                // selects.
                final float ip = Clamp.clampFloat( sourceRow[ x ], 1.00f );
                minCol = Math.max( minCol, ip );
                maxCol = Math.min( maxCol, ip );

                // save to histogram ( here we need int values for indices... )
                histogram[ Math.round(255 * ip) ]++;
            }
        }
        int pixCount = 0;
        for ( int aHistogram : histogram ) {
            pixCount += aHistogram;
        }

        // normalize histogram


        final float[] nHist = new float[ 256 ];
        final float sCount = pixCount;
        if ( sCount > 0.0f ) {
            for ( int i = 0; i < 256; i++ ) {
                final int hv = histogram[ i ];
                nHist[ i ] = hv / sCount;
            }
        }


        final FloatStatistics out = new FloatStatistics();
        out.hist = histogram;
        out.rhist = nHist;
        out.maxCol = minCol;
        out.minCol = maxCol;
        out.pixCount = pixCount;

        return out;
    }

    /**
     * Byte counterpart of the masked scan; values are read unsigned as in byteStatistics, and the
     * extremes are narrowed to byte and stored crossed in the same way.
     */
    public static ByteStatistics maskedByteStatistics( final byte[][] source, final boolean[][] mask ) {
        final Pair<Integer, Integer> size = MatrixUtil.dimensions( source );


        final int w = size.first;
        final int h = size.second;
        final int[] histogram = new int[ 256 ];
        int minCol = 0;
        int maxCol = 255;

        // make a big crop from the whole image
        final Pair<Integer, Integer> dim = MatrixUtil.dimensions( source );

        final int width = dim.first;
        final int height = dim.second;

        // make sure we are inside the image
        final int xx = Clamp.clampInt( 0, 0, width - 1 );
        final int yy = Clamp.clampInt( 0, 0, height - 1 );
        final int w2 = Clamp.clampInt( xx + 1, w + xx, width );
        final int h2 = Clamp.clampInt( yy + 1, h + yy, height );


        for ( int y = yy; y < h2; y++ ) {
            final byte[] sourceRow = source[ y ];
            final boolean[] maskRow = mask[ y ];
            for ( int x = xx; x < w2; x++ ) {
                if ( !maskRow[ x ] )
                    continue;

                final int ip = sourceRow[ x ] & 0xff;
                minCol = Math.max( minCol, ip );
                maxCol = Math.min( maxCol, ip );
                // save to histogram ( here we need int values for indices... )
                histogram[ ip ]++;
            }
        }

        // Equals the number of mask-selected cells, e.g. 5 true entries give 5 even if they all
        // fall in one bin.
        int pixCount = 0;
        for ( int aHistogram : histogram ) {
            pixCount += aHistogram;
        }

        // normalize histogram


        final float[] nHist = new float[ 256 ];
        final float sCount = pixCount;
        if ( sCount > 0.0f ) {
            for ( int i = 0; i < 256; i++ ) {
                final int hv = histogram[ i ];
                nHist[ i ] = hv / sCount;
            }
        }


        final ByteStatistics out = new ByteStatistics();
        out.hist = histogram;
        out.rhist = nHist;
        out.maxCol = (byte) minCol;
        out.minCol = (byte) maxCol;
        out.pixCount = pixCount;

        return out;
    }

    /**
     * Result holder for the double scans. The factories set all five public fields directly, so
     * the null and -1 defaults appear only on instances built elsewhere, and hist and rhist are
     * the very arrays built in the factory.
     */
    public final static class DoubleStatistics {
        // this is the basic color histogram
        public int[] hist = null;

        // this is the normalized version of the histogram
        public double[] rhist = null;

        // this is the lowest color value present in the current overview
        public double minCol = -1.0d;

        // this is the highest color value present in the current overview
        public double maxCol = -1.0d;

        // this is the total count of pixels which has been processed for this analysis
        public int pixCount = -1;


        /**
         * Compares field by field; doubleToLongBits makes NaN equal to NaN and tells 0.0 from
         * -0.0, which matches how hashCode treats the same fields.
         */
        @Override
        public final boolean equals( final Object obj ) {
            boolean out = false;
            if ( obj != null && this.getClass() == obj.getClass() ) {
                final DoubleStatistics test = (DoubleStatistics) obj;
                final boolean basic = Arrays.equals( this.hist, test.hist ) &&
                        Arrays.equals( this.rhist, test.rhist ) &&
                        (Double.doubleToLongBits( this.minCol ) == Double.doubleToLongBits( test.minCol ) ) &&
                        (Double.doubleToLongBits( this.maxCol ) == Double.doubleToLongBits( test.maxCol ) ) &&
                        (this.pixCount == test.pixCount);
                out = basic;
            }
            return out;
        }

        @Override
        public final int hashCode() {
            // Combines each field with multiplier 59; the shift folds each double's 64-bit pattern
            // into 32 bits by XOR-ing its high half into its low half.
            int hash = 7;
            hash = 59 * hash + Arrays.hashCode( this.hist );
            hash = 59 * hash + Arrays.hashCode( this.rhist );
            hash = 59 * hash + (int) (Double.doubleToLongBits( this.minCol ) ^ Double.doubleToLongBits( this.minCol ) >>> 32);
            hash = 59 * hash + (int) (Double.doubleToLongBits( this.maxCol ) ^ Double.doubleToLongBits( this.maxCol ) >>> 32);
            hash = 59 * hash + this.pixCount;
            return hash;
        }

        @Override
        public final String toString() {
            // Writes one labelled line per field and prints the arrays in full, so a 1000-bin
            // histogram gives long output.
            final StringBuilder sb = new StringBuilder();
            sb.append( "ImageMatrixStatistics:\n" );
            sb.append( "hist: " ).append( Arrays.toString( this.hist ) ).append( "\n" );
            sb.append( "rhist: " ).append( Arrays.toString( this.rhist ) ).append( "\n" );
            sb.append( "minCol: " ).append( this.minCol ).append( "\n" );
            sb.append( "maxCol: " ).append( this.maxCol ).append( "\n" );
            sb.append( "pixCount: " ).append( this.pixCount ).append( "\n" );
            return sb.toString();

        }
    }

    /**
     * Float twin of DoubleStatistics; when built by floatStatistics or maskedFloatStatistics, hist
     * and rhist hold 256 entries.
     */
    public final static class FloatStatistics {
        // this is the basic 256 color histogram
        public int[] hist = null;

        // this is the normalized version of the histogram
        public float[] rhist = null;

        // this is the lowest color value present in the current overview
        public float minCol = -1.0f;

        // this is the highest color value present in the current overview
        public float maxCol = -1.0f;

        // this is the total count of pixels which has been processed for this analysis
        public int pixCount = -1;


        @Override
        public final boolean equals( final Object obj ) {
            boolean out = false;
            if ( obj != null && this.getClass() == obj.getClass() ) {
                // floatToIntBits gives the same NaN and signed-zero behaviour as the double
                // holder.
                final FloatStatistics test = (FloatStatistics) obj;
                final boolean basic = Arrays.equals( this.hist, test.hist ) &&
                        Arrays.equals( this.rhist, test.rhist ) &&
                        (Float.floatToIntBits( this.minCol ) == Float.floatToIntBits( test.minCol ) ) &&
                        (Float.floatToIntBits( this.maxCol ) == Float.floatToIntBits( test.maxCol ) ) &&
                        (this.pixCount == test.pixCount);
                out = basic;
            }
            return out;
        }

        @Override
        public final int hashCode() {
            int hash = 7;
            hash = 23 * hash + Arrays.hashCode( this.hist );
            hash = 23 * hash + Arrays.hashCode( this.rhist );
            // Float bit patterns already fit in an int, so they are added directly with multiplier
            // 23.
            hash = 23 * hash + Float.floatToIntBits( this.minCol );
            hash = 23 * hash + Float.floatToIntBits( this.maxCol );
            hash = 23 * hash + this.pixCount;
            return hash;
        }

        @Override
        public final String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append( "ImageMatrixStatistics:\n" );
            sb.append( "hist: " ).append( Arrays.toString( this.hist ) ).append( "\n" );
            sb.append( "rhist: " ).append( Arrays.toString( this.rhist ) ).append( "\n" );
            sb.append( "minCol: " ).append( this.minCol ).append( "\n" );
            sb.append( "maxCol: " ).append( this.maxCol ).append( "\n" );
            sb.append( "pixCount: " ).append( this.pixCount ).append( "\n" );
            return sb.toString();

        }
    }

    /**
     * Holder for the byte scans; minCol and maxCol are signed byte fields whose unsigned value
     * comes from & 0xff, e.g. a stored -1 means 255.
     */
    public final static class ByteStatistics {
        // this is the basic 256 color histogram
        public int[] hist = null;

        // this is the normalized version of the histogram
        public float[] rhist = null;

        // this is the lowest color value present in the current overview
        public byte minCol = 0;

        // this is the highest color value present in the current overview
        public byte maxCol = (byte) 0xff;

        // this is the total count of pixels which has been processed for this analysis
        public int pixCount = -1;


        @Override
        public final boolean equals( final Object obj ) {
            boolean out = false;
            // Checks identity first, then the cheap scalar fields before the arrays, so a mismatch
            // can exit before any array comparison.
            if ( this == obj ) {
                out = true;
            } else if ( obj != null && this.getClass() == obj.getClass() ) {
                final MatrixStatistics.ByteStatistics test = (MatrixStatistics.ByteStatistics) obj;
                final boolean basic = (this.minCol == test.minCol ) &&
                        (this.maxCol == test.maxCol ) &&
                        (this.pixCount == test.pixCount) && Arrays.equals( this.hist, test.hist ) &&
                        Arrays.equals( this.rhist, test.rhist );
                out = basic;
            }
            return out;
        }

        @Override
        public final int hashCode() {
            int hash = 3;
            hash = 31 * hash + Arrays.hashCode( this.hist );
            hash = 31 * hash + Arrays.hashCode( this.rhist );
            // The bytes widen as signed values, so 255 contributes -1 here; equal objects still
            // hash alike.
            hash = 31 * hash + this.minCol;
            hash = 31 * hash + this.maxCol;
            hash = 31 * hash + this.pixCount;
            return hash;
        }

        @Override
        public final String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append( "ImageMatrixStatistics:\n" );
            sb.append( "hist: " ).append( Arrays.toString( this.hist ) ).append( "\n" );
            sb.append( "rhist: " ).append( Arrays.toString( this.rhist ) ).append( "\n" );
            // Masking restores the 0..255 reading of the narrowed byte extremes.
            sb.append( "minCol: " ).append( this.minCol & 0xff ).append( "\n" );
            sb.append( "maxCol: " ).append( this.maxCol & 0xff ).append( "\n" );
            sb.append( "pixCount: " ).append( this.pixCount ).append( "\n" );
            return sb.toString();

        }
    }
}
