package de.seltarel.ted_mobilesearch.api;

import java.util.List;

/**
 * interface for all search result classes.
 */
public interface SearchResults {
    /**
     * returns a list of all search hits.
     *
     * @return the list of search results.
     */
    List<SearchHit> getHits();
}
