/*
 * Read-only view of one search hit: its title, score, match polygon, and the media width, height
 * and orientation.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search.model;

import de.seltarel.android.apps.argussearch.search.model.Polygon;

public interface SearchResult {
    String getTitle();
    double getScore();
    Polygon getPolygon();
    int getWidth();
    int getHeight();
    int getOrientation();
}
