package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;

import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchResponse;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchStatus;

/**
 *
 * Updates the combined search response with a new status, keeping the current results.
 *
 */

public final class SearchStateSources$2 implements Observer {

    final SearchStateSources sources;
    final MediatorLiveData mediator;

    public SearchStateSources$2(final SearchStateSources query, final MediatorLiveData mediator) {
        sources = query;
        this.mediator = mediator;
    }

    @Override
    public final void onChanged(final Object searchStatus) {
        final SearchStatus status = (SearchStatus) searchStatus;
        // LiveData requires setValue on the main thread, so this observer must be called there.
        SearchResponse searchResponse = (SearchResponse) mediator.getValue();
        if (searchResponse == null) {
            // If a status arrives first, the results stay null until the result source emits.
            searchResponse = new SearchResponse(status, null);
        } else {
            // Keeps the last grouped results, so a status change does not clear the list being
            // shown.
            searchResponse = new SearchResponse(status, searchResponse.groupedResults);
        }
        mediator.setValue(searchResponse);
    }
}
