/*
 * Holds one row's binding and the item last bound into it. A tap on the row or a change of its
 * switch becomes an enable or disable request. The direction comes from the item's stored
 * toProcess value, not from the switch state: 0 or 2 asks to enable, and 1 asks to disable.
 */
package de.seltarel.android.apps.argussearch.ui.onboard.setup.indexable_selection;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.mobilesearch.databinding.ItemIndexableBinding;

final class ItemViewHolder extends RecyclerView.ViewHolder {
    final ItemIndexableBinding binding;
    private final ItemToggleListener listener;
    /**
     * Null until the adapter binds a loaded item, and both handlers ignore events until then.
     * Values of toProcess other than 0, 1 or 2 send nothing.
     */
    MediaFileItem item;

    ItemViewHolder(ItemIndexableBinding binding, final ItemToggleListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
        this.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (item != null) {
                    switch (item.getToProcess()) {
                        case 0:
                        case 2:
                            listener.onEnable(item);
                            break;
                        case 1:
                            listener.onDisable(item);
                    }
                }

            }
        });
        this.binding.buttonChangeCheckedForIndexing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (item != null) {
                    switch (item.getToProcess()) {
                        case 0:
                        case 2:
                            listener.onEnable(item);
                            break;
                        case 1:
                            listener.onDisable(item);
                    }
                }

            }
        });
    }

    /**
     * Implemented through the adapter's combined listener, where the fragment saves the matching
     * per-file setting keyed by the file id.
     */
    public interface ItemToggleListener {
        void onEnable(MediaFileItem item);

        void onDisable(MediaFileItem item);
    }
}
