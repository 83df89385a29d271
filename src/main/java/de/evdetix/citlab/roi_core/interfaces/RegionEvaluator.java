/*
 * Contract for giving one region a numeric score using images from a cache.
 */
package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.evdetix.citlab.roi_core.contour.ImageCache;

/** Evaluators give regions a score */
public interface RegionEvaluator extends IParamSetHandler
{
public double process(ImageCache icache, Region region);
}
