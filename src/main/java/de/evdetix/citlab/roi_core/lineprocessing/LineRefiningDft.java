/*
 * Pass-through refiner: process returns the given roi unchanged and ignores the cache, scale,
 * name, mode and exclusions, and no parameters are registered.
 */
package de.evdetix.citlab.roi_core.lineprocessing;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiTransformer;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

/**
 * Default line refiner: returns the given roi unchanged.
 */
public class LineRefiningDft extends ParamSetHandlerAbstract implements RoiTransformer {

    @Override
    public ParamSet getDefaultParamSet(ParamSet default_ps) {
        paa.setParamSet(default_ps);
        return paa.getParamSet();
    }

    @Override
    public void init() {
    }

    @Override
    public Roi process(ImageCache cache, Roi roi, double imageScale, String imageName, int mode, ArrayList<Polygon2DInt> exclusionPolygons) {
       
        // The same instance comes back, so later changes to it are seen by every holder of the
        // reference.
        return roi;
    }

       
}
