package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.roi.RoiFinder.Candidate;
import de.seltarel.itrtech.roi.RoiFinder.RoiOptions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Expanded region processor interface for usage with roi iterators, which are
 * provided by the RoiFinder
 */
public interface RegionIteratorProcessor extends IParamSetHandler
{

  /** Processing, without roi finder */
  public Iterator<Region> process(HybridImage image);

  /** Process with roi finder integration */
  public Iterator<Region> process(HybridImage image, List<Candidate> cs, RoiOptions options);

  /** Generate roi iterator */
  public Iterator<Region> process(Map<String, HybridImage> envs);

  /** Process with roi finder integration */
  public Iterator<Region> process(Map<String, HybridImage> envs, Map<String, List<Candidate>> cs, RoiOptions options);
}
