/*
 * Holds the hits built for one search, the raw result object they came from and the definition
 * used. Value equality and hashing rest on the raw results and the hit list only; the definition
 * takes no part in them or in toString.
 */
package de.seltarel.ted_mobilesearch.model;

import de.seltarel.api.types.TEDxresults;
import de.seltarel.ted_mobilesearch.api.SearchHit;
import de.seltarel.ted_mobilesearch.api.SearchResults;

import java.util.List;

/**
 * simple implementation of the search results.
 */
public final class SearchResponse implements SearchResults {
    private final List<SearchHit> hits;
    private final TEDxresults tedxResults;
    private final SearchDefinition definition;

    /**
     * creates a new instance of this class.
     *
     * @param definition the definition this search was started with.
     * @param searchHits the list of all search hits.
     * @param tedxResult the raw tedx-result from the search.
     */
    public SearchResponse(final SearchDefinition definition,
                          final List<SearchHit> searchHits,
                          final TEDxresults tedxResult) {
        // The list is stored as given, not copied, so getHits returns the caller's own list and
        // changes on either side are shared.
        this.hits = searchHits;
        this.tedxResults = tedxResult;
        this.definition = definition;
    }

    @Override
    public final List<SearchHit> getHits() {
        return this.hits;
    }

    @Override
    public final boolean equals(final Object o) {
        final boolean result;

        if (this == o) {
            result = true;
        } else if (o == null || this.getClass() != o.getClass()) {
            result = false;
        } else {
            final SearchResponse that = (SearchResponse) o;

            // Compares the raw results first, allowing nulls; the hit lists are compared only when
            // those match, and List equality also demands the same order.
            if (this.tedxResults != null ? !this.tedxResults.equals(that.tedxResults) : that.tedxResults != null) {
                result = false;
            } else {
                result = this.hits != null ? this.hits.equals(that.hits) : that.hits == null;
            }
        }

        return result;
    }

    @Override
    public final int hashCode() {
        int result = this.tedxResults != null ? this.tedxResults.hashCode() : 0;
        result = 31 * result + (this.hits != null ? this.hits.hashCode() : 0);

        return result;
    }

    @Override
    public final String toString() {
        return "MobileSearchResponse{" +
                "tedxResult=" + this.tedxResults +
                ", searchResults=" + this.hits +
                "}";
    }
}
