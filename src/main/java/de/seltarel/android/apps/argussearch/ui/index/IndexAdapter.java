/*
 * Shows a paged list of MediaFileItem entries in a RecyclerView, with an optional header row in
 * front of them. The header exists while the header field is non-null; it takes adapter position 0
 * and moves every list position down by one. An AsyncPagedListDiffer works out the changes between
 * submitted lists and reports them through a ListUpdateCallback that adds the header offset before
 * notifying the RecyclerView. getItemViewType picks a row type from the header, the item's mime
 * type and viewMode, onCreateViewHolder maps each type to a holder class, and onBindViewHolder
 * fills that holder from the item.
 */
package de.seltarel.android.apps.argussearch.ui.index;

import android.support.v7.util.ListUpdateCallback;
import android.support.v7.recyclerview.extensions.AsyncDifferConfig;
import android.support.v7.util.DiffUtil;
import android.arch.paging.PagedList;
import android.arch.paging.AsyncPagedListDiffer;
import android.arch.lifecycle.Lifecycle;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.index.devicefolder.DeviceFolderViewHolder2;
import de.seltarel.android.apps.argussearch.ui.index.devicefolder.DeviceFolderViewHolder;
import de.seltarel.android.apps.argussearch.ui.index.devicefolders.FolderImageViewHolder;
import de.seltarel.android.apps.argussearch.ui.index.devicefolders.FolderSwitchViewHolder;
import de.seltarel.mobilesearch.databinding.ItemAnalysableBinding;
import de.seltarel.mobilesearch.databinding.ItemDevicefolderBinding;
import de.seltarel.mobilesearch.databinding.ItemDevicefolderListRowBinding;
import de.seltarel.mobilesearch.databinding.ItemImageBinding;
import de.seltarel.mobilesearch.databinding.ItemPlaceholderBinding;

public class IndexAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = IndexAdapter.class.getName();


    // region INNER CLASSES ========================================================================

    public interface Listener
            extends DeviceFolderViewHolder2.SelectionListener,
            DeviceFolderViewHolder.FolderClickListener,
            FolderSwitchViewHolder.FolderSwitchListener,
            FolderImageViewHolder.FolderActionListener {
    }

    // endregion


    // region VARIABLE DECLARATION =================================================================

    public MediaFileItem header;

    /**
     * Only the value 2 is distinguished: for asset_collection items it selects the folder image
     * row (type 2), and any other value selects the switch list row (type 3). Changing it triggers
     * no notify, so rows already on screen keep their type until they are rebound.
     */
    public int viewMode;

    /**
     * Holds the current PagedList; its positions never include the header, so every adapter
     * position must be shifted before it is used here.
     */
    private final AsyncPagedListDiffer<MediaFileItem> pagedList;

    private final IndexAdapter.Listener listener;
    private final GlideRequestManager navigator;
    private final Lifecycle lifecycle;

    // endregion


    // region LIFECYCLE METHODS ====================================================================

    public IndexAdapter(DiffUtil.ItemCallback<MediaFileItem> paramSet, Listener listener, GlideRequestManager navigator, Lifecycle lifecycle) {
        this.listener = listener;
        this.navigator = navigator;
        this.lifecycle = lifecycle;

        // list changes are forwarded shifted by the header row
        ListUpdateCallback callback = new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                // getHeaderCount is read when the callback fires. Example: with a header set, an
                // insert of 5 items at list position 0 becomes notifyItemRangeInserted(1, 5).
                IndexAdapter.this.notifyItemRangeInserted(getHeaderCount() + position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                IndexAdapter.this.notifyItemRangeRemoved(getHeaderCount() + position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                // Both ends of a move are shifted by the same offset, so a move from list position
                // 2 to 4 becomes a move from 3 to 5 when there is a header.
                IndexAdapter.this.notifyItemMoved(getHeaderCount() + fromPosition, getHeaderCount() + toPosition);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                IndexAdapter.this.notifyItemRangeChanged(getHeaderCount() + position, count, payload);
            }
        };
        // Built only from the item callback, so the builder's default background executor runs the
        // diffs.
        AsyncDifferConfig<MediaFileItem> config = new AsyncDifferConfig.Builder<MediaFileItem>(paramSet).build();
        // Until a list is submitted the differ reports zero items, so getItemCount is just the
        // header count.
        pagedList = new AsyncPagedListDiffer<>(callback, config);
    }

    // endregion


    // region PUBLIC METHODS =======================================================================

    public final void submitList(PagedList<MediaFileItem> list) {
        // The differ compares the new list against the current one off the main thread and reports
        // the result through the shifted callback; passing null clears the list.
        pagedList.submitList(list);
    }

    // endregion


    // region ADAPTER METHODS ======================================================================

    @Override
    public final int getItemViewType(int position) {
        // The header always has type 0. Decrementing turns an adapter position into a list
        // position, so with a header, adapter position 3 reads list index 2.
        if (hasHeader()) {
            if (position == 0) {
                return 0;
            }
            position--;
        }

        // The differ's getItem returns null for a placeholder that is not loaded yet, and it also
        // asks the PagedList to load around that index.
        MediaFileItem item = pagedList.getItem(position);
        if (item == null) {
            // Type -1 maps to StatusViewHolder, a placeholder row that stays until the item loads
            // and the differ reports the change.
            return -1;
        }

        // mimeType must be non-null here, or the equals call below throws.
        String type = item.mediaFile.mimeType;

        if (type.equals("asset_collection")) {
            switch (viewMode) {
                case 2: {
                    return 2;
                }
                default: {
                    return 3;
                }
            }
        }

        // Any mime type starting with image, such as image/jpeg, becomes an image row.
        if (type.startsWith("image")) {
            return 1;
        }

        // Items that are neither folders nor images share the placeholder type with unloaded
        // items.
        return -1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        // Every value getItemViewType can return (-1 to 3) has a case; each holder except the
        // placeholder gets the shared listener.
        switch (viewType) {

            case 0: {
                ItemAnalysableBinding binding = ItemAnalysableBinding.inflate(inflater, parent);
                holder = new DeviceFolderViewHolder2(binding, listener, lifecycle);
                break;
            }

            case 1: {
                ItemImageBinding binding = ItemImageBinding.inflate(inflater, parent);
                holder = new DeviceFolderViewHolder(binding, listener, navigator);
                break;
            }

            case 2: {
                ItemDevicefolderBinding binding = ItemDevicefolderBinding.inflate(inflater, parent);
                holder = new FolderImageViewHolder(binding, listener, navigator, lifecycle);
                break;
            }

            case 3: {
                ItemDevicefolderListRowBinding binding = ItemDevicefolderListRowBinding.inflate(inflater, parent);
                holder = new FolderSwitchViewHolder(binding, listener, lifecycle);
                break;
            }

            case -1: {
                ItemPlaceholderBinding binding = ItemPlaceholderBinding.inflate(inflater, parent);
                holder = new StatusViewHolder(binding);
                break;
            }

            default:
                // Only reachable if getItemViewType returns a value that has no case here.
                throw new IllegalArgumentException("unknown viewType=" + viewType);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (hasHeader()) {
            if (position == 0) {
                // Position 0 is always consumed by the header, even when the holder is not an
                // DeviceFolderViewHolder2.
                if (holder instanceof DeviceFolderViewHolder2 && header != null) {
                    DeviceFolderViewHolder2 viewHolder = (DeviceFolderViewHolder2) holder;
                    viewHolder.item = header;
                    // toProcess 1 checks the row, 0 and 2 uncheck it, and any other value leaves
                    // the recycled check state as it was.
                    switch (header.getToProcess()) {
                        case 0:
                        case 2:
                            viewHolder.setChecked(false);
                            break;
                        case 1:
                            viewHolder.setChecked(true);
                            break;
                        default:
                            break;
                    }
                    viewHolder.loadProgress();
                    // Applies the pending data binding now so the row is drawn with the new values
                    // in this frame rather than the next.
                    viewHolder.binding.executePendingBindings();
                }
                return;
            }

            // Converts the adapter position to a list position, as in getItemViewType.
            position--;
        }

        MediaFileItem item = pagedList.getItem(position);

        new StringBuilder("item ").append(position).append(" null");

        // Rows whose item has not loaded yet are left unbound.
        if (item != null) {
            if (holder instanceof DeviceFolderViewHolder) {
                DeviceFolderViewHolder deviceFolderViewHolder = (DeviceFolderViewHolder) holder;
                // sizeKnown is reset on every bind so the holder's image listener treats the new
                // thumbnail as not yet measured.
                deviceFolderViewHolder.selectedItem = item;
                deviceFolderViewHolder.sizeKnown = false;
                // Glide clears any earlier request on the same target view, so a recycled row does
                // not show a thumbnail that finishes loading late for its old item.
                deviceFolderViewHolder.requestManager.load(item.mediaFile.uri)
                        .apply(deviceFolderViewHolder.options)
                        .listener(deviceFolderViewHolder.imageListener)
                        .into(deviceFolderViewHolder.thumbnail);
                deviceFolderViewHolder.binding.executePendingBindings();
                AppCompatImageView statusIcon = deviceFolderViewHolder.binding.statusImageView;
                // Status values map as follows: 0 hides the icon, 1 shows sync, 2 shows done, 3
                // and 4 show error and 5 shows a dissatisfied face.
                statusIcon.setAlpha(0.7F);
                // show the status icon matching the item's state
                switch (item.getProcessStatus()) {
                    case 0:
                        statusIcon.setVisibility(View.GONE);
                        break;
                    case 1:
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.ic_sync);
                        statusIcon.setColorFilter(ContextCompat.getColor(statusIcon.getContext(), R.color.accent),
                                PorterDuff.Mode.SRC_IN);
                        break;
                    case 2:
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.ic_done_24dp);
                        statusIcon.setColorFilter(ContextCompat.getColor(statusIcon.getContext(), R.color.accent),
                                PorterDuff.Mode.SRC_IN);
                        break;
                    case 3:
                    case 4:
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.ic_error_24dp);
                        // The error icon keeps the drawable's own colours; clearing the filter is
                        // needed because a recycled view may still carry the accent tint from
                        // another status.
                        statusIcon.clearColorFilter();
                        break;
                    case 5:
                        statusIcon.setVisibility(View.VISIBLE);
                        statusIcon.setImageResource(R.drawable.ic_sentiment_dissatisfied_24dp);
                        statusIcon.setColorFilter(ContextCompat.getColor(statusIcon.getContext(), R.color.accent),
                                PorterDuff.Mode.SRC_IN);
                        break;
                    // Unknown status values leave the icon exactly as the recycled view last had
                    // it.
                    default:
                        break;
                }
                deviceFolderViewHolder.binding.executePendingBindings();
            } else if (holder instanceof FolderImageViewHolder) {
                FolderImageViewHolder folderImageViewHolder = (FolderImageViewHolder) holder;
                folderImageViewHolder.item = item;
                folderImageViewHolder.titleText.setText(item.mediaFile.displayName);
                // Same check mapping as for the header: 1 checks, 0 and 2 uncheck, other values
                // keep the previous state.
                switch (item.getToProcess()) {
                    case 0:
                    case 2:
                        folderImageViewHolder.setSwitchChecked(false);
                        break;
                    case 1:
                        folderImageViewHolder.setSwitchChecked(true);
                        break;
                    default:
                        break;
                }
                // The progress bar starts indeterminate on every bind, before loadItem runs for
                // the new item.
                folderImageViewHolder.binding.folderIndexProgressBar.setIndeterminate(true);
                folderImageViewHolder.loadItem();
                folderImageViewHolder.binding.executePendingBindings();
            } else if (holder instanceof FolderSwitchViewHolder) {
                FolderSwitchViewHolder folderSwitchViewHolder = (FolderSwitchViewHolder) holder;
                folderSwitchViewHolder.item = item;
                // Unlike the other folder holder, every value except 1 unchecks the switch, so no
                // old state survives recycling.
                switch (item.getToProcess()) {
                    case 1:
                        folderSwitchViewHolder.setSwitchChecked(true);
                        break;
                    default:
                        folderSwitchViewHolder.setSwitchChecked(false);
                        break;
                }
                folderSwitchViewHolder.binding.folderNameTextView.setText(item.mediaFile.displayName);
                folderSwitchViewHolder.refreshProgress();
                folderSwitchViewHolder.binding.executePendingBindings();
            }
        }
    }

    @Override
    public final int getItemCount() {
        // Adds the header row to the list's count; for example, 20 list items with a header set
        // give 21 rows.
        return (pagedList != null ? pagedList.getItemCount() : 0) + getHeaderCount();
    }

    // endregion


    // region PRIVATE METHODS ======================================================================

    private int getHeaderCount() {
        return hasHeader() ? 1 : 0;
    }

    private boolean hasHeader() {
        return header != null;
    }

    // endregion

}
