// Stand-in for android.arch.paging.PagedList of the Android paging library 1.0 (not served on the registry).
// Works with PositionalDataSource only (the one kind the project's Room queries give).
package android.arch.paging;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A list whose items load page by page from a {@link PositionalDataSource}. The first load runs when the list is
 * built; after that {@link #loadAround(int)} fetches the pages near an index on the fetch executor and stores them
 * on the notify (main) executor, telling the callbacks which positions changed. With a known total count the list
 * has its full size from the start, holding null for items not loaded yet; without it the list grows at its end.
 */
public class PagedList<T> extends AbstractList<T> {

    /** How a list loads: items per page, how near to the end of the loaded items loading starts, first load. */
    public static class Config {
        public final int pageSize;
        public final int prefetchDistance;
        public final boolean enablePlaceholders;
        public final int initialLoadSizeHint;

        Config(int pageSize, int prefetchDistance, boolean enablePlaceholders, int initialLoadSizeHint) {
            if (pageSize < 1) {
                throw new IllegalArgumentException("Page size must be a positive number");
            }
            this.pageSize = pageSize;
            this.prefetchDistance = prefetchDistance;
            this.enablePlaceholders = enablePlaceholders;
            this.initialLoadSizeHint = initialLoadSizeHint;
        }

        /** The library's defaults: prefetch one page, placeholders on, a first load of three pages. */
        static Config ofPageSize(int pageSize) {
            return new Config(pageSize, pageSize, true, pageSize * 3);
        }
    }

    /** Told which positions of the list changed after it was handed out. */
    public abstract static class Callback {
        public abstract void onChanged(int position, int count);

        public abstract void onInserted(int position, int count);

        public abstract void onRemoved(int position, int count);
    }

    private final PositionalDataSource<T> dataSource;
    private final Executor mainThreadExecutor;
    private final Executor backgroundThreadExecutor;
    private final Config config;

    private final ArrayList<T> storage = new ArrayList<>();
    /** Pages (index / pageSize) loaded or being loaded. */
    private final BitSet requestedPages = new BitSet();
    private final ArrayList<WeakReference<Callback>> callbacks = new ArrayList<>();

    /** False when the data source gave no total count: the list then grows at its end. */
    private boolean countKnown = true;
    private boolean endReached;
    private boolean appending;
    private volatile boolean detached;
    private int lastLoad;

    PagedList(DataSource<?, T> dataSource, Executor mainThreadExecutor, Executor backgroundThreadExecutor,
              Config config, Object initialKey) {
        if (!(dataSource instanceof PositionalDataSource)) {
            throw new IllegalArgumentException("only PositionalDataSource is supported");
        }
        this.dataSource = (PositionalDataSource<T>) dataSource;
        this.mainThreadExecutor = mainThreadExecutor;
        this.backgroundThreadExecutor = backgroundThreadExecutor;
        this.config = config;
        this.lastLoad = initialKey instanceof Integer ? (Integer) initialKey : 0;
        loadInitial();
        if (this.dataSource.isInvalid()) {
            detached = true;
        }
    }

    private void loadInitial() {
        final int pageSize = config.pageSize;
        // the first load is a whole number of pages that covers the hint
        final int loadSize = Math.max(1, (config.initialLoadSizeHint + pageSize - 1) / pageSize) * pageSize;
        final int start = Math.max(0, lastLoad - loadSize / 2);
        this.dataSource.loadInitial(
                new PositionalDataSource.LoadInitialParams(start, loadSize, pageSize, config.enablePlaceholders),
                new PositionalDataSource.LoadInitialCallback<T>() {
                    @Override
                    public void onResult(List<T> data, int position, int totalCount) {
                        if (dataSource.isInvalid()) {
                            detached = true;
                            return;
                        }
                        storage.clear();
                        storage.addAll(Collections.<T>nCopies(totalCount, null));
                        for (int i = 0; i < data.size() && position + i < totalCount; i++) {
                            storage.set(position + i, data.get(i));
                        }
                        // the first and last page may be loaded only in part: those count as loaded too
                        if (!data.isEmpty()) {
                            requestedPages.set(position / pageSize, (position + data.size() - 1) / pageSize + 1);
                        }
                    }

                    @Override
                    public void onResult(List<T> data, int position) {
                        if (dataSource.isInvalid()) {
                            detached = true;
                            return;
                        }
                        countKnown = false;
                        storage.clear();
                        storage.addAll(data);
                        endReached = data.size() < loadSize;
                    }
                });
    }

    @Override
    public T get(int index) {
        return storage.get(index);
    }

    @Override
    public int size() {
        return storage.size();
    }

    /** Loads the pages within the prefetch distance of index that are not loaded yet. */
    public void loadAround(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        lastLoad = index;
        if (detached) {
            return;
        }
        if (!countKnown) {
            if (!endReached && !appending && index + config.prefetchDistance >= size()) {
                loadRange(size(), config.pageSize);
            }
            return;
        }
        final int pageSize = config.pageSize;
        final int firstPage = Math.max(0, index - config.prefetchDistance) / pageSize;
        final int lastPage = Math.min(size() - 1, index + config.prefetchDistance) / pageSize;
        for (int page = firstPage; page <= lastPage; page++) {
            if (!requestedPages.get(page)) {
                requestedPages.set(page);
                final int start = page * pageSize;
                loadRange(start, Math.min(pageSize, size() - start));
            }
        }
    }

    private void loadRange(final int start, final int count) {
        if (!countKnown) {
            appending = true;
        }
        backgroundThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (detached) {
                    return;
                }
                if (dataSource.isInvalid()) {
                    detach();
                    return;
                }
                dataSource.loadRange(new PositionalDataSource.LoadRangeParams(start, count),
                        new PositionalDataSource.LoadRangeCallback<T>() {
                            @Override
                            public void onResult(final List<T> data) {
                                // asked here, off the main thread: a Room source asks its database
                                final boolean invalid = dataSource.isInvalid();
                                mainThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        onPageLoaded(start, count, data, invalid);
                                    }
                                });
                            }
                        });
            }
        });
    }

    private void onPageLoaded(int start, int count, List<T> data, boolean invalid) {
        if (detached || invalid) {
            detached = true;
            return;
        }
        if (!countKnown) {
            appending = false;
            endReached = data.size() < count;
            if (!data.isEmpty()) {
                storage.addAll(data);
                dispatch(2, start, data.size());
            }
            return;
        }
        final int n = Math.min(data.size(), size() - start);
        for (int i = 0; i < n; i++) {
            storage.set(start + i, data.get(i));
        }
        if (n > 0) {
            dispatch(1, start, n);
        }
    }

    /** what: 1 changed, 2 inserted. */
    private void dispatch(int what, int position, int count) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            final Callback callback = callbacks.get(i).get();
            if (callback == null) {
                callbacks.remove(i);
            } else if (what == 1) {
                callback.onChanged(position, count);
            } else {
                callback.onInserted(position, count);
            }
        }
    }

    /** An unchanging copy of the items as they are now (null for those not loaded). */
    public List<T> snapshot() {
        return Collections.unmodifiableList(new ArrayList<>(storage));
    }

    /**
     * Adds a callback, held weakly. Items loaded since previousSnapshot was taken of this list are reported to it
     * at once.
     */
    public void addWeakCallback(List<T> previousSnapshot, Callback callback) {
        if (previousSnapshot != null && previousSnapshot != this) {
            final int oldSize = previousSnapshot.size();
            int runStart = -1;
            for (int i = 0; i <= oldSize; i++) {
                final boolean loadedSince = i < oldSize && i < size()
                        && previousSnapshot.get(i) == null && storage.get(i) != null;
                if (loadedSince && runStart < 0) {
                    runStart = i;
                } else if (!loadedSince && runStart >= 0) {
                    callback.onChanged(runStart, i - runStart);
                    runStart = -1;
                }
            }
            if (size() > oldSize) {
                callback.onInserted(oldSize, size() - oldSize);
            }
        }
        callbacks.add(new WeakReference<>(callback));
    }

    public void removeWeakCallback(Callback callback) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            final Callback current = callbacks.get(i).get();
            if (current == null || current == callback) {
                callbacks.remove(i);
            }
        }
    }

    /** The position last asked for: where a list built after an invalidation starts loading. */
    public Object getLastKey() {
        return lastLoad;
    }

    /** True once the data source was found invalid: the list then loads nothing more. */
    public boolean isDetached() {
        return detached;
    }

    public void detach() {
        detached = true;
    }
}
