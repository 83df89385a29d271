package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.Iterator;

/**
 * Evaluates given environments and corresponding rois, returning an iterator for the scored rois
 */
public interface RegionScorer extends IParamSetHandler
{

  /**
   * Process regions and compute a score value
   */
  public Iterator<ScoredRegion> process(ImageCache icache, Iterator<Region> regions);

  /**
   * Fetch the result of the Processing
   */
  public interface ScoredRegion
  {
    /**
     * The region that was scored; getScore gives its score.
     */
    public Region getRegion();

    public double getScore();

  }
}
