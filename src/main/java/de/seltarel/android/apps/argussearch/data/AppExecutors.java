package de.seltarel.android.apps.argussearch.data;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared executors of the app: disk work runs one task after the other on a single background thread.
 */
public final class AppExecutors {

    private static AppExecutors instance;

    private final Executor diskIO;

    private AppExecutors(final Executor diskIO) {
        this.diskIO = diskIO;
    }

    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors(Executors.newSingleThreadExecutor());
        }
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }
}
