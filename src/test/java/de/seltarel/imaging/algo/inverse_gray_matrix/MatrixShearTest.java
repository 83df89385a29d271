package de.seltarel.imaging.algo.inverse_gray_matrix;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MatrixShearTest {

    @Test
    public void negativeSlopeShiftsTheTopRowByTheFullOffset() {
        // 3 rows of ones, slope -0.25: the top row moves 0.5, the bottom row stays
        final double[][] m = {{1, 1}, {1, 1}, {1, 1}};
        final double[][] out = MatrixShear.shearBySlope(m, -0.25, 0);
        assertArrayEquals(new double[] {0.5, 1, 0.5}, out[0], 1e-9);
        assertArrayEquals(new double[] {0.75, 1, 0.25}, out[1], 1e-9);
        assertArrayEquals(new double[] {1, 1, 0}, out[2], 1e-9);
    }
}
