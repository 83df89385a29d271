package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

/**
 * Filters on a list of rois, all at once
 */
public interface RoiFilter extends IParamSetHandler
{

/**
 * Returns the filtered list of rois for the given value.
 */
public ArrayList<Roi> process(ImageCache icache, ArrayList<Roi> rois, double value);

}
