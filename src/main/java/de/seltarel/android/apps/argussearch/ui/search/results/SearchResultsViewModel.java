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

/**
 * Results are derived from the SearchParams published in queryParams; searchInteractor runs the
 * search.
 */
public class SearchResultsViewModel extends AndroidViewModel {

    final SearchInteractor interactor;

    double threshold;
    MutableLiveData<SearchParams> queryParams;
    LiveData<SearchResponse> results;

    private final SearchStateSources searchInteractor;

    public SearchResultsViewModel(Application application) {
        super(application);

        // The saved preference seeds the first parameters, so the first search uses it rather than
        // a default.
        threshold = AppPrefs.getThreshold(application);

        queryParams = new MutableLiveData<>();
        // Initial parameters start at page 1; query stays null and maxResults 0 until they are
        // set.
        SearchParams params = new SearchParams();
        params.threshold = threshold;
        params.page = 1;
        queryParams.b(params);

        searchInteractor = new SearchStateSources(
                InteractorFactory.getSearchStatusInteractor(application),
                InteractorFactory.getSearchInteractor(application)
        );

        interactor = InteractorFactory.getSearchInteractor(application);

        results = Transformations.b(queryParams, new Function<SearchParams, LiveData<SearchResponse>>() {
            @Override
            public LiveData<SearchResponse> apply(final SearchParams params) {
                return searchInteractor.search(params.query, params.page, params.maxResults, params.threshold);
            }
        });
    }

    final void setThreshold(double threshold) {
        SearchParams params = queryParams.b();
        params.threshold = threshold;
        queryParams.a(params);
    }

    /**
     * Mutable holder for one search request; setThreshold changes an instance in place rather than
     * copying it.
     */
    static final class SearchParams {
        String query;
        int page;
        double threshold;
        int maxResults;
    }

}
