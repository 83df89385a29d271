package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

/**
* Processes the whole region structure in order to manipulate the polygons
*/
public interface RegionListRefiner extends IParamSetHandler
{
  /** Apply processing step */
  public ArrayList<Region> process(ImageCache icache, ArrayList<Region> regions);
}
