package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

/**
 * Creates multiple region instances out of one original roi
 */
public interface RegionSplitter extends IParamSetHandler
{

  /**
   * Returns the regions made from region, using cached images.
   */
  public ArrayList<Region> process(ImageCache icache, Region region);
}
