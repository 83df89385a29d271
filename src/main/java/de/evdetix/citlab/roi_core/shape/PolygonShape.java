package de.evdetix.citlab.roi_core.shape;

import com.belmezo.misc.PropertyMap;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;

/**
 * Wraps one polygon as a bounding box; every accessor recomputes the bounds from the polygon on
 * each call.
 */
public final class PolygonShape implements BoundingBox {
	
	protected PropertyMap propSet = null;	
	
	protected Polygon2DInt polygon = null;	
	
	public PolygonShape(Polygon2DInt polygon) {					
		this.polygon = polygon;		
	}	
	
	@Override
	public final Polygon2DInt getPolygon() {		
		return polygon;
	}
	
	@Override
	public final int getMinX() {				
		// First column covered by the polygon bounds.
		return (polygon.getBounds().x);
	}
	
	//last column covered by the polygon bounds
	@Override
	public final int getMaxX() {		
		return (polygon.getBounds().x + polygon.getBounds().w - 1);
	}
	
	//first row covered by the polygon bounds
	@Override
	public final int getMinY() {		
		return (polygon.getBounds().y);
	}
	
	//last row covered by the polygon bounds
	@Override
	public final int getMaxY() {		
		return (polygon.getBounds().y + polygon.getBounds().h - 1);
	}
	
	@Override
	public final PropertyMap getSource() {
		// Created on first request and reused afterwards, so all callers share one map.
		if (propSet == null) {
			propSet = new PropertyMap("propset_line");
		}
		return propSet;
	}
}
