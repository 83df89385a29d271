/*
 * Holds one process-wide mutable integer counter that starts at zero.
 */
package de.seltarel.android.apps;

public final class AppCounter {
    public static int counter = 0;
}
