/*
 * Holds the placeholder layout in a row holder with no fields; IndexAdapter uses it for row type
 * -1 and binds nothing into it.
 */
package de.seltarel.android.apps.argussearch.ui.index;

import android.support.v7.widget.RecyclerView;

import de.seltarel.mobilesearch.databinding.ItemPlaceholderBinding;

public final class StatusViewHolder extends RecyclerView.ViewHolder {

    // region LIFECYCLE METHODS ====================================================================

    public StatusViewHolder(ItemPlaceholderBinding binding) {
        super(binding.getRoot());
    }

    // endregion

}
