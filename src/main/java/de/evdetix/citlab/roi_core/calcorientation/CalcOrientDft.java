/*
 * Region evaluator whose process returns 0 for every cache and region; getDefaultParamSet hands
 * the given set back unchanged and init does nothing.
 */
package de.evdetix.citlab.roi_core.calcorientation;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.evdetix.citlab.roi_core.interfaces.Region;
import de.evdetix.citlab.roi_core.interfaces.RegionEvaluator;
import de.evdetix.citlab.roi_core.contour.ImageCache;

public class CalcOrientDft extends ParamSetHandlerAbstract implements RegionEvaluator{

	@Override
	public ParamSet getDefaultParamSet(ParamSet paramSet) {
		return paramSet;
	}

	@Override
	public void init() {		
	}

	@Override
	public double process(ImageCache cache, Region region) {
		return 0;
	}
}
