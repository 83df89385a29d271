package de.seltarel.api.types;

/**
 * Parent of a {@link TEDpolygon} that is informed when the polygon changes
 * its location or its shape.
 */
public interface PolygonParent extends TEDbound
{
    /**
     * Informs the {@link PolygonParent} that the given {@link TEDpolygon} has changed.
     *
     * @param bounded the changed polygon
     */
    void polygonChanged(TEDpolygon bounded);
}
