package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

/**
* Filters on a list of rois, all at once
*/
public interface RoiListFilter extends IParamSetHandler
{
/**
 * Returns the filtered list; unlike RoiFilter it also receives label and border polygons.
 */
public ArrayList<Roi> process(ImageCache icache, ArrayList<Roi> rois, double scale, int label, ArrayList<Polygon2DInt> border);
}
