/*
 * Row holder for the error item. It keeps the inflated binding for its adapter to fill, and wires
 * the view-images button to onOpenImages and the resolve button to onRetry on the given listener.
 */
package de.seltarel.android.apps.argussearch.ui.home.a;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.seltarel.mobilesearch.databinding.ItemIndexErrorBinding;

public final class ErrorViewHolder extends RecyclerView.ViewHolder {
    public final ItemIndexErrorBinding errorsView;

    public ErrorViewHolder(@NonNull final ItemIndexErrorBinding binding, @NonNull final ErrorViewHolder.ErrorListener listener) {
        super(binding.getRoot());
        errorsView = binding;
        // Click handlers are set once here rather than on each bind, since they pass no item and
        // the listener stays the same for this holder.
        binding.viewErroneousImagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenImages();
            }
        });
        binding.tryResolveErrorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRetry();
            }
        });
    }

    public interface ErrorListener {
        void onRetry();

        void onOpenImages();
    }
}
