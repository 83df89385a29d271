/*
 * Runs text searches over the media files that MediaRepository lists, using a SearchEngine, and
 * stores each query, its status and its hits in ArgusMediaDatabase. It is a process-wide
 * singleton: construction starts engine initialization on a background thread, and search retries
 * initialization if that has not succeeded. search blocks its caller and holds a lock, so searches
 * run one at a time. cancelSearch, called from another thread, sets the terminate flag that the
 * running search registered under its query id. UI code observes results, status and progress
 * through the returned LiveData.
 */
package de.seltarel.android.apps.argussearch.data.search;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import com.belmezo.misc.types.TerminateControl;
import com.belmezo.misc.util.StopWatch;

import de.seltarel.android.apps.argussearch.MainApp;
import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.search.entity.QueryEntity;
import de.seltarel.android.apps.argussearch.search.entity.ResultEntity;
import de.seltarel.android.apps.argussearch.search.model.ArgusResult;
import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.android.logging.Logger2;
import de.seltarel.android.search.SearchEngineFactory;
import de.seltarel.itrtech.types.ValueReceiver;
import de.seltarel.ted_mobilesearch.api.SearchEngine;
import de.seltarel.ted_mobilesearch.api.SearchHit;
import de.seltarel.ted_mobilesearch.api.SearchResults;
import de.seltarel.ted_mobilesearch.model.SearchDefinition;
import de.seltarel.ted_mobilesearch.model.SearchDefinitionBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchManager implements SearchDataRepository {
    private static final String TAG = SearchManager.class.getName();

    /**
     * Serializes whole searches, including the rebuilding of labels, so two callers never
     * interleave their result writes.
     */
    private static final Object LOCK = new Object();
    private static volatile SearchManager instance;

    /**
     * Marks the engine as initialized, and is also the monitor that keeps the worker thread and
     * search from initializing at the same time.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final MediaStore mediaStore;
    private Context context;
    private final Thread worker;
    private final SearchEngine searchEngine;

    private MediaRepository database;

    /**
     * Maps each media URI to its media id for the current search, so hits, which carry only a URL,
     * can be stored against the media id.
     */
    private HashMap<String, String> labels;

    /**
     * A synchronized map, because cancelSearch looks up entries from other threads while search
     * adds and removes them.
     */
    private Map<String, TerminateControl> terminateControls;

    /**
     * Updated with postValue because the engine reports progress from its own threads.
     */
    private MutableLiveData<Integer> progress;

    private SearchManager(SearchEngine searchEngine, MediaRepository database, MediaStore mediaStore, Context context) {
        this.mediaStore = mediaStore;
        this.labels = new HashMap<>();
        this.searchEngine = searchEngine;
        this.database = database;

        // Initializes the engine early so the first search does not wait. A failure is only
        // logged, and search tries again.
        this.worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initEngine();
                } catch (Exception e) {
                    Logger2.logError(TAG, "error while initializing search engine", e);
                }
            }
        });
        this.worker.start();

        this.progress = new MutableLiveData<>();
        this.context = context;
        this.terminateControls = Collections.synchronizedMap(new HashMap<String, TerminateControl>());
    }

    /**
     * The first caller's context is the one the manager keeps. The media repository is given the
     * application context, while the manager stores the context as passed.
     */
    public static SearchManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchManager.class) {
                if (instance == null) {
                    instance = new SearchManager(SearchEngineFactory.create(context),
                            MediaRepositoryImpl.getInstance(context.getApplicationContext()),
                            new MediaStore(ArgusMediaDatabase.getInstance(context)),
                            context);
                }
            }
        }

        return instance;
    }

    /**
     * On failure running stays false and the exception is rethrown, so a later call tries to
     * initialize again. Once initialization succeeds, later calls do nothing.
     */
    private void initEngine() {
        synchronized (running) {
            if (!running.get()) {
                try {
                    searchEngine.initialize();
                    running.set(true);
                } catch (Exception e) {
                    running.set(false);
                    throw e;
                }
            }
        }
    }

    /**
     * Does nothing for an unknown id, for a search that has not yet registered its control, or for
     * one that has finished, because the finally block removes the control.
     */
    @Override
    public final void cancelSearch(String queryId) {
        TerminateControl control = terminateControls.get(queryId);
        if (control != null) {
            control.setTerminate(true);
        }
    }

    @Override
    public final void search(QueryEntity query) {
        // Status starts at 5 when the query row is inserted. It becomes 6 if the engine cannot
        // start and 1 once it is ready, and the finally block then sets 2, 3 or 4.
        query.status = 5;
        mediaStore.database.getSearchResultDao().insertQuery(query);

        try {
            initEngine();
        } catch (Exception e) {
            Logger2.logError(TAG, "error while initializing search engine", e);
            mediaStore.updateStatus(query.id, 6);
            return;
        }

        mediaStore.updateStatus(query.id, 1);

        // A second caller blocks here until the running search has stored its results.
        synchronized (LOCK) {
            // The selective-search preference decides which media rows are listed, and only their
            // URIs are searched.
            List<MediaFileEntity> files = database.listMediaByFlag(AppPrefs.isSelectiveSearch(context));
            labels = new HashMap<>();
            for (MediaFileEntity file : files) {
                labels.put(file.uri, file.id);
            }

            // Built from the map keys, so duplicate URIs collapse into one. For a duplicate URI,
            // the id of the last listed file wins.
            Set<String> mediaUris = new HashSet<>(labels.keySet());

            final TerminateControl control = new TerminateControl() {
                private volatile boolean terminated;

                @Override
                public boolean isTerminated() {
                    return terminated;
                }

                @Override
                public void setTerminate(boolean terminate) {
                    terminated = terminate;
                }
            };

            // final status: 4 when terminated, otherwise 3 on success and 2 on error
            boolean completed = false;
            try {
                int threads = AppPrefs.getSearchThreadNumber(context);

                // 1. Define the search
                SearchDefinitionBuilder builder = new SearchDefinitionBuilder();
                // When regex mode is off, the expression is escaped so that its special characters
                // match literally.
                builder.escapeExpression = !query.regexMode;
                builder = builder.threshold(query.threshold);
                builder.exactMatch = query.wholeWord;
                builder.caseSensitive = query.caseSensitive;
                builder = builder.maxNumResults(query.maxResults);
                builder.mediaUrls = mediaUris;
                SearchDefinition searchDef = builder
                        .maxNumThreads(threads)
                        .confMatBufferSize(100)
                        .confMatCursorPageSize(100)
                        .build(query.expression);

                // The control is registered only after the definition is built, so a cancel that
                // arrives earlier finds nothing and the search runs to the end.
                terminateControls.put(query.id, control);

                StopWatch sw = new StopWatch();
                if (MainApp.isDebugBuild) {
                    sw.start();
                }

                // 2. Execute the search and wait till it is finished; cancelSearch can terminate it through the control
                final SearchResults result = searchEngine.search(searchDef, control, new ValueReceiver() {
                    // Reports whole percentages and skips repeats. For example, p = 0.456 posts
                    // 45, and p = 0.999 posts 99. A value of 100 is held back until hits have been
                    // processed, so observers do not see completion while rows are still being
                    // written.
                    int lastProgress = -1;

                    @Override
                    public void accept(double p) {
                        int percentageProgress = (int) Math.floor(100 * p);
                        if (percentageProgress != 100 && lastProgress != percentageProgress) {
                            lastProgress = percentageProgress;
                            progress.postValue(percentageProgress);
                        }
                    }
                });

                if (MainApp.isDebugBuild) {
                    sw.stop();
                    StringBuilder sb = new StringBuilder();

                    sb.append("search took ").append(sw.lastElapsed).append(" ms");
                }

                // result processing
                progress.postValue(100);
                final List<SearchHit> hits = result.getHits();
                final String queryId = query.id;
                final HashMap<String, String> labelMap = labels;
                // All hits are inserted in one transaction. An insert that throws is logged and
                // skipped, so the remaining hits are still stored.
                mediaStore.database.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        for (SearchHit hit : hits) {
                            int textType;
                            // The engine's text types are stored as integers: handwritten as 2,
                            // machine-written as 3, and any other type as 1.
                            switch (hit.getTextType().type) {
                                case HANDWRITTEN:
                                    textType = 2;
                                    break;
                                case MACHINEWRITTEN:
                                    textType = 3;
                                    break;
                                default:
                                    textType = 1;
                                    break;
                            }

                            Polygon boundingPolygon = MediaStore.toPolygon(hit.getBoundingPolygon());
                            Polygon polygon = MediaStore.toPolygon(hit.getPolygon());

                            // The media id is looked up by the hit's URL, and it is null if the
                            // engine returns a URL that was not in labels.
                            ResultEntity resultEntity = new ResultEntity(
                                    queryId,
                                    labelMap.get(hit.getMediaUrl()),
                                    hit.getScore(),
                                    textType,
                                    hit.getTextType().score,
                                    boundingPolygon, polygon);

                            try {
                                mediaStore.database.getSearchSuggestionDao().insertResult(resultEntity);
                            } catch (Exception ex) {
                                Logger2.logError(MediaStore.class.getName(), ex.getMessage(), ex);
                            }
                        }
                    }
                });
                new StringBuilder("3 results size=").append(hits.size());
                completed = true;
            } catch (Exception e) {
                Logger2.logError(TAG, "error while searching", e);
            } finally {
                // Cancellation takes priority. A search cancelled while running ends with status 4
                // even if the engine returns normally. Without cancellation, full processing gives
                // 3 and any exception gives 2.
                if (control.isTerminated()) {
                    mediaStore.updateStatus(query.id, 4);
                } else if (completed) {
                    mediaStore.updateStatus(query.id, 3);
                } else {
                    mediaStore.updateStatus(query.id, 2);
                }
                // Removing the control makes a later cancelSearch for this id do nothing.
                terminateControls.remove(query.id);
            }
        }
    }

    @Override
    public final LiveData<List<ArgusResult>> getResults(String queryId, Integer textType, long maxResult, double threshold) {
        // A null textType selects searchNear without a type filter. Any other value is passed to
        // searchWithin, together with the same limit and threshold.
        if (textType == null) {
            return mediaStore.database.getSearchQueryDao().searchNear(queryId, maxResult, threshold);
        } else {
            return mediaStore.database.getSearchQueryDao().searchWithin(queryId, textType, maxResult, threshold);
        }
    }

    @Override
    public final LiveData<QueryEntity> getStatus(String queryId) {
        // Emits again whenever the query row changes, which is how observers see each status
        // update made during search.
        return mediaStore.database.getSearchResultDao().observeQuery(queryId);
    }

    @Override
    public final LiveData<Integer> getProgress() {
        // This one instance is shared by every query, so after a search it keeps the last posted
        // value, which is 100 for a search that got past the engine call.
        return progress;
    }

    @Override
    public final void clearHistory() {
        // Removes every stored query row in one DAO call.
        mediaStore.database.getSearchResultDao().deleteAllQueries();
    }
}
