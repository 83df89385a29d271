package de.seltarel.android.apps.argussearch.domain.interactor.search.model;

import de.seltarel.android.apps.argussearch.search.model.Polygon;

/**
 * Implemented by SearchResultItem, which reads every value from a wrapped ArgusResult.
 */
public interface SearchResult {
    String getTitle();
    double getArea();
    Polygon getPolygon();
    int getStartOffset();
    int getEndOffset();
    int getTotalCount();
}
