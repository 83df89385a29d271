package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchResponse;

/**
 *
 * Wrapper around search result interactor and search status interactor.
 *
 */
public final class SearchStateSources {

    /**
     * Both sources feed one combined response, and status and results update it independently.
     */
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
        final MediatorLiveData<SearchResponse> mediator = new MediatorLiveData<>();
        mediator.addSource(resultSource.search(queryId, textType, dateFilter, threshold), new SearchStateSources$1(this, mediator));
        mediator.addSource(statusSource.observeStatus(queryId), new SearchStateSources$2(this, mediator));
        return mediator;
    }
}
