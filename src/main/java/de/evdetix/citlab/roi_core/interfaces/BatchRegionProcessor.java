package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.PropertyMap;
import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.itrtech.roi.RoiFinder.Candidate;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Expanded region processor interface for generating a list of regions at once.
 */
public interface BatchRegionProcessor extends IParamSetHandler
{

  /**
   * Process all regions at once. Candidates are optional
   */
  public BatchResult process(ImageCache icache);
  
  /**
   * Same as process(icache), but also given roi finder candidates.
   */
  public BatchResult process(ImageCache icache, List<Candidate> cs);
  
  /**
   * Holds the regions plus extra information from one process call.
   */
  public interface BatchResult
  {
    /** Get regions array */
    public ArrayList<Region> getRegions();
    /** Return additional information from this instance as propertymap */
    public PropertyMap getInfo();
  }
}
