package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;

import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchResponse;

import java.util.List;

/**
 *
 * Updates the combined search response with a new result list, keeping the current status.
 *
 */

public final class SearchStateSources$1 implements Observer {

    final SearchStateSources sources;
    final MediatorLiveData mediator;

    public SearchStateSources$1(final SearchStateSources query, final MediatorLiveData mediator) {
        sources = query;
        this.mediator = mediator;
    }

    @Override
    public final void onChanged(final Object resultList) {
        final List searchResult = (List) resultList;
        // Builds a new response instead of changing the old one, so observers always receive a new
        // object.
        SearchResponse searchResponse = (SearchResponse) mediator.getValue();
        if (searchResponse == null) {
            // Results can arrive before any status, and the status then stays null until the
            // status source emits.
            searchResponse = new SearchResponse(null, searchResult);
        } else {
            searchResponse = new SearchResponse(searchResponse.status, searchResult);
        }
        mediator.setValue(searchResponse);
    }
}
