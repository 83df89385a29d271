/*
 * Contract for a stage that filters polygons found for rois in a source image.
 */
package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.ArrayList;

/**
 * Filters the polygons for rois on polygon base
 */
public interface PolygonRefiner extends IParamSetHandler
{
/**
 * Receives the source and env images alongside the polygon list it filters.
 */
public ArrayList<Polygon2DInt> process(HybridImage source, HybridImage env, ArrayList<Polygon2DInt> input);
}
