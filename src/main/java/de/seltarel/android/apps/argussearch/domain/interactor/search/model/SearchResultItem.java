/*
 * Adapts an ArgusResult to the SearchResult interface and computes nothing itself. Score and
 * polygon come from the result's entity, and the other getters come from its first media file. Two
 * items are equal when their wrapped results are equal, and the hash comes from that same result.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search.model;

import de.seltarel.android.apps.argussearch.search.model.ArgusResult;
import de.seltarel.android.apps.argussearch.search.model.Polygon;

public final class SearchResultItem implements SearchResult {
    private final ArgusResult argusResult;

    public SearchResultItem(ArgusResult argusResult) {
        this.argusResult = argusResult;
    }

    @Override
    public final String getTitle() {
        // Title, width, height and orientation all come from the first media file, so no other media
        // file of the result is exposed here.
        return argusResult.getFirstMediaFile().uri;
    }

    @Override
    public final double getScore() {
        // The score is returned exactly as the result entity stores it, with no scaling or
        // rounding.
        return argusResult.resultEntity.score;
    }

    @Override
    public final Polygon getPolygon() {
        // The entity's polygon object is returned itself, so changes made to it by a caller reach
        // the wrapped result.
        return argusResult.resultEntity.matchPolygon;
    }

    @Override
    public final int getWidth() {
        return argusResult.getFirstMediaFile().width;
    }

    @Override
    public final int getHeight() {
        return argusResult.getFirstMediaFile().height;
    }

    @Override
    public final int getOrientation() {
        return argusResult.getFirstMediaFile().orientation;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SearchResultItem that = (SearchResultItem) o;

        // A null wrapped result equals only another item with a null result; otherwise
        // ArgusResult.equals decides.
        return argusResult != null ? argusResult.equals(that.argusResult) : that.argusResult == null;
    }

    @Override
    public final int hashCode() {
        return argusResult != null ? argusResult.hashCode() : 0;
    }

    @Override
    public final String toString() {
        return "SearchResultI{" +
                "argusResult=" + argusResult +
                '}';
    }
}
