/*
 * Shows the home screen as a vertical list whose rows come from HomeViewModel's item LiveData and
 * are handed to a HomeAdapter on every change. User actions reported through the adapter's
 * listener are routed in three directions: the selective-search flag and per-item include or
 * exclude go to SearchableViewModel, retry goes to HomeViewModel, and navigation goes to
 * activities or settings. onCreateView builds the view and adapter, and onActivityCreated fetches
 * and observes the view models. The fragment lifecycle calls onActivityCreated second, so the
 * adapter exists before the first list arrives.
 */
package de.seltarel.android.apps.argussearch.ui.home;

import android.databinding.DataBindingUtil;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.home.searchable.SearchableViewModel;
import de.seltarel.android.apps.argussearch.ui.index.devicefolder.DeviceFolderActivity;
import de.seltarel.android.apps.argussearch.ui.index.images.ImagesActivity;
import de.seltarel.android.apps.argussearch.ui.settings.SettingsUtil;
import de.seltarel.android.misc_android.ui.SpacingItemDecoration;
import de.seltarel.mobilesearch.databinding.FragmentStartBinding;

import java.util.List;

/**
 * Home screen list. The adapter's callbacks send user actions to the two view models, and the home
 * items observed in onActivityCreated are passed into the adapter.
 */
public class StartFragment extends Fragment {
    public static final String TAG = StartFragment.class.getName();
    private HomeAdapter adapter;
    private HomeViewModel homeViewModel;
    private SearchableViewModel searchableViewModel;

    @NonNull
    public static StartFragment newInstance() {
        StartFragment instance = new StartFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay public and parameterless.
     */
    public StartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned root view to
        // the container itself.
        FragmentStartBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_start, container, false);
        // A new adapter is made on every view creation. The observer in onActivityCreated reads
        // this field on each change, so it feeds whichever adapter is current.
        adapter = new HomeAdapter(
                new HomeAdapter.HomeItemListener() {

                    // These callbacks read searchableViewModel and homeViewModel when they fire.
                    // Those fields are assigned in onActivityCreated, not here, so they are null until it has run.
                    @Override
                    public void onSelectiveChanged(boolean isActive) {
                        searchableViewModel.selectiveSearch(isActive);
                    }

                    @Override
                    public void onSelect(ProcessedMediaFileItem item) {
                        searchableViewModel.search(item, true);
                    }

                    @Override
                    public void onDeselect(ProcessedMediaFileItem item) {
                        searchableViewModel.search(item, false);
                    }

                    @Override
                    public void onOpenFolder(ProcessedMediaFileItem item) {
                        // Opens the folder screen keyed by the tapped item's media file id,
                        // started from the fragment's current context.
                        final Context context = getContext();
                        context.startActivity(DeviceFolderActivity.createIntent(context, item.mediaFile.id));
                    }


                    @Override
                    public void onRetry() {
                        // Retry goes to HomeViewModel, not SearchableViewModel, and whatever it
                        // reloads comes back through the items observer below.
                        homeViewModel.refresh();
                    }

                    @Override
                    public void onOpenImages() {
                        Intent indexActivity = ImagesActivity.createIntent(getContext());
                        startActivity(indexActivity);
                    }

                    @Override
                    public void onUpgrade() {
                        SettingsUtil.open(getContext());
                    }
                },
                this,
                (GlideRequestManager) Glide.with(this)
        );

        RecyclerView recyclerView = binding.recyclerView;
        // Fixed size tells RecyclerView that its own size does not depend on adapter content, so
        // item changes do not request a full layout pass.
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // add spacing between recyclerview items
        if (getContext() != null) {
            // The decoration is only added when a context is available, and 8 is passed through as
            // its spacing value.
            final SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(getContext(), 8);
            recyclerView.addItemDecoration(spacingItemDecoration);
        }
        recyclerView.setAdapter(adapter);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewModelProviders.of(this) scopes both models to this fragment, so the same instances
        // come back after a configuration change.
        searchableViewModel = ViewModelProviders.of(this).get(SearchableViewModel.class);
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        // onActivityCreated can run more than once for one fragment instance, for example when its
        // view is rebuilt. Removing earlier observers first stops each list from reaching setItems
        // once per registration.
        homeViewModel.getItems().removeObservers(this);
        homeViewModel.getItems().observe(this, new Observer<List<TaggedValue>>() {
            @Override
            public void onChanged(@Nullable List<TaggedValue> homeViewItems) {
                // LiveData calls this on the main thread while the fragment is started, and again
                // with the latest value after a restart; a null list is passed to setItems
                // unchanged.
                adapter.setItems(homeViewItems);
            }
        });
    }

}
