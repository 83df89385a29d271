package de.seltarel.android.apps.argussearch.domain.interactor.suggestion;

import de.seltarel.android.apps.argussearch.data.SuggestionDataStore;

import io.reactivex.Completable;

/**
 *
 * Holds the suggestion data store used to clear suggestions.
 *
 */
public final class SuggestionClearInteractor {

    /**
     * Package-private so the clearing Runnable in this package can reach the store's database
     * through this field.
     */
    final SuggestionDataStore repository;

    /**
     * Creates a new instance of SuggestionClearInteractor.
     *
     * @param repository used for clearing suggestions from data storage.
     */
    public SuggestionClearInteractor(final SuggestionDataStore repository){
        this.repository = repository;
    }

    /**
     * Clears all stored suggestions when subscribed.
     */
    public Completable clearSuggestions() {
        return Completable.fromRunnable(new SuggestionClearInteractor.ClearAllTask(this));
    }

    /**
     *
     * Clears all stored suggestions.
     *
     */

    public static final class ClearAllTask implements Runnable {

        final SuggestionClearInteractor interactor;

        public ClearAllTask(final SuggestionClearInteractor interactor) {
            this.interactor = interactor;
        }

        @Override
        public final void run() {
            // Removes all stored suggestions at once; nothing here filters by expression or age.
            interactor.repository.database.suggestionDao().clear();
        }
    }
}
