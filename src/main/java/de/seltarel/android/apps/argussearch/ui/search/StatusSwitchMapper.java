package de.seltarel.android.apps.argussearch.ui.search;

/**
 * Maps a query String to the status that suggestionInteractor observes for it.
 */
final class StatusSwitchMapper implements android.arch.a.c.a {

  final SearchViewModel model;

  StatusSwitchMapper(SearchViewModel model) {
    this.model = model;
  }

  @Override
  public final Object a(Object input) {
    String query = (String) input;
    return model.suggestionInteractor.observeStatus(query);
  }
}
