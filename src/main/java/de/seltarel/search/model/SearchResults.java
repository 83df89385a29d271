package de.seltarel.search.model;

import de.seltarel.api.types.TEDxresults;

import java.util.List;

/**
 * Just a simple storage class for the task/document based search results
 */
public final class SearchResults implements TEDxresults {
    private final String pattern;
    private final List<TEDxresult> results;
    public SearchResults(List<TEDxresult> results, String pattern) {
        this.pattern = pattern;
        this.results = results;
    }
    /**
     * Returns the held list itself, not a copy.
     */
    @Override
    public final List<TEDxresult> getXresults() {
        return this.results;
    }
}
