/*
 * Narrows a page map to the pages that a storage lookup ties to the uppercased search pattern, so
 * that fewer pages are decoded. The lookup is skipped and the input returned unchanged in
 * string-id mode or expert mode, when control-char escaping is off, when the threshold is below
 * 0.2, or when storage is null. Documents with at least one hit keep only their hit pages,
 * documents without hits keep all their pages, and an empty lookup leaves the map as it was.
 */
package de.seltarel.search.filter;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;

import de.seltarel.decoding.Searcher;
import de.seltarel.search.model.DecodingOptions;
import de.seltarel.search.model.PageMap;
import de.seltarel.search.model.SearchPattern;
import de.seltarel.ted_storage.storage.DbStorage;
import de.seltarel.ted_storage.storage.Storage;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RequestFilter {
    public static final Logger2 log = Logger2.forClass(RequestFilter.class);
    public Storage storage = null;

    public RequestFilter(Storage storage) {
        this.storage = storage;
    }

    public final PageMap filter(PageMap pageMap, SearchPattern searchPattern, DecodingOptions decodingOptions) {
        PageMap result = pageMap;
        if (DbStorage.useStringIds) {
            log.log(Logger2.INFO, "could not use request filter as doc uuid mode is enabled");
            return result;
        } else if (decodingOptions.expertMode) {
            log.log(Logger2.INFO, "could not use request filter as expert mode is enabled");
            return result;
        } else if (!decodingOptions.escapeControlChars) {
            log.log(Logger2.INFO, "could not use request filter as escape control characters is disabled");
            return result;
        } else if (decodingOptions.threshold < 0.2) {
            log.log(Logger2.INFO, "could not use request filter as threshold is too low");
            return result;
        } else if (storage == null) {
            log.log(Logger2.ERROR, "could not use request filter as storage is not set");
            return result;
        }
        long start = System.currentTimeMillis();
        // The pattern is uppercased with ß kept, the same form SearchPattern produces when it
        // uppercases.
        Set<Pair<String, Integer>> pairs = storage.findPairs(Searcher.toUpperKeepSharpS(searchPattern.pattern));
        if (!pairs.isEmpty()) {
            PageMap filteredPages = new PageMap();
            Set<String> filtered = new LinkedHashSet<>();
            Map<String, Set<Integer>> pages = pageMap.pages;
            // Hits on pages outside the input map are ignored, so the result never gains pages.
            for (Pair<String, Integer> pair : pairs) {
                Set<Integer> pageIds = pages.get(pair.first);
                if (pageIds != null && pageIds.contains(pair.second)) {
                    filteredPages.addPage("" + pair.first, pair.second);
                    filtered.add("" + pair.first);
                }
            }
            // E.g. input A{1,2,3}, B{4} with the single hit (A,2) gives A{2}, B{4}: the count
            // drops from 4 to 2 and the log reports 50.0%.
            for (String docId : pages.keySet()) {
                if (!filtered.contains(docId)) {
                    Set<Integer> docPages = pages.get(docId);
                    for (Integer page : docPages) {
                        filteredPages.addPage(docId, page);
                    }
                }
            }
            int before = pageMap.count();
            int after = filteredPages.count();
            if (before != after) {
                log.log(Logger2.INFO, "filter pages from " + before + " to " + after + " - " + String.format("%5.1f%%", (100.0 - ((double) after * 100.0 / before))) + " in " + (System.currentTimeMillis() - start) + " ms");
            }
            result = filteredPages;
        }
        return result;
    }
}
