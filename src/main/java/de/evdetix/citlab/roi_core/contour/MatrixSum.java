package de.evdetix.citlab.roi_core.contour;

import com.belmezo.misc.logging.Logger2;

public class MatrixSum {

    private static final Logger2 LOG = Logger2.forTag( MatrixSum.class.getName() );

    public MatrixSum() {

    }

    /**
     * Returns the sum of a matrix.
     *
     * @param matrix a short[][] matrix
     * @return the sum
     */
    public static int sum( short[][] matrix ) {

        // Summed in int: more than 65538 cells of 32767 exceed Integer.MAX_VALUE and wrap.
        int sum = 0;
        for( int i = 0; i < matrix.length; i++ ) {
            short[] store = matrix[i];
            for( int j = 0; j < store.length; j++ ) {
                sum += store[j];
            }
        }
        return sum;
    }

}
