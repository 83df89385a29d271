package de.seltarel.android.apps.argussearch.ui.search;

import android.arch.core.util.Function;

/**
 * Maps a query String to the status that statusInteractor observes for it.
 */
final class StatusSwitchMapper implements Function {

  final SearchViewModel model;

  StatusSwitchMapper(SearchViewModel model) {
    this.model = model;
  }

  @Override
  public final Object apply(Object input) {
    String query = (String) input;
    return model.statusInteractor.observeStatus(query);
  }
}
