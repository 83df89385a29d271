package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

/** Creates multiple roi objects out of one original roi */
public interface RoiSplitter extends IParamSetHandler
{
  /**
   * Returns the rois made from region; scale, label and border parameterize the split.
   */
  public ArrayList<Roi> process(ImageCache icache, Roi region, double scale, int label, ArrayList<Polygon2DInt> border);
}
