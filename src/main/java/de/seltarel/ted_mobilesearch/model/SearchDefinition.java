package de.seltarel.ted_mobilesearch.model;

import de.seltarel.search.model.DecodingOptions;

import java.util.Set;

/**
 * definition of a tedx search.
 * used to define the basic parameters of a search.
 */
public final class SearchDefinition extends DecodingOptions {
    /**
     * The matching options inherited from DecodingOptions are set in the constructor. Only the
     * fields declared here are final.
     */
    public final String expression;
    /**
     * The set is held by reference, so it is shared with the builder that produced this
     * definition.
     */
    public final Set<String> mediaUrls;
    private final int confMatBufferSize;
    private final int confMatCursorPageSize;
    public final int maxNumThreads;

    /**
     * creates a new search definition with the given params.
     *
     * @param expression             the search expression.
     * @param exactMatch             whether only whole words are found (the engine's word-bounded spaceModel).
     * @param escapeExpression       whether regex characters in the expression are escaped.
     * @param caseSensitive          whether search should be case sensitive or not.
     * @param threshold              the threshold where matches are taken into results or discarded.
     * @param maxNumResults          the maximum number of results this search may find.
     * @param mediaUrls              the list of media URLs to search on.
     * @param maxNumThreads          the maximum number of threads for this search to use.
     * @param confMatBufferSize      the max size of a confusion matrix buffer.
     * @param confMatCursorPageSize  the size of a page to load from a confusion matrix at the same time.
     */
    public SearchDefinition(final String expression,
                            final boolean exactMatch,
                            final boolean escapeExpression,
                            final boolean caseSensitive,
                            final double threshold,
                            final int maxNumResults,
                            final Set<String> mediaUrls,
                            final int maxNumThreads,
                            final int confMatBufferSize,
                            final int confMatCursorPageSize) {
        this.expression = expression;
        this.mediaUrls = mediaUrls;
        this.confMatBufferSize = confMatBufferSize;
        this.confMatCursorPageSize = confMatCursorPageSize;
        this.maxNumThreads = maxNumThreads;

        // These fields are inherited from DecodingOptions.
        this.exactMatch = exactMatch;
        this.spaceModel = exactMatch;
        this.threshold = threshold;
        this.caseSensitive = caseSensitive;
        this.escapeExpression = escapeExpression;
        this.maxResults = maxNumResults;
    }

    /**
     * Only the five fields declared in this class are compared. exactMatch, threshold,
     * caseSensitive, escapeExpression, maxResults and pageMap are not, so definitions that differ
     * only in those are equal.
     */
    @Override
    public final boolean equals(final Object o) {
        final boolean result;

        if (this == o) {
            result = true;
        } else if (o == null || this.getClass() != o.getClass()) {
            result = false;
        } else {
            final SearchDefinition that = (SearchDefinition) o;

            if (this.confMatBufferSize != that.confMatBufferSize) {
                result = false;
            } else if (this.confMatCursorPageSize != that.confMatCursorPageSize) {
                result = false;
            } else if (this.maxNumThreads != that.maxNumThreads) {
                result = false;
            } else if (this.expression != null ? !this.expression.equals(that.expression) : that.expression != null) {
                result = false;
            } else {
                result = this.mediaUrls != null ? this.mediaUrls.equals(that.mediaUrls) : that.mediaUrls == null;
            }
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // The hash uses the same five fields as equals.
        int result = this.expression != null ? this.expression.hashCode() : 0;
        result = 31 * result + (this.mediaUrls != null ? this.mediaUrls.hashCode() : 0);
        result = 31 * result + this.confMatBufferSize;
        result = 31 * result + this.confMatCursorPageSize;
        result = 31 * result + this.maxNumThreads;

        return result;
    }

    @Override
    public final String toString() {
        return "SearchDefinition{" +
                "expression='" + this.expression + '\'' +
                ", mediaUrls=" + this.mediaUrls +
                ", confMatBufferSize=" + this.confMatBufferSize +
                ", confMatCursorPageSize=" + this.confMatCursorPageSize +
                ", maxNumThreads=" + this.maxNumThreads +
                '}';
    }
}
