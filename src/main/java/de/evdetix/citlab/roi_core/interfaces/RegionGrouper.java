package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Evaluates given environments and corresponding rois in order to optionally return link data for
 * rois, which can be used in order to define which rois have to processed together.
 */
public interface RegionGrouper extends IParamSetHandler
{

  /**
   * Process regions, returning an iterator for the grouped ones
   */
  public GroupResult process(ImageCache icache, ArrayList<Region> regions, List<Polygon2DInt> borders);

  /**
   * Fetch the result of the Processing
   */
  public interface GroupResult
  {
    /**
     * Fetch the list of all regions
     */
    public ArrayList<Region> getRegions();
    
    /**
     * Iterator for the grouped regions
     */
    public Iterator<Region> getRegionIterator();
  }
}
