/*
 * Minimal holder that keeps the status row's binding so its adapter can set values on it when
 * binding.
 */
package de.seltarel.android.apps.argussearch.ui.home.c;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import de.seltarel.mobilesearch.databinding.ItemStatusBinding;

public final class StatusViewHolder extends RecyclerView.ViewHolder {
    public final ItemStatusBinding binding;

    public StatusViewHolder(@NonNull final ItemStatusBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
