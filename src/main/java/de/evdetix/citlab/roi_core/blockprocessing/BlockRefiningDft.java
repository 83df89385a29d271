package de.evdetix.citlab.roi_core.blockprocessing;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiListFilter;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

/**
 * Pass-through list filter with no parameters; the image cache, scale, page number and cut lines
 * are ignored.
 */
public class BlockRefiningDft extends ParamSetHandlerAbstract implements RoiListFilter {

    /**
     * process the page
     *
     * @param ic the image cache
     * @param rois the regions of interest
     * @param scale the scaling factor to compute the original size
     * @param pageNumber the page number
     * @param polys the cut line polygons
     * @return an array list of refined regions of interest
     */
    @Override
    public ArrayList<Roi> process(ImageCache ic, ArrayList<Roi> rois, double scale,
            int pageNumber, ArrayList<Polygon2DInt> polys) {
        // The caller's list instance is returned, not a copy, so later changes to the result also
        // change the input.
        ArrayList<Roi> ret = rois;

        return ret;
    }

    @Override
    public void init() {
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet templateParams) {
        return templateParams;
    }
}
