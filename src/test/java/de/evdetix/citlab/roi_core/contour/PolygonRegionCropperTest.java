package de.evdetix.citlab.roi_core.contour;

import static org.junit.Assert.assertEquals;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

import org.junit.Test;

/** Cropping a part image (text database PartImage) out of a page. */
public class PolygonRegionCropperTest {

    @Test
    public void cropsWithMarginsAndTurnsByQuarters() {
        // 50x30 page, one dark pixel at (12, 8)
        ByteImage page = new ByteImage(50, 30);
        for (byte[] row : page.planes[0]) java.util.Arrays.fill(row, (byte) 255);
        page.planes[0][8][12] = 0;
        Rectangle2DInt box = new Rectangle2DInt(10, 5, 20, 10);

        ByteImage crop = PolygonRegionCropper.cropRotatedPolygon(page, box.getPolygon(), 0, 3, 2);
        assertEquals(20 + 2 * 3, crop.width);
        assertEquals(10 + 2 * 2, crop.height);
        assertEquals(0, crop.planes[0][8 - 5 + 2][12 - 10 + 3]);

        // a margin that leaves the page is cut at the border
        crop = PolygonRegionCropper.cropRotatedPolygon(page, box.getPolygon(), 0, 12, 0);
        assertEquals(10 + 12 + 20, crop.width);

        // a quarter turn swaps the sides
        crop = PolygonRegionCropper.cropRotatedPolygon(page, box.getPolygon(), Math.PI * .5, 0, 0);
        assertEquals(10, crop.width);
        assertEquals(20, crop.height);
    }

    @Test
    public void quarterTurnPadsEachSideEvenly() {
        ByteImage page = new ByteImage(50, 40);
        Rectangle2DInt box = new Rectangle2DInt(10, 10, 20, 10);
        // margin pads the turned x axis (page y), marginHeight the turned y axis (page x), both sides alike
        ByteImage crop = PolygonRegionCropper.cropRotatedPolygon(page, box.getPolygon(), Math.PI * .5, 3, 2);
        assertEquals(10 + 2 * 3, crop.width);
        assertEquals(20 + 2 * 2, crop.height);
    }
}
