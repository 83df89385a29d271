/*
 * Stores the polygon given to its constructor in a private field that has no accessor.
 */
package de.seltarel.math.polygon;

import de.seltarel.math.geom2d.types.Polygon2DInt;

/**
 * Holds a single {@link Polygon2DInt}.
 */
public final class PolygonWrapper
{
	private Polygon2DInt polygon;

	public PolygonWrapper( Polygon2DInt thePoly )
	{
		this.polygon = thePoly;
	}
}
