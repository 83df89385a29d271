/*
 * Serves as the switch function for SearchViewModel.suggestions: for each typed query it returns
 * the DAO's live search results mapped through SuggestionMapper.
 */
package de.seltarel.android.apps.argussearch.ui.search;

import android.arch.core.util.Function;

import android.arch.lifecycle.Transformations;

import de.seltarel.android.apps.argussearch.domain.interactor.suggestion.SuggestionQueryInteractor;

final class SuggestionSwitchMapper implements Function {

  final SearchViewModel model;

  SuggestionSwitchMapper(SearchViewModel model) {
    this.model = model;
  }

  @Override
  public final Object apply(Object input) {
    String query = (String) input;
    SuggestionQueryInteractor interactor = model.suggestionQueryInteractor;
    // A new LiveData is built for each query, so switchMap drops the previous query's source.
    return Transformations.map(interactor.repository.database.suggestionDao().searchLive(query),
        new SuggestionQueryInteractor.SuggestionMapper(interactor, query));
  }
}
