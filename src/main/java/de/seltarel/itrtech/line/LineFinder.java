/*
 * Declares a region finder that also splits an image into text lines, either inside a given Roi or
 * inside a polygon area together with horizontal non-ink polygons. Each line gives its polygon,
 * its text and its sub-regions.
 */
package de.seltarel.itrtech.line;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.roi.RoiFinder;
import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.List;

public interface LineFinder extends RoiFinder {

    List<Line2> findLines(HybridImage img, Roi roi);

    List<Line2> findLines(HybridImage img, Polygon2DInt area, List<Polygon2DInt> horizontalNonInks);

    public static interface Line2 {
        Polygon2DInt getPolygon();
        String getText();
        List<Region> getRegions();
    }

    public static interface Region {
        Polygon2DInt getPolygon();
    }
}
