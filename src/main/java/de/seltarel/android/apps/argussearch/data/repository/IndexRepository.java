package de.seltarel.android.apps.argussearch.data.repository;

import de.seltarel.android.apps.argussearch.search.model.Polygon;

import io.reactivex.Observable;

import java.util.List;

/**
 * Index operations keyed by media file names or URLs, with results wrapped in an Observable.
 */
public interface IndexRepository {
    Observable<Boolean> removeImages(List<String> imageUrls);

    Observable<List<Polygon>> getPolygons(List<String> mediaUrls);
}
