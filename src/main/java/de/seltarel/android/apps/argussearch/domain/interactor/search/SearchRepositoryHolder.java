/*
 * Bundles one search data repository into an immutable object whose public final field is set only
 * by the constructor.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.data.search.SearchDataRepository;

/**
 *
 * Container class for repository.
 *
 */
public final class SearchRepositoryHolder {

    @NonNull
    public final SearchDataRepository repository;

    public SearchRepositoryHolder(@NonNull final SearchDataRepository repository){
        this.repository = repository;
    }
}
