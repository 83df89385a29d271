/*
 * Adapts a paged list of media files to a RecyclerView, with one header row above the items and
 * one invisible footer row below them. An AsyncPagedListDiffer holds the list. The fragment
 * submits lists to it, and its update callback shifts every reported position by one for the
 * header. The fragment also writes status and notifies position 0, which onBindViewHolder turns
 * into the header text and button state. Taps flow back through one listener shared by the header
 * and item holders.
 */
package de.seltarel.android.apps.argussearch.ui.onboard.setup.indexable_selection;

import android.arch.paging.AsyncPagedListDiffer;
import android.support.v7.recyclerview.extensions.AsyncDifferConfig;
import android.support.v7.util.DiffUtil;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.mobilesearch.databinding.ItemIndexableBinding;
import de.seltarel.mobilesearch.databinding.ItemIndexableHeaderBinding;

final class IndexableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final IndexableListener listener;
    private final GlideRequestManager injector;
    private final LifecycleOwner lifecycleOwner;
    final AsyncPagedListDiffer<MediaFileItem> differ;
    /**
     * Null until the fragment sets the first status, and the header is not bound before then.
     */
    IndexableStatus status;

    IndexableAdapter(
            DiffUtil.ItemCallback<MediaFileItem> diffCallback, IndexableListener listener,
            GlideRequestManager injector, LifecycleOwner lifecycleOwner
    ) {
        status = null;
        this.listener = listener;
        this.injector = injector;
        this.lifecycleOwner = lifecycleOwner;
        // list positions are shifted by one for the header row
        ListUpdateCallback updateCallback = new ListUpdateCallback() {
            @Override public void onInserted(int position, int count) {
                IndexableAdapter.this.notifyItemRangeInserted(position + 1, count);
            }

            @Override public void onRemoved(int position, int count) {
                IndexableAdapter.this.notifyItemRangeRemoved(position + 1, count);
            }

            // Both arguments are list positions, from and to, so each gets the header offset.
            @Override public void onMoved(int position, int count) {
                IndexableAdapter.this.notifyItemMoved(position + 1, count + 1);
            }

            @Override public void onChanged(int position, int count, Object payload) {
                // Example: a change at list index 0 covering 2 items notifies adapter positions 1
                // and 2.
                IndexableAdapter.this.notifyItemRangeChanged(position + 1, count, payload);
            }
        };
        AsyncDifferConfig<MediaFileItem> config = new AsyncDifferConfig.Builder<MediaFileItem>(diffCallback).build();
        differ = new AsyncPagedListDiffer<>(updateCallback, config);
    }

    // items plus one header and one footer row
    @Override public final int getItemCount() {
        // An empty list still yields 2 rows, so the header and footer always show. For example, 3
        // items give 5 rows.
        int itemCount = differ != null ? differ.getItemCount() : 0;
        return itemCount + 1 + 1;
    }

    @Override public final int getItemViewType(int position) {
        // Types: 0 is the header, 2 the footer at the last position, 1 a loaded item, and -1 a
        // null placeholder at list index position - 1. With 3 items, position 0 is the header,
        // positions 1 to 3 map to items 0 to 2, and position 4 is the footer. getItem also tells
        // the paged list which area is in view, which can load nearby pages.
        return position == 0 ? 0 : isLastPosition(position) ? 2 : (differ.getItem(position - 1) == null ? -1 : 1);
    }

    private boolean isLastPosition(int position) {
        return position == getItemCount() - 1;
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // Placeholder, item and footer share the item layout and holder, and only type 0 gets the
        // header layout.
        switch (viewType) {
            case -1:
            case 1:
            case 2:
                ItemIndexableBinding itemBinding = ItemIndexableBinding.inflate(inflater, parent);
                viewHolder = new ItemViewHolder(itemBinding, listener);
                break;
            case 0:
                ItemIndexableHeaderBinding headerBinding = ItemIndexableHeaderBinding.inflate(inflater, parent);
                viewHolder = new HeaderViewHolder(headerBinding, listener);
        }

        return viewHolder;
    }

    @Override public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            if (status != null) {
                // When every possible file is selected, e.g. 10 of 10, the button fades to
                // transparent and a fixed text shows. Otherwise, e.g. 3 of 10, the plural string
                // uses 3 as its quantity and both counts as format arguments.
                boolean allAllowedAllProcessable = status.selectedCount == status.possibleCount;
                headerViewHolder.binding.buttonAnalyseAll.animate().alpha(allAllowedAllProcessable ? 0F : 1F).start();
                String content;
                if (allAllowedAllProcessable) {
                    headerViewHolder.binding.selectedCountTextView.setText(R.string.all_indexables_selected);
                } else {
                    content = headerViewHolder.binding.getRoot().getContext().getResources()
                            .getQuantityString(R.plurals.indexables_seleceted, status.selectedCount, status.selectedCount, status.possibleCount);
                    headerViewHolder.binding.selectedCountTextView.setText(content);
                }
                headerViewHolder.binding.executePendingBindings();
            }
        } else if (isLastPosition(position)) {
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                viewHolder.binding.getRoot().setVisibility(View.INVISIBLE);
                viewHolder.binding.executePendingBindings();
            }
        } else {
            // Placeholders return null, and their holder is left as it was bound before.
            MediaFileItem item = differ.getItem(position - 1);
            if (item != null && holder instanceof ItemViewHolder) {
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                Context context = viewHolder.binding.getRoot().getContext();
                // Values 0 and 2 both show as not indexed and 1 as indexed. Any other value leaves
                // the switch and subtitle unchanged.
                switch (item.getToProcess()) {
                    case 0:
                    case 2:
                        viewHolder.binding.buttonChangeCheckedForIndexing.setChecked(false);
                        viewHolder.binding.indexableSubtitle.setText(context.getString(R.string.dont_index));
                        break;
                    case 1:
                        viewHolder.binding.buttonChangeCheckedForIndexing.setChecked(true);
                        viewHolder.binding.indexableSubtitle.setText(context.getString(R.string.index));
                        break;
                }

                // Visibility is set back here because the footer branch makes its holder
                // invisible.
                viewHolder.binding.getRoot().setVisibility(View.VISIBLE);
                // The holder keeps the item so its tap handlers act on this row's file.
                viewHolder.item = item;
                viewHolder.binding.indexableTitle.setText(item.mediaFile.displayName);
                viewHolder.binding.executePendingBindings();
            }
        }

    }

    /**
     * Combines the header and item callbacks, so the fragment's one listener object serves both
     * holder types.
     */
    interface IndexableListener extends HeaderViewHolder.HeaderClickListener, ItemViewHolder.ItemToggleListener {
    }
}
