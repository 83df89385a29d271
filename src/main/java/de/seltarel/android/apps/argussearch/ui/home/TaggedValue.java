package de.seltarel.android.apps.argussearch.ui.home;

/**
 * Holds a value together with a count; the stamp starts out as the count.
 */
public final class TaggedValue {
    /**
     * Both count and stamp start from the given count; count 3 gives stamp 3.
     */
    TaggedValue(int count, Object value) {
        this.count = count;
        stamp = count;
        this.value = value;
    }

    int count;
    long stamp;
    Object value;
}
