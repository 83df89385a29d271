package de.seltarel.nn;

/**
 * Base class for container objects carrying a handle value.
 *
 */
public class NativeObject {

    /**
     * Handle value
     */
    public long nativeHandle = 0L;
}
