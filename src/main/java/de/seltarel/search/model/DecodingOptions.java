package de.seltarel.search.model;

/**
 * Options of one search run: how the pattern is matched, which stream is read, the score threshold,
 * the result limit (maxResults &lt;= 0 means unlimited) and the pages to search.
 */
public class DecodingOptions {
    public boolean exactMatch = false;
    public boolean escapeExpression = true;
    public boolean caseSensitive = false;
    public boolean fullMatch = false;
    public boolean filterEnabled = false;
    public boolean expertMode = false;
    public boolean escapeControlChars = true;
    public boolean spaceModel = false;
    public boolean extendSearch = false;
    public boolean skipEscapeCheck = false;
    public double threshold = 0.28;
    public int maxResults = 50;
    public PageMap pageMap = new PageMap();

    public DecodingOptions() {
    }

    public DecodingOptions(DecodingOptions other) {
        exactMatch = other.exactMatch;
        escapeExpression = other.escapeExpression;
        caseSensitive = other.caseSensitive;
        fullMatch = other.fullMatch;
        filterEnabled = other.filterEnabled;
        expertMode = other.expertMode;
        escapeControlChars = other.escapeControlChars;
        spaceModel = other.spaceModel;
        extendSearch = other.extendSearch;
        skipEscapeCheck = other.skipEscapeCheck;
        threshold = other.threshold;
        maxResults = other.maxResults;
        pageMap = other.pageMap;
    }
}
