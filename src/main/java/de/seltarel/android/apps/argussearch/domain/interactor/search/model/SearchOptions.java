package de.seltarel.android.apps.argussearch.domain.interactor.search.model;

import java.util.List;

public final class SearchOptions {
    public final String keyword;
    public final String label;
    public final boolean includeClosed;
    public final boolean includeOpen;
    private final String sortKey;
    private final List<String> tags;
    public final double radius;
    public final boolean exactMatch;
    public final int limit;

    /**
     * Takes the builder's values once, so later builder changes don't reach this object, except
     * the tags list, which is shared by reference.
     */
    public SearchOptions(SearchOptionsBuilder builder) {
        keyword = builder.keyword;
        label = builder.label;
        includeClosed = builder.includeClosed;
        includeOpen = builder.includeOpen;
        sortKey = builder.sortKey;
        tags = builder.tags;
        radius = builder.radius;
        exactMatch = builder.exactMatch;
        limit = builder.limit;
    }

    public static final class SearchOptionsBuilder {
        final String keyword;
        public String label;
        public boolean includeClosed;
        public boolean includeOpen;
        public String sortKey;
        List<String> tags;
        public double radius;
        public boolean exactMatch;
        public int limit;

        /**
         * Keyword is the only required value; every other field keeps its Java default (null,
         * false, 0 or 0.0) unless set.
         */
        public SearchOptionsBuilder(String keyword) {
            this.keyword = keyword;
        }
    }
}
