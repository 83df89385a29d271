package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.data.search.SearchDataRepository;

/**
 *
 * Holds the repository used to save a query for search.
 *
 */
public final class SearchSaveInteractor {

    /**
     * Package-private so the saving Runnable in this package can reach the repository.
     */
    @NonNull
    final SearchDataRepository repository;

    public SearchSaveInteractor(final SearchDataRepository repository){
        this.repository = repository;
    }
}
