package de.evdetix.citlab.roi_core.blockprocessing;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiSplitter;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

/**
 * Splitter that performs no split; every region comes back on its own.
 */
public class InitialBlockGrowingDft extends ParamSetHandlerAbstract implements RoiSplitter {

    /**
     * process the page
     *
     * @param ic the image cache
     * @param roi the region of interest
     * @param scale the scaling factor to compute the original size
     * @param pageNumber the page number
     * @param polys the cut line polygons
     * @return an array list of refined regions of interest
     */
    @Override
    public ArrayList<Roi> process(ImageCache ic, Roi roi, double scale,
            int pageNumber, ArrayList<Polygon2DInt> polys) {
        // A fresh one-element list is built each call, so the caller may extend it without
        // touching a shared list.
        ArrayList<Roi> ret = new ArrayList<Roi>();
        ret.add(roi);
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
