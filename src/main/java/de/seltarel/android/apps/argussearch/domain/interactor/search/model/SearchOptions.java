/*
 * Carries the settings of one search as final fields, filled in a single step from a mutable
 * builder. A caller creates the builder with a query id, sets the public fields it needs, then
 * passes the builder to the SearchOptions constructor. Sort key and tags are private here, and the
 * builder's tags field is package-private, so only code in this package can set tags.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search.model;

import java.util.List;

public final class SearchOptions {
    public final String queryId;
    public final String expression;
    public final boolean regexMode;
    public final boolean caseSensitive;
    private final String sortKey;
    private final List<String> tags;
    public final double threshold;
    public final boolean wholeWord;
    public final int maxResults;

    /**
     * Each field is read from the builder once, so later changes to the builder do not reach this
     * object. The tags list is assigned by reference, though, so changes made to that list object
     * later are still visible here.
     */
    public SearchOptions(SearchOptionsBuilder builder) {
        queryId = builder.queryId;
        expression = builder.expression;
        regexMode = builder.regexMode;
        caseSensitive = builder.caseSensitive;
        sortKey = builder.sortKey;
        tags = builder.tags;
        threshold = builder.threshold;
        wholeWord = builder.wholeWord;
        maxResults = builder.maxResults;
    }

    public static final class SearchOptionsBuilder {
        final String queryId;
        public String expression;
        public boolean regexMode;
        public boolean caseSensitive;
        public String sortKey;
        List<String> tags;
        public double threshold;
        public boolean wholeWord;
        public int maxResults;

        /**
         * The query id is the only required value; every other field keeps its Java default (null,
         * false, 0 or 0.0) unless set.
         */
        public SearchOptionsBuilder(String queryId) {
            this.queryId = queryId;
        }
    }
}
