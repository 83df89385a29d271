/*
 * Row holder for the limit-reached item; it exposes its binding for the adapter to fill and sends
 * taps on the change-plan button to LimitListener.onUpgrade.
 */
package de.seltarel.android.apps.argussearch.ui.home.b;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.seltarel.mobilesearch.databinding.ItemLimitReachedBinding;

public final class LimitViewHolder extends RecyclerView.ViewHolder {
    public final ItemLimitReachedBinding binding;

    public LimitViewHolder(@NonNull final ItemLimitReachedBinding binding, @NonNull final LimitViewHolder.LimitListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        // The click handler is fixed at construction and carries no item, so a recycled holder
        // needs no rewiring.
        binding.changePlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUpgrade();
            }
        });
    }

    public interface LimitListener {
        void onUpgrade();
    }
}
