package de.evdetix.citlab.roi_core.interfaces;

import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.contour.ImageCache;

import java.util.ArrayList;

/** Algorithm that creates a new roi object from input image and a given roi */
public interface RoiTransformer extends IParamSetHandler
{
/**
 * Returns one new roi built from the given roi, scale, name, label and ext.
 */
public Roi process(ImageCache icache, Roi roi, double scale, String name, int label, 
        ArrayList<Polygon2DInt> ext
);
}
