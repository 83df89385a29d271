/*
 * Gives the app one lazily built Room database for suggestions, stored in "suggestion.db", and
 * exposes its DAO.
 */
package de.seltarel.android.apps.argussearch.suggestion;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public abstract class SuggestionDatabase extends RoomDatabase {

    private static volatile SuggestionDatabase instance;

    /**
     * Double-checked locking on the volatile field builds the database only once. A schema version
     * change without a migration drops the stored suggestions, and main-thread queries are
     * allowed.
     */
    public static SuggestionDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (SuggestionDatabase.class) {
                if (instance == null) {
                    RoomDatabase.Builder builder = Room.databaseBuilder(context.getApplicationContext(), SuggestionDatabase.class, "suggestion.db");
                    builder.fallbackToDestructiveMigration();
                    builder.allowMainThreadQueries();
                    instance = (SuggestionDatabase) builder.build();
                }
            }
        }
        return instance;
    }

    abstract public SuggestionDao suggestionDao();
}
