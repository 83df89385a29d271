/*
 * Checks that HybridImage keeps ink values as given and exposes their complement, 1 - v, as gray
 * levels, for both float and double sources.
 */
package de.seltarel.imaging.types;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class HybridImageTest {

    @Test
    public void tileAndRowsOfFloatsAndDoublesAreTheComplement() {
        // ink 0.25 and 1 give the levels 0.75 and 0, whichever matrix the image holds
        final HybridImage floats = HybridImage.fromFloats(new float[][] {{0.25f, 1f}});
        // 0.25 and 1 read back as levels 0.75 and 0, while the float matrix itself comes back
        // exactly.
        assertArrayEquals(new double[] {0.75, 0}, floats.getTileData().planes[0][0], 1e-6);
        assertArrayEquals(new float[] {0.25f, 1f}, floats.getFloatData()[0], 0);

        final HybridImage doubles = HybridImage.fromDoubles(new double[][] {{0.25, 1}});
        assertArrayEquals(new float[] {0.75f, 0}, doubles.getRowData().pixels[0][0], 1e-6f);
        assertArrayEquals(new double[] {0.25, 1}, doubles.getDoubleData()[0], 0);
    }
}
