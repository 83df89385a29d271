/*
 * Passes each region through untouched, ignoring the image; it declares no parameters of its own
 * and init has nothing to prepare.
 */
package de.evdetix.citlab.roi_core.postfinder;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.seltarel.imaging.types.HybridImage;
import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionRefiner;

/**
 * Dummy region refiner that returns the given region unchanged.
 */
public class PostFinderDft  extends ParamSetHandlerAbstract implements RegionRefiner{

    public PostFinderDft() {
    }

    @Override
    public Region process(HybridImage hi, Region region) {

        
        return region;
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet defPs) {
        return defPs;
    }

    @Override
    public void init() {

    }
    
}
