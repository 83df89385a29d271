package com.belmezo.misc.util;

import com.belmezo.misc.logging.Logger2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Collects operation timings.
 */
public class Timings {

    /** Whether timing is enabled. */
    private static final boolean timingEnabled = System.getProperty("stopTimes") != null;
    /**
     * Insertion order keeps the first time each name was recorded; putting an existing name again
     * does not move it.
     */
    private static LinkedHashMap<String, TimingEntry> entries = new LinkedHashMap<>();
    /**
     * Minimum time in seconds (NaN if not available).
     */
    private static double minSeconds = Double.NaN;
    /**
     * Maximum time in seconds (NaN if not available).
     */
    private static double maxSeconds = Double.NaN;
    /** Global listeners interested in all timings. */
    private static ArrayList<TimingListener> listeners = new ArrayList<TimingListener>();

    /** Log that timing is on. */
    static {
        // stopTimes is read once at class initialization; any value enables timing, and changing
        // it later has no effect.
        if (timingEnabled) {
           Logger2.forTag(Timings.class.getName()).log(Logger2.INFO, "Timelogging on");
        }
    }

    /**
     * A record to collect timings of an operation.
     */
    private final static class TimingEntry implements Comparable {

        /** The longest name of all registered timing records. */
        private static int maxNameLength = -1;
        /** The name of the entry. */
        public String name;
        /** Sum of averages. */
        public double averageSum;
        /** Total seconds counted */
        public double totalSeconds;
        /** Total number of operations counted. */
        public long count;

        /** Compares by sum of averages. */
        @Override
        public final int compareTo(final Object o) {
            // Comparing with anything other than a TimingEntry throws ClassCastException. signum
            // turns the difference into -1, 0 or 1.
            final TimingEntry otherEntry = (TimingEntry) o;
            return (int) Math.signum(averageSum - otherEntry.averageSum);
        }

        /**
         * Constructor which takes the string representation of the timed operation.
         * @param name The name of the entry.
         */
        public TimingEntry(final String name) {
            this.name = name;
            averageSum = 0;
            totalSeconds = 0;
            count = 0;
            // Shared across all entries and only ever grows.
            if (this.name.length() > maxNameLength) {
                maxNameLength = this.name.length();
            }
        }
    }

    /**
     * Records a timing to the collected timings.
     */
    public static synchronized void record(final String name, final StopWatch watch) {
        // Watches with no completed interval are skipped, so their NaN average is never added.
        if (watch.count > 0) {
            final TimingEntry timingEntry;
            if (entries.containsKey(name)) {
                timingEntry = entries.get(name);
            } else {
                timingEntry = new TimingEntry(name);
            }
            // Milliseconds become seconds, e.g. 3 intervals totaling 600 ms add 0.2 to averageSum,
            // 0.6 to totalSeconds and 3 to count. Recording the same watch again adds these once
            // more.
            final double average = watch.average() / 1000.0, total = watch.totalElapsed / 1000.0;
            final long count = watch.count;

            timingEntry.averageSum += average;
            timingEntry.totalSeconds += total;
            timingEntry.count += count;
            entries.put(name, timingEntry);
        }
    }

    /**
     * Starts timing if timing is enabled.
     */
    public static void startTiming(final StopWatch watch) {
        // When timing is disabled the watch never starts, its count stays 0, and record ignores
        // it.
        if (timingEnabled) watch.start();
    }

    /**
     * Stops the timing if timing is enabled.
     * @param watch The timer.
     */
    public static void stopTiming(final StopWatch watch) {
        if (timingEnabled) watch.stop();
    }

    /** Listener interface for timing events. */
    public static interface TimingListener {

    }

    /**
     * Adds a global timings listener if timing is enabled.
     */
    public static void addListener(final TimingListener listener) {
        // Listeners are kept only while timing is enabled.
        if (timingEnabled) listeners.add(listener);
    }

    public static boolean isEnabled() {
        return timingEnabled;
    }
}
