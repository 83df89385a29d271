/*
 * Holds a list of results, each with a score, text, texttype and two polygons.
 */
package de.seltarel.api.types;

import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.util.List;

public interface TEDxresults
{
    public List<TEDxresult> getXresults();

    /**
     * Comparable, so a list of results can be sorted; this interface does not fix the ordering.
     */
    public interface TEDxresult extends Comparable<TEDxresult>
    {
        public double getScore();

        public String getText();

        public Polygon2DInt getPolygon2();

        public Polygon2DInt getBoundingPolygon();

        public TEDtexttype getTexttype();

    }
}
