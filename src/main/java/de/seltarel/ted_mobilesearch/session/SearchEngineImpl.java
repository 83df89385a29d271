/*
 * Runs searches over a Storage: it turns a SearchDefinition into a page map, a search pattern and
 * decoding options for a Searcher, then maps the raw results back to media URLs. initialize must
 * run before search or shutdown, because the Searcher they use is created only there. search reads
 * the storage metadata, which maps IDs to URLs, twice: once to select the pages of the requested
 * URLs and once to attach a URL to each result.
 */
package de.seltarel.ted_mobilesearch.session;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMapStore;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.TerminateControl;
import com.belmezo.misc.util.ResourceLoader;
import com.belmezo.misc.util.TextIO;

import de.seltarel.api.types.TEDxresults;
import de.seltarel.decoding.Searcher;
import de.seltarel.search.filter.RequestFilter;
import de.seltarel.search.model.DecodingOptions;
import de.seltarel.search.model.PageMap;
import de.seltarel.search.model.SearchPattern;
import de.seltarel.itrtech.types.ValueReceiver;
import de.seltarel.ted.util.IdUtils;
import de.seltarel.ted.util.StorageHome;
import de.seltarel.ted_mobilesearch.api.SearchEngine;
import de.seltarel.ted_mobilesearch.api.SearchHit;
import de.seltarel.ted_mobilesearch.api.SearchResults;
import de.seltarel.ted_mobilesearch.model.MediaSearchHit;
import de.seltarel.ted_mobilesearch.model.SearchDefinition;
import de.seltarel.ted_mobilesearch.model.SearchResponse;
import de.seltarel.ted_storage.storage.Storage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchEngineImpl implements SearchEngine {

    public static Logger2 LOG = Logger2.forTag(SearchEngineImpl.class.getName());
    private Searcher searcher;
    private final Storage storage;
    private final String charMapPath;

    public SearchEngineImpl(Storage storage, String workdir) {
        // System properties are global to the JVM and are set here before the Searcher is built in
        // initialize.
        System.setProperty("NETWORK_LOAD_ONDEMAND", "true");
        System.setProperty("calc.short", "true");
        this.storage = storage;
        this.charMapPath = "etc/charMaps.store";
        StorageHome.setWorkdir(workdir);
    }

    @Override
    public final void initialize() {
        searcher = new Searcher(storage);

        ConfMat.setCompressionRestProb(0.05);

        searcher.resetWorkers();

        // Failures to open or read the char map store are only logged, so initialize finishes even
        // without it.
        try (InputStream is = ResourceLoader.loadResource(charMapPath)) {
            CharMapStore.load(is);
        } catch (IOException e) {
            LOG.logThrowable(Logger2.ERROR, "could not find char map store file", e);
        }

        // The resource is opened again because the first stream was consumed by the load; its
        // lines then go to storage.removeAll. The inner catch covers reading, and the outer one
        // covers opening and closing.
        try (InputStream is = ResourceLoader.loadResource(charMapPath)) {
            try {
                final List<String> entries = TextIO.readLines(is, Charset.defaultCharset());
                storage.removeAll(entries);
            } catch (IOException e) {
                LOG.logThrowable(Logger2.ERROR, "could not load char map store file", e);
            }
        } catch (IOException e) {
            LOG.logThrowable(Logger2.ERROR, "could not find char map store file", e);
        }
    }

    @Override
    public final void shutdown() {
        if (searcher.executor != null) {
            searcher.executor.shutdown();
        }
    }

    @Override
    public final SearchResults search(SearchDefinition searchDefinition,
                                      TerminateControl terminateControl,
                                      ValueReceiver maxScoreReceiver) {
        // The thread count is set before resetWorkers so the reset sees this search's limit.
        searcher.threadCount = searchDefinition.maxNumThreads;
        searcher.resetWorkers();

        final Map<String, String> urlsById = storage.getMetadata();
        for (final String id : urlsById.keySet()) {
            final String url = urlsById.get(id);

            if (searchDefinition.mediaUrls.contains(url)) {
                // The page map belongs to the definition and is filled in place, so reusing a
                // definition adds to the pages of earlier searches; the sets drop duplicates.
                final PageMap pageMap = searchDefinition.pageMap;
                final String documentId = IdUtils.extractIdNumber(id, "D");
                // Integer.parseInt throws NumberFormatException when an ID yields no numeric page
                // part, and that ends the search.
                final int pageNumber = Integer.parseInt(IdUtils.extractIdNumber(id, "P"));

                if (pageMap.pages.containsKey(documentId)) {
                    final Set<Integer> pages = pageMap.pages.get(documentId);
                    pages.add(pageNumber);
                } else {
                    final LinkedHashSet<Integer> pages = new LinkedHashSet<>();
                    pages.add(pageNumber);
                    pageMap.pages.put(documentId, pages);
                }
            }
        }

        // own receiver that forwards only increasing scores
        ValueReceiver increasingScoreReceiver = null;
        if (maxScoreReceiver != null) {
            increasingScoreReceiver = new ValueReceiver() {
                double best = -1;

                @Override
                public final void accept(double value) {
                    // Forwards a value only when it beats every earlier one: for 0.3, 0.2, 0.5,
                    // 0.5 the wrapped receiver gets 0.3 and 0.5.
                    if (value > best) {
                        best = value;
                        maxScoreReceiver.accept(best);
                    }
                }
            };
        }

        final String searchExpression = searchDefinition.expression;
        // A case-insensitive search reads the upper-cased stream, so its pattern is upper-cased too.
        final SearchPattern searchPattern = new SearchPattern(searchExpression, !searchDefinition.caseSensitive, searchDefinition.escapeExpression, searchDefinition.fullMatch);

        // The filter and the searcher both work on this options object, so replacing its pageMap
        // leaves the definition's field untouched.
        final DecodingOptions decodingOptions = new DecodingOptions(searchDefinition);

        // filter
        if (decodingOptions.filterEnabled) {
            final RequestFilter requestFilter = new RequestFilter(searcher.storage);
            decodingOptions.pageMap = requestFilter.filter(decodingOptions.pageMap, searchPattern, searchDefinition);
        }

        // search
        final TEDxresults res = searcher.search(searchPattern, decodingOptions, terminateControl, increasingScoreReceiver);

        final List<TEDxresults.TEDxresult> results = res.getXresults();
        final List<SearchHit> searchResults = new ArrayList<>(results.size());
        if (!results.isEmpty()) {
            for (final TEDxresults.TEDxresult result : results) {
                // Null entries are skipped. A result is also dropped when no page ID can be taken
                // from its text or that ID has no URL in the metadata, so the hit list can be
                // shorter than the raw results while keeping their order.
                if (result != null) {
                    final String match = result.getText();
                    String pageId = IdUtils.extractId(match, "P");

                    if (pageId != null && !pageId.isEmpty()) {
                        final String url = urlsById.get(pageId);
                        if (url != null) {
                            searchResults.add(new MediaSearchHit(url, result));
                        }
                    }
                }
            }
        }

        // The raw results are passed along in full, including entries that produced no hit.
        return new SearchResponse(searchDefinition, searchResults, res);
    }
}
