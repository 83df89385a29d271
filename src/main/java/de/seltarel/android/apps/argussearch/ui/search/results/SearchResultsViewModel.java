/*
 * Keeps the current search parameters in a LiveData and exposes results, which a switchMap
 * re-queries each time those parameters are set. The threshold starts from AppPrefs and the text
 * type from 1. setThreshold mutates the held SearchParams and republishes the same object, which
 * makes SearchStateSources run a new search with it.
 */
package de.seltarel.android.apps.argussearch.ui.search.results;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;

import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchStateSources;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchResponse;

public class SearchResultsViewModel extends AndroidViewModel {

    final SearchInteractor interactor;

    /**
     * Holds only the value read at construction; setThreshold changes the parameters, not this
     * field.
     */
    double threshold;
    MutableLiveData<SearchParams> queryParams;
    LiveData<SearchResponse> results;

    private final SearchStateSources searchInteractor;

    public SearchResultsViewModel(Application application) {
        super(application);

        threshold = AppPrefs.getSearchThreshold(application);

        queryParams = new MutableLiveData<>();
        // Initial parameters start with text type 1; queryId stays null and dateFilter 0 until
        // they are set.
        SearchParams params = new SearchParams();
        params.threshold = threshold;
        params.textType = 1;
        queryParams.setValue(params);

        searchInteractor = new SearchStateSources(
                InteractorFactory.getSearchStatusInteractor(application),
                InteractorFactory.getSearchInteractor(application)
        );

        interactor = InteractorFactory.getSearchInteractor(application);

        // switchMap drops the previous search LiveData each time queryParams changes, so observers
        // only see results for the latest parameters.
        results = Transformations.switchMap(queryParams, new Function<SearchParams, LiveData<SearchResponse>>() {
            @Override
            public LiveData<SearchResponse> apply(final SearchParams params) {
                return searchInteractor.search(params.queryId, params.textType, params.dateFilter, params.threshold);
            }
        });
    }

    /**
     * Changes the same instance in place; setValue still notifies observers and so restarts the
     * search. queryParams always has a value because the constructor sets one.
     */
    final void setThreshold(double threshold) {
        SearchParams params = queryParams.getValue();
        params.threshold = threshold;
        queryParams.setValue(params);
    }

    /**
     * Mutable holder whose current instance lives in queryParams.
     */
    static final class SearchParams {
        String queryId;
        int textType;
        double threshold;
        int dateFilter;
    }

}
