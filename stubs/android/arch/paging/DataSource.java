// Stand-in for android.arch.paging.DataSource of the Android paging library 1.0 (not served on the registry).
package android.arch.paging;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A source of pages. Once invalidated it loads nothing more, and whoever built a list from it makes a new one
 * through its {@link Factory}.
 */
public abstract class DataSource<Key, Value> {

    /** Builds a new data source each time the previous one has become invalid. */
    public abstract static class Factory<Key, Value> {
        public abstract DataSource<Key, Value> create();
    }

    /** Told once, when the data source becomes invalid. */
    public interface InvalidatedCallback {
        void onInvalidated();
    }

    private final AtomicBoolean invalid = new AtomicBoolean(false);

    private final CopyOnWriteArrayList<InvalidatedCallback> onInvalidatedCallbacks = new CopyOnWriteArrayList<>();

    DataSource() {
    }

    public void addInvalidatedCallback(InvalidatedCallback onInvalidatedCallback) {
        onInvalidatedCallbacks.add(onInvalidatedCallback);
    }

    public void removeInvalidatedCallback(InvalidatedCallback onInvalidatedCallback) {
        onInvalidatedCallbacks.remove(onInvalidatedCallback);
    }

    public void invalidate() {
        if (invalid.compareAndSet(false, true)) {
            for (InvalidatedCallback callback : onInvalidatedCallbacks) {
                callback.onInvalidated();
            }
        }
    }

    public boolean isInvalid() {
        return invalid.get();
    }
}
