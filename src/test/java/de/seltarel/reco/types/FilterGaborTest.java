/*
 * Checks the output shape of the Gabor filter bank on a 32 x 64 checkerboard of 4-pixel squares.
 * The result has one channel per frequency and orientation pair, sampled on a pixel grid. Raising
 * the rotation count and the horizontal step through the ParamSet and calling init again changes
 * the channel and column counts.
 */
package de.seltarel.reco.types;

import static org.junit.Assert.assertEquals;

import com.belmezo.misc.param.ParamSet;

import org.junit.Test;

public class FilterGaborTest {

    @Test
    public void gaborFilterGivesOneChannelPerKernel() {
        double[][] image = new double[32][64];
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                image[y][x] = ((x / 4 + y / 4) % 2 == 0) ? 1.0 : 0.0;
            }
        }
        FilterGabor filter = new FilterGabor();
        filter.init();
        // defaults: 2 frequencies x 4 orientations, sampled every 3rd pixel from offset 1
        double[][][] out = filter.filter(image);
        assertEquals(8, out.length);
        // Rows sampled at 1, 4, ..., 31 give 11; columns at 1, 4, ..., 61 give 21.
        assertEquals(11, out[0].length);
        assertEquals(21, out[0][0].length);

        ParamSet params = filter.getDefaultParamSet(new ParamSet());
        params.getParam("gabornumrot").setInt(6);
        params.getParam("gabordistx").setInt(4);
        filter.setParamSet(params);
        filter.init();
        out = filter.filter(image);
        assertEquals(12, out.length);
        assertEquals(11, out[0].length);
        // Twelve channels are 2 frequencies x 6 rotations; a column step of 4 samples 1, 5, ...,
        // 61, giving 16.
        assertEquals(16, out[0][0].length);
    }
}
