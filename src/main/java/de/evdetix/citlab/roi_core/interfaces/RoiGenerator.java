package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Algorithm that creates new region objects from input image and parent region
 */
public interface RoiGenerator extends IParamSetHandler
{

  /**
   * Returns new rois built from cached images at this scale, named and labelled as given.
   */
  public ArrayList<Roi> process(ImageCache icache, double scale, String name, int label, ArrayList<Polygon2DInt> ext, List<Polygon2DInt> hull);
}
