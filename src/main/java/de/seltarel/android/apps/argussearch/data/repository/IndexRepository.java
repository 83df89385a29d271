package de.seltarel.android.apps.argussearch.data.repository;

import de.seltarel.android.apps.argussearch.search.model.Polygon;

import io.reactivex.j;

import java.util.List;

/**
 * Index queries keyed by media file names or URLs, with results wrapped in j.
 */
public interface IndexRepository {
    j<Boolean> isIndexed(List<String> imageUrls);

    j<List<Polygon>> getPolygons(List<String> mediaUrls);
}
