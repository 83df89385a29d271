/*
 * Bundles one suggestion data store into an immutable object whose public final field is set only
 * by the constructor.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.suggestion;

import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.data.SuggestionDataStore;

/**
 *
 * Container class for repositories
 *
 */
public final class SuggestionRepositoryHolder {

    @NonNull
    public final SuggestionDataStore repository;

    public SuggestionRepositoryHolder(@NonNull final SuggestionDataStore repository){
        this.repository = repository;
    }
}
