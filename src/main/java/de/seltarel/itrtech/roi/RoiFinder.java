/*
 * Declares a finder of regions of interest in an image, which is configured through parameter
 * sets. Each result carries a polygon, a text and a score. The second variant also takes named
 * candidate polygons and an options object.
 */
package de.seltarel.itrtech.roi;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.List;

public interface RoiFinder extends IParamSetHandler {

    public static interface Candidate {
        String getName();
        Polygon2DInt getPolygon();
    }

    public static interface Roi {
        Polygon2DInt getPolygon();
        String getText();
        double getScore();
    }

    /**
     * Declares no members, so each implementation decides what its options object holds.
     */
    public static interface RoiOptions {        
    }

    List<Roi> findROIs(HybridImage img);

    List<Roi> findROIs(HybridImage img, List<Candidate> candidates, RoiOptions roiOptions);
}
