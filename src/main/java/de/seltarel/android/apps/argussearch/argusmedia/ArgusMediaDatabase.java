/*
 * Provides one process-wide Room database, stored in the file argusmedia.db, and hands out its
 * data access objects. Callers first get the shared instance from getInstance and then call the
 * abstract accessors on it; Room generates the subclass that implements them.
 */
package de.seltarel.android.apps.argussearch.argusmedia;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import de.seltarel.android.apps.argussearch.argusmedia.dao.BaseMediaDao;
import de.seltarel.android.apps.argussearch.argusmedia.dao.MediaEntityDao;
import de.seltarel.android.apps.argussearch.argusmedia.dao.ProcessDao;
import de.seltarel.android.apps.argussearch.argusmedia.dao.ProcessLimitRepository;
import de.seltarel.android.apps.argussearch.argusmedia.dao.RelationDao;
import de.seltarel.android.apps.argussearch.argusmedia.dao.TaskDao;
import de.seltarel.android.apps.argussearch.search.dao.QueryDao;
import de.seltarel.android.apps.argussearch.search.dao.ResultDao;
import de.seltarel.android.apps.argussearch.search.dao.SearchRepository;

public abstract class ArgusMediaDatabase extends RoomDatabase {

    /**
     * volatile makes the double-checked lock below publish a fully built database to other
     * threads.
     */
    private static volatile ArgusMediaDatabase instance;

    /**
     * Builds the database once, under the class lock, with the application context so no activity
     * is kept alive; later calls return the same object.
     */
    public static ArgusMediaDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ArgusMediaDatabase.class) {
                if (instance == null) {
                    // When the schema version changes and no migration is defined, the destructive
                    // fallback drops and recreates the tables, losing stored rows. DAO calls are
                    // also allowed on the main thread.
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            ArgusMediaDatabase.class,
                            "argusmedia.db")
                            .fallbackToDestructiveMigration()
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract BaseMediaDao getMediaDao();

    public abstract MediaEntityDao getCacheDao();

    public abstract TaskDao getFavoriteDao();

    public abstract RelationDao getHistoryDao();

    public abstract ProcessDao getPlaylistDao();

    public abstract ProcessLimitRepository getDownloadDao();

    public abstract QueryDao getSearchResultDao();

    public abstract ResultDao getSearchSuggestionDao();

    public abstract SearchRepository getSearchQueryDao();

}
