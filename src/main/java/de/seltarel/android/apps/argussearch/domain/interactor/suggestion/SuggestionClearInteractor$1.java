package de.seltarel.android.apps.argussearch.domain.interactor.suggestion;

/**
 *
 * Clears all stored suggestions.
 *
 */

public final class SuggestionClearInteractor$1 implements Runnable {

    final SuggestionClearInteractor interactor;

    public SuggestionClearInteractor$1(final SuggestionClearInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final void run() {
        // Removes all stored suggestions at once; nothing here filters by expression or age.
        interactor.repository.database.suggestionDao().clear();
    }
}
