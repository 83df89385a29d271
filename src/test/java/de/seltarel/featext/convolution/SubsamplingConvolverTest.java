/*
 * Checks that the separable convolution modes of SubsamplingConvolver give the same subsampled
 * responses as direct convolution. One random image goes through a freshly built four-kernel
 * convolver once with OptMode.OFF and once per separable mode, and every output row is compared.
 */
package de.seltarel.featext.convolution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.seltarel.featext.FoldingSamplePoint2d;
import de.seltarel.featext.GaborKernel2d;
import de.seltarel.featext.interfaces.Kernel2dSetSubsamplingConvolver.OptMode;

import java.util.Random;

import org.junit.Test;

public class SubsamplingConvolverTest {

    /**
     * Each call builds its own convolver, so no state is shared between modes. The four Gabor
     * kernels differ only in the row index passed as the first setPhiMue argument.
     */
    private static double[][][] convolve(double[][] image, OptMode mode) {
        SubsamplingConvolver conv = new SubsamplingConvolver();
        conv.kernels = new FoldingSamplePoint2d[4];
        for (int row = 0; row < 4; row++) {
            GaborKernel2d gabor = new GaborKernel2d();
            gabor.setCutOffX(16);
            gabor.setCutOffY(16);
            gabor.setSigma(2.5);
            gabor.setNueStuff(-2.0, 1.0, 0);
            gabor.setPhiMue(row, 4, 0.0);
            gabor.init();
            assertTrue(gabor.isSeparable1d());
            conv.kernels[row] = new FoldingSamplePoint2d();
            conv.kernels[row].kernel = gabor;
        }
        // Sampling 20 rows every 2 from 0 (0..18) and 30 columns every 3 from 1 (1..28) gives the
        // 10 by 10 outputs asserted below.
        conv.stepX = 3;
        conv.offsetX = 1;
        conv.stepY = 2;
        conv.offsetY = 0;
        conv.mode = mode;
        return conv.convolve(image);
    }

    @Test
    public void separablePassesEqualTheDirectConvolution() {
        Random rnd = new Random(3);
        double[][] image = new double[20][30];
        for (double[] row : image) {
            for (int x = 0; x < row.length; x++) {
                row[x] = rnd.nextDouble();
            }
        }
        double[][][] direct = convolve(image, OptMode.OFF);
        assertEquals(4, direct.length);
        assertEquals(10, direct[0].length);
        assertEquals(10, direct[0][0].length);
        for (OptMode mode : new OptMode[] {OptMode.MODE1, OptMode.MODE2}) {
            double[][][] separable = convolve(image, mode);
            for (int k = 0; k < direct.length; k++) {
                for (int y = 0; y < direct[k].length; y++) {
                    // The message names the mode, kernel and row of a mismatch. The 1e-9 tolerance
                    // allows only rounding differences.
                    assertArrayEquals(mode + " " + k + "," + y, direct[k][y], separable[k][y], 1e-9);
                }
            }
        }
    }
}
