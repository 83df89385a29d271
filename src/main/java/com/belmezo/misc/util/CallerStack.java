package com.belmezo.misc.util;

import java.util.Arrays;

/**
 * Provides the caller stack.
 */
public final class CallerStack {
    /**
     * Returns StackTraceElements of the calling method and callers thereafter.
     * First element is always the calling method.
     */
    public static StackTraceElement[] getCallerStack() {
        // skip first element to omit this method itself
        StackTraceElement[] elements = new Throwable().getStackTrace();
        // Frame 0 is this method, so copying from 1 makes the caller index 0.
        return Arrays.copyOfRange(elements, 1, elements.length);
    }
}
