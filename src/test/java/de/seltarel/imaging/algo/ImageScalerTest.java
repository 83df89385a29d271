/*
 * Tests bilinear scaling through ImageScaler.scaleWithFilter, above all that the outermost rows
 * and columns keep their source values. It also checks that KernelFactory falls back to a
 * TableKernel when the table is no row-by-column product.
 */
package de.seltarel.imaging.algo;

import static org.junit.Assert.assertEquals;

import de.seltarel.imaging.algo.kernel.KernelFactory;
import de.seltarel.imaging.types.ByteImage;

import org.junit.Test;

public class ImageScalerTest {

    /** flags 2 select the bilinear scaling */
    private static ByteImage bilinear(ByteImage src, int w, int h) {
        return ImageScaler.scaleWithFilter(src, w, h, 2);
    }

    @Test
    public void bilinearKeepsTheLastColumnAndRow() {
        // 4x3, every column constant (0, 40, 80, 120): only the height changes
        final ByteImage cols = new ByteImage(1, 4, 3);
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 4; x++)
                cols.planes[0][y][x] = (byte) (40 * x);
        // Only the height changes on column-constant data, so every pixel must stay 40 * x, the
        // last row included.
        final ByteImage taller = bilinear(cols, 4, 6);
        for (int y = 0; y < 6; y++)
            for (int x = 0; x < 4; x++)
                assertEquals(40 * x, taller.getPixel(x, y));

        // 3x4, every row constant (0, 40, 80, 120): only the width changes
        final ByteImage rows = new ByteImage(1, 3, 4);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 3; x++)
                rows.planes[0][y][x] = (byte) (40 * y);
        final ByteImage wider = bilinear(rows, 6, 4);
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 6; x++)
                assertEquals(40 * y, wider.getPixel(x, y));
    }

    @Test
    public void bilinearScalesAOnePixelWideColumn() {
        final ByteImage src = new ByteImage(1, 1, 3);
        for (int y = 0; y < 3; y++)
            src.planes[0][y][0] = (byte) (100 * y);
        final ByteImage r = bilinear(src, 1, 5);
        // Rows 0, 100 and 200 stretched to 5 rows must read 0, 50, 100, 150 and 200. So output row
        // y matches source row y * 2 / 4, and both end rows stay exact.
        for (int y = 0; y < 5; y++)
            assertEquals(50 * y, r.getPixel(0, y));
    }

    @Test
    public void kernelFactoryChecksEveryRow() {
        // the first three rows are multiples of the first; the fourth is not, so no row/column product
        final int[][] table = {{1, 1, 1, 1, 1}, {1, 1, 1, 1, 1}, {2, 2, 2, 2, 2}, {0, 0, 9, 0, 0}, {1, 1, 1, 1, 1}};
        // The kernel kind is compared only by its simple class name.
        assertEquals("TableKernel", KernelFactory.createKernel(2, table).getClass().getSimpleName());
    }
}
