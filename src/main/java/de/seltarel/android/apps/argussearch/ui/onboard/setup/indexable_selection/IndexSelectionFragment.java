/*
 * Shows the onboarding list of media files that can be picked for indexing, backed by a paged list
 * and a view model. onCreateView builds the views and the adapter and shows the empty state.
 * onActivityCreated runs after it: it creates the view model the adapter callbacks use, then
 * observes the paged list and the selection status. A row toggle writes one per-file setting off
 * the main thread. A header tap, or the first non-empty list, calls refresh on the view model.
 */
package de.seltarel.android.apps.argussearch.ui.onboard.setup.indexable_selection;

import android.databinding.DataBindingUtil;
import android.arch.paging.PagedList;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageSettingWriter;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.logging.Logger2;
import de.seltarel.mobilesearch.databinding.FragmentIndexSelectionBinding;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class IndexSelectionFragment extends Fragment {
    private View loadingView;
    private View emptyView;
    private RecyclerView recyclerView;
    private IndexableAdapter adapter;
    private IndexSelectionViewModel viewModel;
    /**
     * Set once the first non-empty list has triggered refresh. It is saved in onSaveInstanceState
     * and read back in onCreateView, so a recreated fragment does not refresh again.
     */
    private boolean allEnabled;

    public IndexSelectionFragment() {
    }

    /**
     * Passes the primary colour resource id as an argument, and onCreateView applies it as the
     * background of both the root and the list.
     */
    public static IndexSelectionFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("BACKGROUND_COLOR", R.color.primary);
        IndexSelectionFragment fragment = new IndexSelectionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        FragmentIndexSelectionBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_index_selection, container, false);
        loadingView = binding.loadingView;
        emptyView = binding.emptyView;
        recyclerView = binding.recyclerView;
        // Arguments are absent when the fragment is built with the public constructor instead of
        // newInstance, and then the backgrounds stay as inflated.
        if (getArguments() != null) {
            binding.rootView.setBackgroundResource(getArguments().getInt("BACKGROUND_COLOR"));
            binding.recyclerView.setBackgroundResource(getArguments().getInt("BACKGROUND_COLOR"));
        }
        // The bundle is non-null only when restoring, so a fresh instance starts with allEnabled
        // false.
        if (bundle != null) {
            allEnabled = bundle.getBoolean("ALL_ENABLED", false);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        GlideRequestManager injector = (GlideRequestManager) Glide.with(this);
        // viewModel is assigned later, in onActivityCreated, and these callbacks read it when a
        // tap happens, not here.
        adapter = new IndexableAdapter(MediaFileItem.idCallback, new IndexableAdapter.IndexableListener() {
            @Override public void onHeaderClick() {
                viewModel.refresh();
            }

            @Override public void onEnable(MediaFileItem item) {
                final String name = item.mediaFile.id;
                // Enable and disable differ only in the boolean of the setting, which is keyed by
                // the file id. The write runs on the io scheduler and completion is ignored. A
                // failure is only logged, so the row is not reset here.
                viewModel.indexingInteractor.saveSetting(new ImageSettingWriter.Setting(name, true))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                    @Override public void onSubscribe(Disposable disposable) {
                    }

                    @Override public void onComplete() {
                    }

                    @Override public void onError(Throwable e) {
                        Logger2.logError(IndexSelectionViewModel.TAG, "error while setting to index of " + name, e);
                    }
                });
            }

            @Override public void onDisable(MediaFileItem model) {
                final String name = model.mediaFile.id;
                viewModel.indexingInteractor.saveSetting(new ImageSettingWriter.Setting(name, false))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                    @Override public void onSubscribe(Disposable disposable) {
                    }

                    @Override public void onComplete() {
                    }

                    @Override public void onError(Throwable e) {
                        Logger2.logError(IndexSelectionViewModel.TAG, "error while setting to index of " + name, e);
                    }
                });
            }
        }, injector, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        // Starts in the empty state until the first list arrives from the observer.
        showEmptyView();
        return binding.getRoot();
    }

    @Override public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        viewModel = ViewModelProviders.of(this).get(IndexSelectionViewModel.class);

        // Three cases: null shows the empty view, and an empty paged list shows the loading view.
        // Otherwise the list is submitted and both placeholder views are hidden. The view cache is
        // 8 while empty or loading and 0 once rows are shown.
        viewModel.assetInteractor.getMediaFileItems().observe(this, (Observer<PagedList<MediaFileItem>>) results -> {
            if (results == null) {
                showEmptyView();
            } else if (results.isEmpty()) {
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                recyclerView.setItemViewCacheSize(8);
            } else {
                adapter.differ.submitList(results);
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                recyclerView.setItemViewCacheSize(0);
                // Only the first non-empty result triggers refresh, and later emissions skip it,
                // as does a recreation that restored allEnabled as true. In this branch
                // results.size() > 0 is already known to hold.
                if (!allEnabled && results.size() > 0) {
                    viewModel.refresh();
                    allEnabled = true;
                }

            }
        });

        // Rebinds only the header, at adapter position 0, and only when the status is the first
        // one or differs by value per IndexableStatus.equals. Repeated equal emissions therefore
        // cause no redraw.
        viewModel.assetInteractor.status().observe(this, (Observer<IndexableStatus>) (status) -> {
            IndexableAdapter adapter = IndexSelectionFragment.this.adapter;
            if (adapter.status == null) {
                adapter.status = status;
                adapter.notifyItemChanged(0);
            } else if (!adapter.status.equals(status)) {
                adapter.status = status;
                adapter.notifyItemChanged(0);
            }
        });
    }

    /**
     * Stores allEnabled before the superclass saves, so the one-time refresh does not repeat after
     * recreation.
     */
    @Override public final void onSaveInstanceState(Bundle bundle) {
        bundle.putBoolean("ALL_ENABLED", allEnabled);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Used before any data arrives and when the list LiveData yields null. It needs the views
     * assigned in onCreateView.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setItemViewCacheSize(8);
    }
}
