/*
 * Contract for a stage that takes a source image and a region and returns a region.
 */
package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.imaging.types.HybridImage;

public interface RegionRefiner extends IParamSetHandler
{

public Region process(HybridImage source, Region region);

}
