/*
 * Backs the horizontal list of searchable media items with a paged differ. Lists handed to the
 * public searchables differ are compared off the main thread using
 * ProcessedMediaFileItem.callback. The resulting inserts, removals, moves and changes reach
 * RecyclerView through the callback built in the constructor. Unloaded positions become
 * placeholders, and loaded ones become SearchableViewHolder rows whose checkbox shows the item's
 * search state and whose clicks go to the ItemListener.
 */
package de.seltarel.android.apps.argussearch.ui.home.searchable;

import android.support.v7.recyclerview.extensions.AsyncDifferConfig;
import android.support.v7.util.ListUpdateCallback;
import android.arch.paging.AsyncPagedListDiffer;
import android.arch.lifecycle.Lifecycle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;
import de.seltarel.android.apps.argussearch.ui.index.StatusViewHolder;
import de.seltarel.mobilesearch.databinding.ItemPlaceholderBinding;
import de.seltarel.mobilesearch.databinding.ItemSearchableBinding;

public final class SearchableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AsyncPagedListDiffer<ProcessedMediaFileItem> searchables;
    private final Lifecycle lifecycle;
    private GlideRequestManager listener;
    private SearchableAdapter.ItemListener adapterListener;

    SearchableAdapter(@NonNull SearchableAdapter.ItemListener listener, @NonNull Lifecycle lifecycle, @NonNull GlideRequestManager manager) {
        // Each differ event maps onto exactly one notify call, so RecyclerView updates only the
        // affected ranges, and the change payload is passed through unchanged.
        ListUpdateCallback callback = new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                SearchableAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                SearchableAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                SearchableAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                SearchableAdapter.this.notifyItemRangeChanged(position, count, payload);
            }

        };

        AsyncDifferConfig<ProcessedMediaFileItem> config = new AsyncDifferConfig.Builder<ProcessedMediaFileItem>(ProcessedMediaFileItem.callback).build();

        searchables = new AsyncPagedListDiffer<>(callback, config);
        this.lifecycle = lifecycle;
        this.listener = manager;
        this.adapterListener = listener;
    }

    // view type 1: placeholder for an item not loaded yet, view type 2: loaded searchable
    @Override
    public int getItemViewType(int position) {
        // getItem on the paged differ also marks this position as accessed, which prompts the
        // paged list to load pages near it.
        ProcessedMediaFileItem searchable = searchables.getItem(position);
        return searchable == null ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 1:
                // Placeholders get a StatusViewHolder from the index package rather than a
                // SearchableViewHolder, so onBindViewHolder binds nothing to them.
                final ItemPlaceholderBinding foldersBinding = ItemPlaceholderBinding.inflate(inflater, parent);
                return new StatusViewHolder(foldersBinding);
            case 2:
                final ItemSearchableBinding binding = ItemSearchableBinding.inflate(inflater, parent);
                return new SearchableViewHolder(binding, adapterListener, listener, lifecycle);
            default:
                // getItemViewType produces only 1 and 2, so this is reached only if the two
                // methods fall out of step.
                throw new IllegalArgumentException("unknown viewType=" + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProcessedMediaFileItem item = searchables.getItem(position);
        // Binding is skipped for placeholder holders and for a null item, which a position holds
        // until its page has loaded.
        if (holder instanceof SearchableViewHolder && item != null) {
            SearchableViewHolder searchableHolder = (SearchableViewHolder) holder;
            searchableHolder.item = item;
            searchableHolder.checkBox.setText(item.mediaFile.displayName);
            // toSearch 1 checks the box, and 0 or 2 clear it; any other value leaves whatever
            // check state the recycled holder had before.
            switch (item.getToSearch()) {

                case 0:
                    searchableHolder.checkBox.setChecked(false);
                    break;
                case 1:
                    searchableHolder.checkBox.setChecked(true);
                    break;
                case 2:
                    searchableHolder.checkBox.setChecked(false);
                    break;
            }
            // item is assigned before refresh so that refresh starts loads for this item.
            // executePendingBindings then applies binding updates before the row is drawn rather
            // than on the next frame.
            searchableHolder.refresh();
            searchableHolder.binding.executePendingBindings();
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 when there is no differ; a differ that holds no list also reports 0.
        return searchables != null ? searchables.getItemCount() : 0;
    }

    interface ItemListener extends SearchableViewHolder.ViewHolderListener {
    }

}
