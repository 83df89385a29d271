/*
 * Holds the header row's binding and sends each tap on its analyse-all button to one callback. The
 * adapter writes the status text and the button's fade into the exposed binding.
 */
package de.seltarel.android.apps.argussearch.ui.onboard.setup.indexable_selection;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.seltarel.mobilesearch.databinding.ItemIndexableHeaderBinding;

final class HeaderViewHolder extends RecyclerView.ViewHolder {
    final ItemIndexableHeaderBinding binding;

    HeaderViewHolder(ItemIndexableHeaderBinding binding, final HeaderClickListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.binding.buttonAnalyseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onHeaderClick();
            }
        });
    }

    /**
     * The fragment's listener implements this, and a header tap calls refresh on the view model.
     */
    public interface HeaderClickListener {
        void onHeaderClick();
    }
}
