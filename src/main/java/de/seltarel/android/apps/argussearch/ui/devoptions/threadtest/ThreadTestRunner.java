package de.seltarel.android.apps.argussearch.ui.devoptions.threadtest;

import de.seltarel.ted_mobilesearch.api.SearchResults;
import de.seltarel.ted_mobilesearch.model.SearchDefinition;

public final class ThreadTestRunner {
  // currently running thread test, null when none is running
  public static Thread testThread;

  /**
   * One measured run: the definition used, its results and the search time in milliseconds.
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

}
