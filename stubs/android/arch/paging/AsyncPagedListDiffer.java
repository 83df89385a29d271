// Stand-in for android.arch.paging.AsyncPagedListDiffer of the Android paging library 1.0 (not served on the
// registry).
package android.arch.paging;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.recyclerview.extensions.AsyncDifferConfig;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Holds the PagedList a list adapter shows and tells the adapter what changed: pages loaded into the list, and the
 * difference to a newly submitted list (worked out on the config's background executor with its DiffUtil
 * callback). Reading an item asks the list to load the pages around it.
 */
public class AsyncPagedListDiffer<T> {
    private final ListUpdateCallback updateCallback;
    private final AsyncDifferConfig<T> config;
    private final Executor mainThreadExecutor;

    private PagedList<T> pagedList;
    /** What is shown while a new list is being compared with the old one. */
    private List<T> snapshot;
    private int maxScheduledGeneration;

    private final PagedList.Callback pagedListCallback = new PagedList.Callback() {
        @Override
        public void onChanged(int position, int count) {
            updateCallback.onChanged(position, count, null);
        }

        @Override
        public void onInserted(int position, int count) {
            updateCallback.onInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            updateCallback.onRemoved(position, count);
        }
    };

    public AsyncPagedListDiffer(ListUpdateCallback listUpdateCallback, AsyncDifferConfig<T> config) {
        this.updateCallback = listUpdateCallback;
        this.config = config;
        final Executor main = config.getMainThreadExecutor();
        if (main != null) {
            this.mainThreadExecutor = main;
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());
            this.mainThreadExecutor = new Executor() {
                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            };
        }
    }

    public T getItem(int index) {
        if (pagedList == null) {
            if (snapshot == null) {
                throw new IndexOutOfBoundsException("Item count is zero, getItem() call is invalid");
            }
            return snapshot.get(index);
        }
        pagedList.loadAround(index);
        return pagedList.get(index);
    }

    public int getItemCount() {
        if (pagedList != null) {
            return pagedList.size();
        }
        return snapshot == null ? 0 : snapshot.size();
    }

    public void submitList(final PagedList<T> newList) {
        if (newList == pagedList) {
            return;
        }
        final int runGeneration = ++maxScheduledGeneration;

        if (newList == null) {
            final int removedCount = getItemCount();
            if (pagedList != null) {
                pagedList.removeWeakCallback(pagedListCallback);
                pagedList = null;
            }
            snapshot = null;
            updateCallback.onRemoved(0, removedCount);
            return;
        }

        if (pagedList == null && snapshot == null) {
            pagedList = newList;
            newList.addWeakCallback(null, pagedListCallback);
            updateCallback.onInserted(0, newList.size());
            return;
        }

        if (pagedList != null) {
            pagedList.removeWeakCallback(pagedListCallback);
            snapshot = pagedList.snapshot();
            pagedList = null;
        }
        final List<T> oldItems = snapshot;
        final List<T> newItems = newList.snapshot();
        final DiffUtil.ItemCallback<T> itemCallback = config.getDiffCallback();
        config.getBackgroundThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // This stub diffs the whole snapshots with plain DiffUtil, placeholders (null
                // items) included; the paging library diffs only the loaded items between the
                // leading and trailing placeholders and shifts the dispatched changes past them.
                final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return oldItems.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return newItems.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        final T oldItem = oldItems.get(oldItemPosition);
                        final T newItem = newItems.get(newItemPosition);
                        if (oldItem == null || newItem == null) {
                            // a placeholder stands for whatever item is at its position
                            return oldItemPosition == newItemPosition;
                        }
                        return itemCallback.areItemsTheSame(oldItem, newItem);
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        final T oldItem = oldItems.get(oldItemPosition);
                        final T newItem = newItems.get(newItemPosition);
                        if (oldItem == null || newItem == null) {
                            return oldItem == newItem;
                        }
                        return itemCallback.areContentsTheSame(oldItem, newItem);
                    }

                    @Override
                    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                        final T oldItem = oldItems.get(oldItemPosition);
                        final T newItem = newItems.get(newItemPosition);
                        if (oldItem == null || newItem == null) {
                            return null;
                        }
                        return itemCallback.getChangePayload(oldItem, newItem);
                    }
                }, true);
                mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (maxScheduledGeneration == runGeneration) {
                            snapshot = null;
                            pagedList = newList;
                            result.dispatchUpdatesTo(updateCallback);
                            newList.addWeakCallback(newItems, pagedListCallback);
                        }
                    }
                });
            }
        });
    }
}
