package de.seltarel.android.apps.argussearch.utils.toUtils;

import android.util.Pair;

import java.util.concurrent.Callable;

/**
 * Measures how long a piece of work takes (developer options' thread test).
 */
public final class TimingUtils {

    private TimingUtils() {
    }

    /**
     * Runs callable and returns its result together with the time it took in milliseconds.
     */
    public static <T> Pair<T, Long> measure(final Callable<T> callable) {
        final long start = System.currentTimeMillis();
        final T result;
        try {
            result = callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return new Pair<>(result, System.currentTimeMillis() - start);
    }
}
