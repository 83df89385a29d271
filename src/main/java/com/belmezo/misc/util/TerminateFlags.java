package com.belmezo.misc.util;

import com.belmezo.misc.logging.Logger2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Threadsafe flags for whether threads are to be terminated.
 */
public class TerminateFlags {

    /** The logger tag of this class. */
    private static final String className = TerminateFlags.class.getName();

    /** Throw exception if flag with matching thread is missing when a flag is checked. */
    public static boolean throwOnMissing = false;

    /** Whether to do profiling. */
    public static boolean profiling = false;

    /** Current flags. */
    private static final Map<String, Boolean> flags = new HashMap<>();

    /** Recognized flags. */
    private static final Set<String> recognized = new HashSet<>();

    /** Current start timings. */
    private static final Map<String, TimingRecord> startRecords = new HashMap<>();

    /** Max nanoseconds spent between checks, per thread key, previous caller chain and current caller chain. */
    private static final Map<String, Map<String, Map<String, long[]>>> callerTimes = new HashMap<>();

    /** Relation between caller and call */
    private static final Map<String, Set<String>> callGraph = new HashMap<>();

    /** Counter that wraps around to trigger the periodic removal of dead threads from flags. */
    private static byte cleanupCounter = 0;

    /**
     * Sets a terminated-flag.
     * @param threadKey Key of the thread to be set.
     * @param value     The value to set.
     */
    public static void setFlag(final String threadKey, boolean value) {
        // flags and recognized are only read or changed while holding the flags monitor.
        synchronized (flags) {
            // A null return means this key had no flag before, so the message is logged once per
            // key, or again after cleanup removed it.
            final Boolean insertedValue = flags.put(threadKey, value);
            if (insertedValue == null) {
                Logger2.forTag(className).log(Logger2.DEBUG, "add terminate flag for " + threadKey);
            }

            // Clearing a flag re-arms the first-recognition log for the next time it is set.
            if (!value) {
                // unset recognize
                recognized.remove(threadKey);
            }

            // remove dead Threads every 256 calls if more than 100 elements
            if (++cleanupCounter == 0 && flags.size() > 100) {
                // The byte counter returns to 0 every 256th call, and only then is cleanup tried,
                // and only with more than 100 flags.
                cleanupDeadThreads();
            }
        }
    }

    /**
     * Removes all threads not alive from the flag map.
     */
    private static void cleanupDeadThreads() {
        // get all Threads
        final Thread[] threads = new Thread[Thread.activeCount()];
        // Only threads of the current thread's group and its subgroups are enumerated, at most as
        // many as the array holds. Flags of threads not listed are removed.
        final int count = Thread.enumerate(threads);

        // find all alive Threads
        final Set<String> aliveAndRecognizedThreads = new HashSet<>();
        for (int i = 0; i < count; ++i) {
            // Keys come from threadKey, so a flag survives while any live thread yields the same
            // key.
            aliveAndRecognizedThreads.add(threadKey(threads[i]));
        }

        // iterate over a copy, the map is modified in the loop
        for (String key : new HashSet<>(flags.keySet())) {
            if (!aliveAndRecognizedThreads.contains(key)) {
                // remove all dead threads
                flags.remove(key);
                recognized.remove(key);
            }
        }
    }

    /**
     * Captures the caller chain and remembers these calls in {@link #callGraph}.
     *
     * @return String-representation of the callerchain.
     */
    private static String captureCallerChain() {
        // Frames of this class are skipped below, including this method.
        final StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        final StringBuilder stringBuilder = new StringBuilder();

        String caller = null, call = null;

        // Edges run from each frame to the next outer one, since stack traces list the innermost
        // call first.
        synchronized (callGraph) {

            for (int i = 0; i < stackTraceElements.length; ++i) {
                final StackTraceElement ste = stackTraceElements[i];

                if (!ste.getClassName().equals(className)) {
                    call = ste.getClassName() + "." + ste.getMethodName();

                    if (caller != null) {
                        Set<String> callSet = callGraph.get(caller);

                        if (callSet == null) {
                            callSet = new HashSet<>();
                            callGraph.put(caller, callSet);
                        }

                        callSet.add(call);
                    }

                    caller = call;

                    // Each frame contributes "class:line"; method names are not part of this key.
                    stringBuilder.append(ste.getClassName()).append(':').append(ste.getLineNumber()).append('\n');
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Get a terminate-flag.
     * If {@link #throwOnMissing} is set and flag is not set an IllegalArgumentException is thrown.
     * @param threadKey Key of flag to be accessed.
     * @return The flag or false. If the flag is false it still might not be set therefore the default and it will have the same effect.
     */
    private static boolean checkFlag(final String threadKey) {
        // Locks are nested as flags, then callerTimes, then callGraph; keep that order.
        synchronized (flags) {

            if (profiling) {
                synchronized (callerTimes) {

                    final String caller = captureCallerChain();
                    final long nowNanos = System.nanoTime();

                    // Ending record.

                    TimingRecord record = startRecords.get(threadKey);

                    // Keeps the longest time seen between two checks, per thread key, previous
                    // caller chain and current caller chain.
                    if (record != null) {
                        Map<String, Map<String, long[]>> callerCallTimes = callerTimes.get(threadKey);
                        if (callerCallTimes == null) {
                            callerCallTimes = new HashMap<>();
                            callerTimes.put(threadKey, callerCallTimes);
                        }

                        Map<String, long[]> callTimes = callerCallTimes.get(record.caller);
                        if (callTimes == null) {
                            callTimes = new HashMap<>();
                            callerCallTimes.put(record.caller, callTimes);
                        }

                        long[] max = callTimes.get(caller);
                        if (max == null) {
                            max = new long[1];
                            callTimes.put(caller, max);
                        }
                        // Measured in nanoseconds since the previous check of this thread key.
                        final long spent = nowNanos - record.startNanos;
                        if (spent > max[0]) {
                            max[0] = spent;
                        }
                    } else {
                        // This is the First Read! Need to be completed in next check!
                        record = new TimingRecord();
                        // The first check of a thread key only starts a record; nothing is
                        // measured yet.
                        startRecords.put(threadKey, record);
                    }

                    // Start new Record.
                    record.caller = caller;
                    // The record is reused: this check becomes the start of the next interval.
                    record.startNanos = nowNanos;

                }
            }

            // Get the real Value
            final Boolean result = flags.get(threadKey);
            // A missing flag reads as false unless throwOnMissing is set.
            if (result == null) {
                if (throwOnMissing) {
                    throw new IllegalArgumentException("no terminate flag set for " + threadKey);
                } else {
                    return false;
                }
            } else {
                // Check recognized.
                if (result && !recognized.contains(threadKey) && Logger2.forTag(className).isDebugEnabled()) {
                    // The trace is logged once per key only while debug logging is enabled; with
                    // it off, recognized stays unchanged here.
                    Logger2.forTag(className).logThrowable(Logger2.DEBUG, "first time termination recognized", new Throwable());

                    // Set as recognized.
                    recognized.add(threadKey);
                }

                return result;
            }
        }
    }

    /**
     * Queries termination-flag for current thread.
     */
    public static boolean isTerminated() {
        return checkFlag(threadKey(Thread.currentThread()));
    }

    /**
     * Return a unique Identifier of given Thread.
     * @return Unique Identifier String.
     */
    public static String threadKey(final Thread thread) {
        final String name = thread.getName();
        final long threadId = thread.getId();
        // "##CHILD##_" is 10 characters. "##CHILD##_worker_7" gives "worker_7", which is the key
        // of a thread named "worker" with id 7; others get name + '_' + id, e.g. "main_1".
        return name.startsWith("##CHILD##_") ? name.substring(10) : name + '_' + threadId;
    }

    /**
     * Save Timings for a certain ThreadID.
     */
    private static final class TimingRecord {
        /**
         * Caller chain and nanoTime of the previous check of one thread key.
         */
        String caller;
        long startNanos;
    }
}
