/*
 * Default line generator that ignores the polygons, exclusions, mode and scale factor of the edge
 * image. It returns one Roi covering the whole post-processed Canny image from the cache, at
 * rotation 0 and carrying that image's transform. It registers no parameters, and init has nothing
 * to set up.
 */
package de.evdetix.citlab.roi_core.lineprocessing;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.evdetix.citlab.roi_core.roi.RoiBase;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiGenerator;
import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.shape.PolygonShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Default line generator: returns the whole image as a single line region.
 */
public class LineGrowingDft extends ParamSetHandlerAbstract implements RoiGenerator {

    @Override
    public ParamSet getDefaultParamSet(ParamSet default_ps
    ) {
        paa.setParamSet(default_ps);
        return paa.getParamSet();
    }

    @Override
    public void init() {
    }

    @Override
    public ArrayList<Roi> process(ImageCache cache, double imageScale, String imageName, int mode, ArrayList<Polygon2DInt> polygons, List<Polygon2DInt> exclusionPolygons) {
        ArrayList<Roi> roi = new ArrayList<>();      
        final HybridImage imageCanny = cache.getImage(imageName + "_" + imageScale + "_Rot_Canny_postProcessed");
        RoiBase roiBase = new RoiBase(0, imageName, imageCanny.getTransform());
        // The points are replaced below; a missing cached image would fail earlier, at
        // getTransform.
        roiBase.setPoints(null);

        // The rectangle starts at the origin with the image's size, so an 800×600 image yields one
        // polygon spanning all of it.
        Rectangle2DInt rect = new Rectangle2DInt(0,0,imageCanny.getWidth(),imageCanny.getHeight());
        ArrayList<BoundingBox> points = new ArrayList<>();
        points.add(new PolygonShape(rect.getPolygon()));
        roiBase.setPoints(points);
        roi.add(roiBase);
        
        return roi;
    }

       
}
