/*
 * Row hosting a horizontal nested list of searchables together with a selective-search switch. One
 * SelectiveSearchListener serves both. The inner SearchableAdapter takes it as the item listener
 * that its row holders call for select, deselect and open-folder. The switch reports every change
 * to it through onSelectiveChanged. The adapter field is public, so code that binds this row can
 * reach its searchables differ.
 */
package de.seltarel.android.apps.argussearch.ui.home.searchable;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.misc_android.ui.SpacingItemDecoration;
import de.seltarel.mobilesearch.databinding.ItemSearchablesBinding;

public final class SelectiveSearchViewHolder extends RecyclerView.ViewHolder {
    public final ItemSearchablesBinding binding;
    public SearchableAdapter adapter;
    public final SelectiveSearchListener listener;

    public SelectiveSearchViewHolder(@NonNull final ItemSearchablesBinding binding, @NonNull final SelectiveSearchViewHolder.SelectiveSearchListener listener, @NonNull LifecycleOwner owner, @NonNull GlideRequestManager listItemManager) {
        super(binding.getRoot());
        Context context = binding.getRoot().getContext();
        this.binding = binding;

        // The adapter receives owner.getLifecycle() as the lifecycle that its item holders observe.
        adapter = new SearchableAdapter(listener, owner.getLifecycle(), listItemManager);
        this.listener = listener;
        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        final RecyclerView recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(itemLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(context, 8));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // CompoundButton reports every real change of checked state, including a setChecked call
        // made while binding data. Setting the switch from stored state after this point therefore
        // also triggers onSelectiveChanged.
        binding.selectiveSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onSelectiveChanged(isChecked);
            }
        });
    }

    public interface SelectiveSearchListener extends SearchableAdapter.ItemListener {
        void onSelectiveChanged(boolean active);
    }
}
