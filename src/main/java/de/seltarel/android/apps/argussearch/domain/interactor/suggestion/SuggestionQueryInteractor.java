package de.seltarel.android.apps.argussearch.domain.interactor.suggestion;

import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.data.SuggestionDataStore;

/**
 *
 * Holds the suggestion data store used to provide suggestions.
 *
 */
public final class SuggestionQueryInteractor {

    /**
     * Public so callers and the mapping function can reach the store; it is set once in the
     * constructor.
     */
    @NonNull
    public final SuggestionDataStore repository;

    /**
     * Creates a new instance of SuggestionQueryInteractor.
     *
     * @param repository used for querying suggestions from data storage.
     */
    public SuggestionQueryInteractor(final SuggestionDataStore repository){
        this.repository = repository;
    }

}
