package de.seltarel.android.apps.argussearch.ui.devoptions.threadtest;

import de.seltarel.ted_mobilesearch.api.SearchEngine;
import de.seltarel.ted_mobilesearch.model.SearchDefinition;

import java.util.concurrent.Callable;

/**
 * Wraps the search so that measure times only the search call.
 */
final class ThreadTestRunner$2 implements Callable {
  final SearchEngine val$engine;
  final SearchDefinition val$definition;

  ThreadTestRunner$2(final SearchEngine engine, final SearchDefinition definition) {
    val$engine = engine;
    val$definition = definition;
  }

  @Override
  public final Object call() {
    // Both extra arguments are passed as null.
    return val$engine.search(val$definition, null, null);
  }
}
