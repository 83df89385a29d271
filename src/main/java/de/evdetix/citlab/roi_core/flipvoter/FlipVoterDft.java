/*
 * Passes regions through unchanged: process returns the very list it was given and ignores the
 * page and the orientation, init does nothing, and no parameters are added to the parameter set.
 */
package de.evdetix.citlab.roi_core.flipvoter;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiFilter;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

public class FlipVoterDft extends ParamSetHandlerAbstract implements RoiFilter {

    private static final long serialVersionUID = 1L;
    private final static Logger2 log = Logger2.forTag(FlipVoterDft.class.getName());

    /**
     * Returns the caller's list itself, so any change made to the result also shows up in the
     * input list.
     */
    @Override

    public ArrayList<Roi> process(ImageCache page, ArrayList<Roi> input, double orientation) {
        return input;
    }

    @Override
    public void init() {
    }

    @Override
    public ParamSet getDefaultParamSet(ParamSet pSet) {
        return pSet;
    }


}
