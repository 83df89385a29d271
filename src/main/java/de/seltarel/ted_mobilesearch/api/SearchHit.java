package de.seltarel.ted_mobilesearch.api;

import de.seltarel.api.types.TEDtexttype;
import de.seltarel.math.geom2d.types.Polygon2DInt;

/**
 * expresses a single search hit entry.
 */
public interface SearchHit extends Comparable<SearchHit> {
    /**
     * returns the score for this hit.
     *
     * @return the score of this hit.
     */
    double getScore();

    /**
     * returns the media url the hit was found on.
     *
     * @return the media url.
     */
    String getMediaUrl();

    /**
     * returns the bounding polygon of this hit.
     *
     * @return the bounding polygon.
     */
    Polygon2DInt getBoundingPolygon();

    /**
     * returns only the polygon of this hit.
     *
     * @return the polygon of this hit.
     */
    Polygon2DInt getPolygon();

    /**
     * returns the text type.
     * @return the text type.
     */
    TEDtexttype getTextType();
}
