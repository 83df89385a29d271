package com.belmezo.misc.util;

import java.io.PrintStream;

/**
 * A simple logging wrapper.
 */
public final class Log2 {

    /** The standard output. */
    private static PrintStream out = System.out;
    /**
     * The names of the default system properties to be logged.
     */
    private final static String[] systemPropertyNames = new String[]{
            "os.name",
            "os.version",
            "os.arch",
            "file.encoding",
            "java.version",
            "user.language"};

    /** Checks whether the Java runtime is a mobile runtime (RoboVM or Dalvik). */
    public static boolean isMobileRuntime() {
        // Matched by substring of the java.vm.name system property.
        return System.getProperty("java.vm.name").contains("RoboVM") || System.getProperty("java.vm.name").contains("Dalvik");
    }

    /**
     * Logs the first of the given messages to the default output.
     * This method prepends a stack frame of the call chain,
     * four levels above this method, to the message.
     *
     * @param messages The messages to log.
     */
    public static void log(final Object... messages) {
        // Index 0 is this method, so 4 is the frame four calls above it. A shorter stack throws
        // ArrayIndexOutOfBoundsException.
        final StackTraceElement caller = CallerStack.getCallerStack()[4];
        out.print(caller);
        out.print(":");
        // Only the first message is printed. Calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i <= 0; ++i) {
            final Object message = messages[i];
            out.print(" ");
            out.print(message);
        }
        out.flush();
        out.println();
    }
}
