/*
 * Region named by a string and built from a polygon list through RegionBase, with a public group
 * field.
 */
package de.evdetix.citlab.roi_core.region;

import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.interfaces.Roi;

import java.util.ArrayList;

public final class PolygonRegion extends RegionBase {	
	
	public Roi group;
		
	public PolygonRegion(final String name, ArrayList<Polygon2DInt> polygons) {		
		super(name, polygons);
	}
	

}
