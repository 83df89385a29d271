package de.seltarel.android.apps.argussearch.ui.home;

/**
 * Holds a value together with its view type; the stamp starts out as the view type.
 */
public final class TaggedValue {
    /**
     * Both viewType and stamp start from the given view type; view type 3 gives stamp 3.
     */
    TaggedValue(int viewType, Object value) {
        this.viewType = viewType;
        stamp = viewType;
        this.value = value;
    }

    int viewType;
    long stamp;
    Object value;
}
