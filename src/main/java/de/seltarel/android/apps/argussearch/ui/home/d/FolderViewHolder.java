/*
 * Holder for the welcome row; the constructor stores its binding and the given Glide request
 * manager in private fields of this holder.
 */
package de.seltarel.android.apps.argussearch.ui.home.d;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.mobilesearch.databinding.ItemWelcomeBinding;

public final class FolderViewHolder extends RecyclerView.ViewHolder {
    private final ItemWelcomeBinding binding;
    private final GlideRequestManager listener;

    public FolderViewHolder(@NonNull final ItemWelcomeBinding binding, @NonNull final GlideRequestManager listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
    }
}
