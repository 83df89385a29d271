/*
 * Generic child container keyed by string ID, where C is the child type; new children are added
 * from a polygon and an angle.
 */
package de.seltarel.api.types;

import de.seltarel.math.geom2d.types.Polygon2DInt;

public interface TEDparent<C>
{
    public C getChild(String id);

    public Iterable<C> getChildren();

    public boolean remove(String id);

    public int size();

    public C addChild(Polygon2DInt polygon, double angle);

}
