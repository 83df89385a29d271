/*
 * Refiner with no parameters that returns the region list it was given, without change and without
 * using the image cache.
 */
package de.evdetix.citlab.roi_core.energyregionrecalc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionListRefiner;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

public class EnergyRegionRecalcDft extends ParamSetHandlerAbstract implements RegionListRefiner {

    private static final long serialVersionUID = 1L;

    private static final Logger2 logger = Logger2.forTag(EnergyRegionRecalcDft.class
            .getName());

    public EnergyRegionRecalcDft() {
        super();
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet prev) {
        return prev;
    }

    @Override
    public void init() {
    }

    /**
     * Returns the same list instance it receives, so any change a caller makes to the result also
     * changes the input list.
     */
    @Override
    public ArrayList<Region> process(ImageCache imgPort, ArrayList<Region> regions) {
        return regions;
    }
}
