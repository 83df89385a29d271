/*
 * Builds the search regex and its wrapped full form once per request, logging and rethrowing any
 * syntax error in the regex.
 */
package de.seltarel.search.model;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.decoding.Searcher;
import de.evdetix.citlab.regexdecoding.util.RegexEscaper;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Helper class to store the keyword/pattern/regex related to a search request.
 */
public class SearchPattern {

    private static final Logger2 log = Logger2.forClass(SearchPattern.class);

    public final String pattern;
    public final String fullPattern;

    /**
     * The pattern is optionally uppercased, then escaped. fullPattern wraps it in the group XXX
     * unless the pattern already names it. Without entireExpression, it also pads .* on each side
     * the pattern lacks it, e.g. abc gives .*(?<XXX>abc).*.
     */
    public SearchPattern(String pattern, boolean toUpperCase, boolean escapeIt, boolean entireExpression) {
        String temp = pattern;
        if (toUpperCase) {
            temp = Searcher.toUpperKeepSharpS(pattern);
        }
        if (escapeIt) {
            this.pattern = RegexEscaper.escape(temp);
        } else {
            this.pattern = temp;
        }
        String fp = null;
        if (this.pattern.contains("?<XXX>")) {
            fp = this.pattern;
        } else {
            fp = "(?<XXX>" + this.pattern + ")";
        }
        if (!entireExpression) {
            if (!this.pattern.startsWith(".*")) {
                fp = ".*" + fp;
            }
            if (!this.pattern.endsWith(".*")) {
                fp = fp + ".*";
            }
        }
        // Only pattern is compiled here, not fullPattern.
        try {
            Pattern.compile(this.pattern);
        } catch (PatternSyntaxException ex) {
            log.log(Logger2.WARN, "invalid regex: " + this.pattern);
            throw ex;
        }
        this.fullPattern = fp;
    }
}
