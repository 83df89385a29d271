package de.seltarel.api.types;

/**
 * Every PolygonParent is a TEDbound, and TEDpolygon.getPolygonTrans reads the parent bounds
 * through it.
 */
public interface TEDbound
{
    /**
     * Return the boundaries of this object
     *
     * @return The polygon delimiting the object
     */
    TEDpolygon getPolygon();


}
