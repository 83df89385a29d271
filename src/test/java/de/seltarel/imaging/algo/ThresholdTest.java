/*
 * Tests global Otsu thresholding on a two-level image, and the adaptive thresholder on dark
 * strokes over a left-to-right gradient. A single global cut cannot separate those strokes, since
 * right-hand strokes reach 180, above the left background of 150. The expected binary image is
 * recomputed from the formula that drew it.
 */
package de.seltarel.imaging.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.seltarel.imaging.types.ByteImage;

import org.junit.Test;

public class ThresholdTest {

    @Test
    public void otsuThresholdSeparatesTwoLevels() {
        // a 12x10 image: 40 on the first 4 columns, 200 elsewhere
        final ByteImage img = new ByteImage(1, 12, 10);
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 12; x++)
                img.planes[0][y][x] = (byte) (x < 4 ? 40 : 200);

        final int t = OtsuThreshold.computeOtsuThreshold(img);
        // Any cut above 40 and up to 200 separates the two levels. The loop then expects 40 to
        // become 0 and 200 to become 255.
        assertTrue("threshold " + t, t > 40 && t <= 200);
        Threshold.threshold(img, t);
        for (int y = 0; y < 10; y++)
            for (int x = 0; x < 12; x++)
                assertEquals(x < 4 ? 0 : 255, img.getPixel(x, y));

        try {
            OtsuThreshold.computeOtsuThreshold(new ByteImage(1, 0, 0));
            org.junit.Assert.fail("an empty image has no threshold");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * Background rising from 150 (left) to 230 (right), a dark vertical and a dark horizontal
     * stroke 50 below it.
     */
    private static ByteImage strokes(int w, int h) {
        final ByteImage img = new ByteImage(1, w, h);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                // Integer division gives 150 at x = 0 and 230 at x = w - 1. For w = 20, x = 10
                // gives 150 + 800 / 19 = 192.
                final int bg = 150 + 80 * x / (w - 1);
                // Both strokes are two pixels wide. In 20x20 they are columns 6-7 over rows 3..16,
                // and rows 10-11 over x 11..16.
                final boolean stroke = (x == w / 3 || x == w / 3 + 1) && y > 2 && y < h - 3
                        || (y == h / 2 || y == h / 2 + 1) && x > w / 2 && x < w - 3;
                img.planes[0][y][x] = (byte) (stroke ? bg - 50 : bg);
            }
        return img;
    }

    @Test
    public void adaptiveThresholdKeepsStrokesOnAGradient() {
        // 20x20 sums each window directly, 60x40 uses running sums: both give the same picture
        for (int[] size : new int[][] {{20, 20}, {60, 40}}) {
            final int w = size[0], h = size[1];
            final ByteImage src = strokes(w, h);
            final ByteImage bin = new AdaptiveThresholder().binarize(src);
            assertEquals(w, bin.width);
            assertEquals(h, bin.height);
            int wrong = 0;
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    // Only stroke pixels fall below the recomputed background, so dark is true
                    // exactly on the strokes.
                    final boolean dark = src.getPixel(x, y) < 150 + 80 * x / (w - 1);
                    final int v = bin.getPixel(x, y);
                    assertTrue(v == 0 || v == 255);
                    if ((v == 0) != dark)
                        wrong++;
                }
            assertEquals("misclassified pixels in " + w + "x" + h, 0, wrong);
        }
    }
}
