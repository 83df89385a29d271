/*
 * Benchmarks the search engine by repeating one search over the flagged media files, timing each
 * run, with thread counts from one up to the processor count. ThreadCountTest.run builds the
 * engine and the path set, then creates a definition for each count. It times each search through
 * TimedSearch and TimingUtils and keeps the outcome as a TestResult. It then shuts the engine down
 * and posts a dialog to the UI thread listing each thread count with its milliseconds. It ends by
 * setting the shared testThread field back to null.
 */
package de.seltarel.android.apps.argussearch.ui.devoptions.threadtest;

import de.seltarel.ted_mobilesearch.api.SearchResults;
import de.seltarel.ted_mobilesearch.model.SearchDefinition;
import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.argusmedia.model.MediaFileEntity;
import de.seltarel.android.apps.argussearch.utils.toUtils.TimingUtils;
import de.seltarel.android.search.SearchEngineFactory;
import de.seltarel.ted_mobilesearch.api.SearchEngine;
import de.seltarel.ted_mobilesearch.model.SearchDefinitionBuilder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public final class ThreadTestRunner {
  // currently running thread test, null when none is running
  public static Thread testThread;

  /**
   * One timed run: the definition used, whose maxNumThreads labels the dialog line, and the
   * duration in milliseconds.
   */
  static final class TestResult {

    final SearchDefinition config;
    private final SearchResults result;
    final long durationMs;

    TestResult(final SearchDefinition config, final SearchResults result, final long durationMs) {
      this.config = config;
      this.result = result;
      this.durationMs = durationMs;
    }
  }

  /**
   * Runs the search once for every thread count up to the number of processors
   * and shows the measured durations in a dialog.
   */
  public static final class ThreadCountTest implements Runnable {
    final Activity activity;
    final String indexName;

    public ThreadCountTest(final Activity activity, final String indexName) {
      this.activity = activity;
      this.indexName = indexName;
    }

    @Override
    public final void run() {
      final List<ThreadTestRunner.TestResult> results = new ArrayList<>();
      // The engine is initialized before any search and shut down only after all runs have
      // finished.
      final SearchEngine engine = SearchEngineFactory.create(activity);
      engine.initialize();
      final List<MediaFileEntity> mediaFiles =
          MediaRepositoryImpl.getInstance(activity).listMediaByFlag(true);
      // A set, so media files that share a URI are searched only once.
      final Set<String> paths = new HashSet<>();
      for (final MediaFileEntity mediaFile : mediaFiles) {
        paths.add(mediaFile.uri);
      }
      final int availableProcessors = Runtime.getRuntime().availableProcessors();
      final int[] batchSizes = {100};
      final int[] queueSizes = {100};
      int testNumber = 1;
      // One run per thread count, because the batch and queue arrays each hold a single size; for
      // example, 4 processors give 4 runs.
      final int testCount = availableProcessors * 1 * 1;
      for (int threadCount = 1; threadCount <= availableProcessors; threadCount++) {
        // Both inner loops stop after index 0, so each thread count is tested only with batch size
        // 100 and queue size 100.
        for (int batchIndex = 0; batchIndex <= 0; batchIndex++) {
          final int batchSize = batchSizes[batchIndex];
          int queueIndex = 0;
          while (queueIndex <= 0) {
            final int queueSize = queueSizes[queueIndex];
            final SearchDefinitionBuilder builder =
                new SearchDefinitionBuilder().maxNumResults(10000).maxNumThreads(threadCount);
            builder.mediaUrls = paths;
            final SearchDefinitionBuilder configured = builder.confMatCursorPageSize(batchSize).confMatBufferSize(queueSize);
            configured.escapeExpression = true;
            configured.exactMatch = false;
            configured.caseSensitive = false;
            final SearchDefinition definition = configured.threshold(0.1).build(indexName);
            // progress message, not displayed
            new StringBuilder("Test progress ").append(testNumber).append(" / ").append(testCount);
            // The casts below expect pair.first to hold the search result and pair.second to hold
            // the elapsed time as a Long.
            final Pair pair = TimingUtils.measure(new TimedSearch(engine, definition));
            results.add(new ThreadTestRunner.TestResult(definition, (SearchResults) pair.first,
                ((Long) pair.second).longValue()));
            queueIndex++;
            testNumber++;
          }
        }
      }
      engine.shutdown();
      activity.runOnUiThread(new Runnable() {
        @Override
        public final void run() {
          final Activity dialogActivity = ThreadCountTest.this.activity;
          // If the activity is finishing, no dialog is shown and the collected results are
          // dropped.
          if (dialogActivity.isFinishing()) {
            return;
          }
          final StringBuilder message = new StringBuilder();
          for (final ThreadTestRunner.TestResult result : results) {
            message.append("#threads=").append(result.config.maxNumThreads)
                .append(" in ").append(result.durationMs).append(" [ms]\n");
          }
          final AlertDialog.Builder alert = new AlertDialog.Builder(dialogActivity);
          alert.setMessage(message.toString());
          alert.show();
        }
      });
      // Runs on the test thread right after the dialog is posted, so testThread may be null before
      // the dialog appears.
      ThreadTestRunner.testThread = null;
    }
  }

  static final class TimedSearch implements Callable {
    final SearchEngine engine;
    final SearchDefinition definition;

    TimedSearch(final SearchEngine engine, final SearchDefinition definition) {
      this.engine = engine;
      this.definition = definition;
    }

    @Override
    public final Object call() {
      // Returns the engine result as a plain Object, which the caller casts back to SearchResults.
      return engine.search(definition, null, null);
    }
  }
}
