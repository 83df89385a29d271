/*
 * Records search expressions as suggestion rows through the suggestion DAO, on the shared disk I/O
 * executor so callers never touch the database on their own thread.
 */
package de.seltarel.android.apps.argussearch.data;

import de.seltarel.android.apps.argussearch.suggestion.SuggestionDatabase;
import de.seltarel.android.apps.argussearch.suggestion.SuggestionEntity;

public final class SuggestionDataStore {
    public SuggestionDatabase database;

    public SuggestionDataStore(SuggestionDatabase database) {
        this.database = database;
    }

    /**
     * Returns at once while the lookup and write run later on the executor, so the row may not
     * exist yet when this call returns.
     */
    public final void insert(final String expression) {
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public final void run() {
                SuggestionEntity existing = database.suggestionDao().findByExpression(expression);
                if (existing == null) {
                    SuggestionEntity suggestion = new SuggestionEntity(expression, System.currentTimeMillis());
                    database.suggestionDao().insert(suggestion);
                } else {
                    // A repeated expression keeps its one row and only gets a newer dateModified,
                    // instead of adding a duplicate.
                    existing.dateModified = System.currentTimeMillis();
                    database.suggestionDao().update(existing);
                }

            }
        });
    }
}
