/*
 * Checks that one filled block yields exactly one contour, whose area is its pixel count.
 */
package de.seltarel.imaging.algo;

import static org.junit.Assert.assertEquals;

import de.seltarel.imaging.types.ByteImage;

import java.util.ArrayList;

import org.junit.Test;

public class ContourTest {

    @Test
    public void areaCountsThePixelsOfABlock() {
        // a 3x2 block of 255 inside a zero border
        final ByteImage img = new ByteImage(1, 5, 4);
        for (int y = 1; y <= 2; y++)
            for (int x = 1; x <= 3; x++)
                img.planes[0][y][x] = (byte) 255;
        Contour.prepare(img);
        final ArrayList<Contour> contours = Contour.findContours(img);
        assertEquals(1, contours.size());
        // The block covers x 1..3 and y 1..2, which is 3 times 2, or 6 pixels. The zero border
        // keeps it off the image edge.
        assertEquals(6, contours.get(0).getArea());
    }
}
