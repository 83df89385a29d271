/*
 * Package-private holder of the media database for SearchManager. It converts the index's integer
 * polygons into the app's Polygon model and writes a query's status code.
 */
package de.seltarel.android.apps.argussearch.data.search;

import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.math.geom2d.types.Polygon2DInt;

class MediaStore {
    final ArgusMediaDatabase database;

    static Polygon toPolygon(Polygon2DInt polygon) {
        return new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
    }

    MediaStore(ArgusMediaDatabase database) {
        this.database = database;
    }

    /**
     * SearchManager passes the codes 5, 6, 1, 2, 3 and 4 as a search moves through its stages.
     */
    final void updateStatus(String id, int status) {
        database.getSearchResultDao().updateQueryStatus(id, status);
    }
}
