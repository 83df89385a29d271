/*
 * Checks that the limits and the case setting given to SearchDefinitionBuilder pass through
 * build() into DecodingOptions, and that maxNumResults accepts -1 but rejects 0.
 */
package de.seltarel.ted_mobilesearch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.seltarel.search.model.DecodingOptions;

import org.junit.Test;

public class SearchDefinitionBuilderTest {

    @Test
    public void limitsReachTheDecodingOptions() {
        SearchDefinitionBuilder builder = new SearchDefinitionBuilder();
        builder.caseSensitive = true;
        // The setters return the builder, so calls chain before build.
        SearchDefinition def = builder.maxNumResults(7).threshold(0.4).build("word");
        DecodingOptions options = new DecodingOptions(def);
        assertEquals(7, options.maxResults);
        assertEquals(0.4, options.threshold, 0.0);
        assertEquals(true, options.caseSensitive);
        // -1 passes through unchanged as maxResults.
        assertEquals(-1, builder.maxNumResults(-1).build("word").maxResults);
        try {
            // 0 throws IllegalArgumentException; fail() runs only if it does not.
            builder.maxNumResults(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
