package de.seltarel.android.apps.argussearch.ui.home.searchable;

import android.widget.CompoundButton;

/**
 * Forwards the selective-search switch of a bound row to the row's listener.
 */
public final class SelectiveSearchChangeListener implements CompoundButton.OnCheckedChangeListener {

    private final SelectiveSearchViewHolder holder;

    public SelectiveSearchChangeListener(final SelectiveSearchViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        holder.listener.onSelectiveChanged(isChecked);
    }
}
