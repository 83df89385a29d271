/*
 * Tests GrayMatrixScaler's sizing rule: a size n becomes (n - 1) * factor + 1. It also checks that
 * AbstractTransform.apply returns the matrix produced by transform.
 */
package de.seltarel.imaging.algo.inverse_gray_matrix;

import static org.junit.Assert.assertEquals;

import de.seltarel.transform.base.AbstractTransform;
import de.seltarel.transform.base.MatrixHolder;
import de.seltarel.transform.base.TransformedMatrix;

import org.junit.Test;

public class GrayMatrixScalerTest {

    @Test
    public void scaleChangesTheSizeNotTheValues() {
        // sizes are zero based: 3 columns at factor 2 give (3 - 1) * 2 + 1 = 5
        final double[][] m = {{0, 0.5, 1}, {1, 0.5, 0}};
        // Two rows become (2 - 1) * 2 + 1 = 3. The corners keep 0 and 1, and the centre keeps the
        // middle column's 0.5.
        final double[][] up = GrayMatrixScaler.scale(m, 2.0);
        assertEquals(3, up.length);
        assertEquals(5, up[0].length);
        assertEquals(0, up[0][0], 1e-9);
        assertEquals(1, up[0][4], 1e-9);
        assertEquals(0.5, up[1][2], 1e-9);

        // Halving goes back to the source size: (3 - 1) * 0.5 + 1 = 2 rows and (5 - 1) * 0.5 + 1 =
        // 3 columns.
        final double[][] down = GrayMatrixScaler.scale(up, 0.5);
        assertEquals(2, down.length);
        assertEquals(3, down[0].length);
    }

    @Test
    public void weightedScaleToOneRowKeepsTheValues() {
        // 3 rows at factor 0.2 give round(2 * 0.2) + 1 = 1 row; a constant matrix stays constant
        final double[][] one = GrayMatrixScaler.scaleHeight(new double[][] {{0.3, 0.3}, {0.3, 0.3}, {0.3, 0.3}}, 0.2, false);
        assertEquals(1, one.length);
        assertEquals(0.3, one[0][0], 1e-9);
        assertEquals(0.3, one[0][1], 1e-9);
    }

    @Test
    public void applyReturnsTheMatrixOfTheReturnedHolder() {
        // Only transform is overridden, so the 0.5 read from apply can only come from the holder
        // that transform returns.
        final AbstractTransform half = new AbstractTransform() {
            @Override
            public MatrixHolder transform(final MatrixHolder in) {
                final TransformedMatrix out = new TransformedMatrix();
                out.setMatrix(new double[][] {{in.getMatrix()[0][0] / 2}});
                return out;
            }
        };
        assertEquals(0.5, half.apply(new double[][] {{1}})[0][0], 1e-9);
    }
}
