/*
 * Runs a regex search by streaming confidence matrices from storage to a pool of reused decoding
 * tasks and merging their hits. resetWorkers builds the task list and the fixed thread pool, and
 * it must run before search, which uses both. search builds one matrix reader, choosing the
 * caching reader when a cache map is present. It wraps that reader in one ConfMatStream handed to
 * every task, resets each task's per-search state and runs all tasks with invokeAll. It then
 * merges their results into one list, capped by maxResults and sorted by descending score.
 */
package de.seltarel.decoding;

import com.belmezo.misc.ChangeNotifier;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.FifoLinkedHashMap;
import com.belmezo.misc.types.TerminateControl;

import de.seltarel.api.types.TEDxresults;
import de.seltarel.itrtech.types.ValueReceiver;
import de.seltarel.search.model.ConfMatReader;
import de.seltarel.search.model.DecodingOptions;
import de.seltarel.search.model.SearchPattern;
import de.seltarel.search.model.SearchResult;
import de.seltarel.search.model.SearchResults;
import de.seltarel.search.model.StorageDataSource;
import de.seltarel.search.model.StreamCacheIdentifier;
import de.seltarel.prefetch.ConfMatStream;
import de.seltarel.search.stream.CachingMatReader;
import de.seltarel.search.stream.StorageMatReader;
import de.seltarel.ted_base.TED_Base;
import de.seltarel.ted_storage.storage.Storage;
import de.evdetix.citlab.decoding.shortmat.CTCbestPathShort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executes a regex search over the stored pages.
 */
public class Searcher {
    /**
     * Lock guarding the shared matrix cache.
     */
    public static final Object cacheLock = new Object();

    /**
     * Uppercases every char except ß, which stays as is. String.toUpperCase turns ß into "SS" and
     * so lengthens the text, e.g. "straße" becomes "STRASSE", whereas this returns "STRAßE" with
     * the same length; text without ß takes the plain toUpperCase path.
     */
    public static String toUpperKeepSharpS(String text) {
        if (text.contains("\u00df")) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                if (chars[i] != '\u00df') {
                    chars[i] = Character.toUpperCase(chars[i]);
                }
            }
            return String.valueOf(chars);
        } else {
            return text.toUpperCase();
        }
    }

    /**
     * Limit handed to the matrix stream
     */
    public static int fetchLimit = 100;
    /**
     * Used to set the maximum number of pages loaded per pass
     */
    public static int batchSize = 100;
    /**
     * Number of decoding tasks and pool threads; resetWorkers and the progress estimate treat
     * values below 1 as 1, and a change takes effect only at the next resetWorkers call.
     */
    public int threadCount = 1;
    public Storage storage;
    public ExecutorService executor;

    public Searcher(Storage storage) {
        this.storage = storage;
    }

    private static Logger2 log = Logger2.forTag(Searcher.class.getName());
    /**
     * Tasks are created once in resetWorkers and reused by every search, which is why search
     * clears their results and counters first.
     */
    private final List<RegexDecodingTask> workers = new LinkedList<>();

    private ChangeNotifier stopCallback;
    private ChangeNotifier logCallback;
    /**
     * Batch cache shared across searches through CachingMatReader; when null, search reads with
     * StorageMatReader and keeps nothing.
     */
    private FifoLinkedHashMap<StreamCacheIdentifier, List<ConfMat>> cache;

    /**
     * Builds max(threadCount, 1) tasks, each with its own CTCbestPathShort decoder, then replaces
     * the pool with a fixed pool of the same size so every task can run at once.
     */
    public final void resetWorkers() {
        workers.clear();
        for (int i = 0; i < Math.max(threadCount, 1); i++) {
            RegexDecodingTask task = new RegexDecodingTask(storage);
            task.occurrenceDecoder = new CTCbestPathShort();
            workers.add(task);
        }
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newFixedThreadPool(Math.max(threadCount, 1));
    }

    public final TEDxresults search(SearchPattern sp, DecodingOptions options, TerminateControl terminateControl, ValueReceiver progressReceiver) {
        final SearchResults result;
        // An empty page filter returns an empty result at once, before any reader or task is
        // touched.
        if (options.pageMap.pages.isEmpty()) {
            List<TEDxresults.TEDxresult> xresults = new LinkedList<>();
            result = new SearchResults(xresults, sp.fullPattern);
            return result;
        }
        // determine number of matrices fitting the filter
        int totalMatrixCount = 0;
        // Counting runs only when progress is reported. The count is split per thread and rounded,
        // e.g. 10 matching pages over 3 threads gives round(3.33) = 3 per task.
        if (progressReceiver != null) {
            int mats = storage.countPagesMatching(options.pageMap.pages);
            totalMatrixCount = (int) Math.round((double) mats / Math.max(threadCount, 1));
        }

        Map<String, Set<Integer>> pageIdsFilter = options.pageMap.pages;

        // prepare opening the streaming
        final ConfMatReader matReader;
        StorageDataSource pageSource = new StorageDataSource();
        pageSource.storage = this.storage;
        // Without a cache, pages are rendered on every search. With one, loaded batches are kept
        // across searches.
        if (cache == null) {
            matReader = new StorageMatReader(pageSource, batchSize, pageIdsFilter, options.caseSensitive);
        } else {
            matReader = new CachingMatReader(pageSource, batchSize, pageIdsFilter, options.caseSensitive, cache);
        }

        // create publisher interface for matrix provider itself
        ConfMatStream streamSource = new ConfMatStream(matReader, fetchLimit);
        TED_Base.ProcessParams process = new TED_Base.ProcessParams(terminateControl, progressReceiver);

        // prepare workers for searching
        for (int i = 0; i < workers.size(); i++) {
            RegexDecodingTask rd = workers.get(i);
            rd.results.clear();
            rd.resultsByRegex.clear();
            rd.matrixCount = 0L;
            rd.matchedCount = 0L;
            rd.leastCostRejectedCount = 0L;
            rd.dpRejectedCount = 0L;
            rd.matchRejectedCount = 0L;
            rd.timeNextMatrix = 0L;
            rd.timeLeastCostRejected = 0L;
            rd.timeDpRejected = 0L;
            rd.timeMatchRejected = 0L;
            rd.timeMatched = 0L;
            rd.threadName = "Runnable" + i;
            rd.matrixSource = streamSource;
            rd.regex = sp.pattern;
            rd.regexLabel = sp.fullPattern;
            rd.options = options;
            rd.stopCallback = stopCallback;
            rd.logCallback = logCallback;
            rd.taskControl = process;
            rd.totalMatrixCount = totalMatrixCount;
            rd.failure = null;
            rd.cachedThreshold = null;
        }

        // run the prepared search workers
        try {
            // invokeAll blocks until every task has finished or failed, so the merge below sees
            // complete per-task results.
            executor.invokeAll((List) workers);
        } catch (InterruptedException ex) {
        }

        // merge per thread results into result set
        int maxResultCount = options.maxResults > 0 ? options.maxResults : 100;
        // maxResultCount only sizes the list; the limit itself is options.maxResults, and a
        // value of zero or below means unbounded.
        List finalResults = new ArrayList<>(maxResultCount);
        // Tasks are merged in list order; the first task that recorded a failure aborts the whole
        // search with that failure wrapped in a RuntimeException.
        for (final RegexDecodingTask rd : workers) {
            if (rd.failure != null) {
                throw new RuntimeException(rd.failure);
            }
            List<SearchResult> threadResults = rd.results;
            for (SearchResult r : threadResults) {
                // Results are added freely until the cap is reached. Once the list is full, a
                // result replaces the last, lowest-scored entry only if it scores strictly higher,
                // e.g. with cap 2 holding 0.9 and 0.7, a 0.8 replaces 0.7 while another 0.7 is
                // dropped.
                if (options.maxResults <= 0 || finalResults.size() < options.maxResults) {
                    finalResults.add(r);
                } else {
                    TEDxresults.TEDxresult weakest = (TEDxresults.TEDxresult) finalResults.get(finalResults.size() - 1);
                    if (r.score > weakest.getScore()) {
                        finalResults.remove(finalResults.size() - 1);
                        finalResults.add(r);
                    }
                }
                // Sorting after each result keeps the lowest score last, which the replacement
                // above relies on; without a cap, sorting waits for the final pass.
                if (options.maxResults > 0) {
                    Collections.sort(finalResults);
                }
            }
        }

        // sort result set full since the thread based results were only sorted partial
        Collections.sort(finalResults);
        result = new SearchResults(finalResults, sp.fullPattern);
        return result;
    }
}
