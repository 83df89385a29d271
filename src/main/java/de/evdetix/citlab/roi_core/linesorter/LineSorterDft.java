/*
 * Orders a block's line regions in place from top to bottom by the upper edge of each polygon's
 * bounding box; the angle is only logged, and there are no parameters or setup.
 */
package de.evdetix.citlab.roi_core.linesorter;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.RoiAdjuster;

import java.util.ArrayList;
import java.util.Collections;

public class LineSorterDft extends ParamSetHandlerAbstract implements RoiAdjuster {

    private static final long serialVersionUID = 1L;

    private static final Logger2 logger = Logger2.forTag(LineSorterDft.class.getName());

    
    @Override
    public void process(ArrayList<BoundingBox> regions, double angle){
        logger.log(Logger2.TRACE, "TextBlock angle of: "+ angle);
        
        // sort lines top to bottom by the upper edge of their bounding boxes
        Collections.sort(regions, (BoundingBox lhs, BoundingBox rhs) -> {
            Rectangle2DInt lhsBB = lhs.getPolygon().getBounds();
            Rectangle2DInt rhsBB = rhs.getPolygon().getBounds();
            // Collections.sort is stable, so lines with the same top y keep their incoming order;
            // bounds are recomputed for every comparison.
            return  Integer.compare(lhsBB.y, rhsBB.y);
        });
       
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet defPs) {
        return defPs;
    }

    @Override
    public void init() {
    }
    
}
