/*
 * Collects polygons into one process-wide static set that keeps insertion order and drops polygons
 * that are equal to one already stored.
 */
package de.seltarel.ted.util;

import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.LinkedHashSet;
import java.util.List;

public final class PolygonRegistry {

    private static LinkedHashSet<Polygon2DInt> polygons = new LinkedHashSet<Polygon2DInt>();
    private static LinkedHashSet<Object> objects = new LinkedHashSet<Object>();

    public static void addPolygons(List<Polygon2DInt> polygons) {
        for (Polygon2DInt p : polygons) {
            PolygonRegistry.polygons.add(p);
        }
    }
}
