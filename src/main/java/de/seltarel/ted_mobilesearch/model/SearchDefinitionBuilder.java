/*
 * Collects search parameters with defaults and checks the numeric ones in chainable setters that
 * throw IllegalArgumentException on bad input. When build is called, it turns the current values
 * into a SearchDefinition. The three flags and the URL set are public fields that are set
 * directly, with no checks.
 */
package de.seltarel.ted_mobilesearch.model;

import java.util.HashSet;
import java.util.Set;

/**
 * builder for search definitions.
 */
public final class SearchDefinitionBuilder {
    public boolean exactMatch = false;
    public boolean escapeExpression = true;
    public boolean caseSensitive = false;
    private double threshold = 0.28;
    private int maxNumResults = 50;
    /**
     * This same set is handed to every definition built from this builder, so adding URLs here
     * afterwards also changes definitions already built.
     */
    public Set<String> mediaUrls = new HashSet<>();
    private int maxNumThreads = 1;
    private int confMatBufferSize = 2;
    private int confMatCursorPageSize = 100;

    /**
     * set max-number-threads
     * @param maxNumThreads
     */
    public final SearchDefinitionBuilder maxNumThreads(int maxNumThreads) {
        // Zero and negative counts are rejected; the default of 1 stands until a valid value is
        // set.
        if (maxNumThreads <= 0) {
            throw new IllegalArgumentException("max num threads must be greater than 0");
        }
        this.maxNumThreads = maxNumThreads;
        return this;
    }

    /**
     * set max num results: use -1 for unlimited
     * @param maxNumResults > 0 or -1
     */
    public final SearchDefinitionBuilder maxNumResults(int maxNumResults) {
        // Accepts any positive count or exactly -1: 0 and -5 throw, while -1 and 1 pass.
        if (maxNumResults <= 0 && maxNumResults != -1) {
            throw new IllegalArgumentException("max num results has to be greater than 0 or -1 (unlimited)");
        }
        this.maxNumResults = maxNumResults;
        return this;
    }

    /**
     * set threshold (0.0 -> 1.0)
     *
     * @param threshold
     */
    public final SearchDefinitionBuilder threshold(double threshold) {
        // Both bounds are inclusive, so 0.0 and 1.0 are accepted and 1.01 throws.
        if (threshold < 0d || threshold > 1d) {
            throw new IllegalArgumentException("the threshold has to be between 0.0 and 1.0");
        }
        this.threshold = threshold;
        return this;
    }

    /**
     * set confusion-matrix buffer size
     * @param confMatBufferSize
     */
    public final SearchDefinitionBuilder confMatBufferSize(int confMatBufferSize) {
        if (confMatBufferSize <= 0) {
            throw new IllegalArgumentException("confMatBufferSize must be greater than 0");
        }
        this.confMatBufferSize = confMatBufferSize;
        return this;
    }

    /**
     * set confusion-matrix cursor page size
     * @param confMatCursorPageSize
     */
    public final SearchDefinitionBuilder confMatCursorPageSize(int confMatCursorPageSize) {
        if (confMatCursorPageSize <= 0) {
            throw new IllegalArgumentException("confMatCursorPageSize must be greater than 0");
        }
        this.confMatCursorPageSize = confMatCursorPageSize;
        return this;
    }

    /**
     * builds search definition
     * @param expression search expression
     * @return search definition
     */
    public final SearchDefinition build(String expression) {
        // Reads the fields as they are at call time, so one builder can produce several
        // definitions; the expression itself is passed on unchecked.
        return new SearchDefinition(expression, exactMatch, escapeExpression, caseSensitive, threshold,
                maxNumResults, mediaUrls, maxNumThreads, confMatBufferSize, confMatCursorPageSize);
    }
}
