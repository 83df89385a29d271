/*
 * Combines the result stream and the status stream for one query into a single LiveData of search
 * responses. search builds a MediatorLiveData and registers the result LiveData from
 * SearchInteractor and the status LiveData from SearchStatusInteractor as its sources, each with
 * its own observer. Each observer reads the mediator's current response, replaces only its own
 * half and sets a new response, so the latest results and the latest status travel together. Until
 * both sources have emitted, the missing half is null.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchResponse;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchStatus;

import java.util.List;

/**
 *
 * Wrapper around search result interactor and search status interactor.
 *
 */
public final class SearchStateSources {

    @NonNull
    public final SearchStatusInteractor statusSource;
    @NonNull
    public final SearchInteractor resultSource;

    public SearchStateSources(@NonNull final SearchStatusInteractor statusSource, @NonNull final SearchInteractor resultSource){
        this.statusSource = statusSource;
        this.resultSource = resultSource;
    }

    /**
     * Results and status of the query queryId in one response: the results filtered by text type
     * and date (see SearchInteractor.search), the status from the status source.
     */
    public LiveData<SearchResponse> search(final String queryId, final int textType, final int dateFilter, final double threshold) {
        // A new mediator is made on each call, so callers get independent sources;
        // MediatorLiveData observes them only while the mediator itself has active observers.
        final MediatorLiveData<SearchResponse> mediator = new MediatorLiveData<>();
        // The four arguments are forwarded in order as SearchInteractor.search's expression, type
        // filter id, time filter id and radius.
        mediator.addSource(resultSource.search(queryId, textType, dateFilter, threshold), new SearchStateSources.ResultsObserver(this, mediator));
        mediator.addSource(statusSource.observeStatus(queryId), new SearchStateSources.StatusObserver(this, mediator));
        return mediator;
    }

    /**
     *
     * Updates the combined search response with a new result list, keeping the current status.
     *
     */

    public static final class ResultsObserver implements Observer {

        final SearchStateSources sources;
        final MediatorLiveData mediator;

        public ResultsObserver(final SearchStateSources query, final MediatorLiveData mediator) {
            sources = query;
            this.mediator = mediator;
        }

        @Override
        public final void onChanged(final Object resultList) {
            final List searchResult = (List) resultList;
            SearchResponse searchResponse = (SearchResponse) mediator.getValue();
            // On the first result emission no response exists yet, so the status stays null until
            // the status source emits.
            if (searchResponse == null) {
                searchResponse = new SearchResponse(null, searchResult);
            } else {
                searchResponse = new SearchResponse(searchResponse.status, searchResult);
            }
            mediator.setValue(searchResponse);
        }
    }

    /**
     *
     * Updates the combined search response with a new status, keeping the current results.
     *
     */

    public static final class StatusObserver implements Observer {

        final SearchStateSources sources;
        final MediatorLiveData mediator;

        public StatusObserver(final SearchStateSources query, final MediatorLiveData mediator) {
            sources = query;
            this.mediator = mediator;
        }

        @Override
        public final void onChanged(final Object searchStatus) {
            final SearchStatus status = (SearchStatus) searchStatus;
            // Results from the earlier response are carried over; before any result emission they
            // are null.
            SearchResponse searchResponse = (SearchResponse) mediator.getValue();
            if (searchResponse == null) {
                searchResponse = new SearchResponse(status, null);
            } else {
                searchResponse = new SearchResponse(status, searchResponse.groupedResults);
            }
            mediator.setValue(searchResponse);
        }
    }
}
