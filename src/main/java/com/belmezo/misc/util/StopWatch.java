package com.belmezo.misc.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Stops time elapsed.
 */
public final class StopWatch {
    /**
     * Locale.US fixes '.' as the decimal separator whatever the default locale is.
     */
    private final DecimalFormat formatter = new DecimalFormat("0.000",new DecimalFormatSymbols(Locale.US));
    /** Time at which stopwatch was started, -1 if not running. */
    private long startedAt = -1;
    /** Number of milliseconds of the last start/stop interval. */
    public long lastElapsed = 0;
    /** Total number of milliseconds of all start/stop intervals. */
    public long totalElapsed = 0;
    /** Number of completed start/stop intervals. */
    int count = 0;

    /**
     * Starts this stopwatch.
     */
    public final void start() {
        // Restarting a running watch first closes the current interval, so that interval is
        // counted.
        if (isRunning()) {
            stop();
        }
        startedAt = System.currentTimeMillis();
    }

    /**
     * Stops this stopwatch.
     */
    public final void stop() {
        if (isRunning()) {
            // Only a completed start/stop pair updates the totals and the count.
            lastElapsed = System.currentTimeMillis()-startedAt;
            totalElapsed += lastElapsed;
            ++count;
            // reset start
            startedAt = -1;
        }
    }

    /**
     * Checks whether this stopwatch is currently running.
     * @return True iff a start did not already get a stop.
     */
    private boolean isRunning() {
        // -1 is the "not running" marker set by stop.
        return startedAt != -1;
    }

    /**
     * Computes the average time of all start/stop intervals.
     */
    public final double average() {
        // With no completed interval this is 0.0/0.0, i.e. NaN.
        return (double)totalElapsed/(double)count;
    }

    @Override
    public final String toString() {
        // Milliseconds are shown as seconds with three decimals, e.g. 1234 ms becomes "1.234".
        return new StringBuilder()
                .append("StopWatch{count=")
                .append(count)
                .append(", curr time=")
                .append(formatter.format(lastElapsed/1000.0))
                .append(" sec, avg time=")
                .append(formatter.format(average()/1000.0))
                .append(" sec}")
                .toString();
    }
}
