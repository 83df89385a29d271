/*
 * Shows images in a grid whose content comes from ImagesViewModel: a filter state made of an index
 * status and search text is turned into a paged list that this fragment observes. The status comes
 * from the fragment arguments or saved state and can be changed from a filter submenu, and the
 * search text comes from the toolbar SearchView. Tapping an image opens an info screen, a long
 * press opens a detail view only when verbose logging is on, and the check box writes the image's
 * indexing setting in the background. Status and search text are saved across recreation.
 */
package de.seltarel.android.apps.argussearch.ui.index.images;

import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.Transformations;
import android.databinding.DataBindingUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.arch.paging.PagedList;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.MainApp;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageSettingWriter;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.imageviewer.detailview.ImageDetailActivity;
import de.seltarel.android.apps.argussearch.ui.index.IndexAdapter;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.android.misc_android.ui.SpacingItemDecoration;
import de.seltarel.android.misc_android.util.MenuTinter;
import de.seltarel.mobilesearch.databinding.FragmentImagesBinding;

public class ImagesFragment extends Fragment {

    public static final String TAG = ImagesFragment.class.getName();
    private static final String VISIBLE_PROCESS_STATUS = "VISIBLE_PROCESS_STATUS";
    private static final String SEARCH_QUERY = "SEARCH_QUERY";

    // viewmodel for access to data
    private ImagesViewModel viewModel;

    // 6 = all, 2 = indexed, 3 = erroneous, 8 = unsupported
    private int indexStatus;

    // recyclerview
    private RecyclerView recyclerView;
    private IndexAdapter imagesAdapter;

    private View loadingView;
    private View emptyView;
    /**
     * Latest search text, restored from saved state and reapplied to the SearchView when the menu
     * is built.
     */
    private String searchQuery;

    /**
     * Puts the status into the arguments, where onCreate reads it.
     */
    public static ImagesFragment newInstance(int indexStatus){
        final ImagesFragment fragment = new ImagesFragment();
        final Bundle args = new Bundle();
        args.putInt(VISIBLE_PROCESS_STATUS, indexStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Arguments supply the starting status and saved state then overrides it; a missing key
        // reads as 0, which becomes 6 below.
        if (getArguments() != null) {
            this.indexStatus = getArguments().getInt(VISIBLE_PROCESS_STATUS);
        }

        if (savedInstanceState != null) {
            indexStatus = savedInstanceState.getInt(VISIBLE_PROCESS_STATUS);
            searchQuery = savedInstanceState.getString(SEARCH_QUERY);
        }

        if (indexStatus == 0) {
            indexStatus = 6;
        }

        // The view model is obtained here, before the view exists, from the ViewModelProvider
        // scoped to this fragment.
        this.viewModel = ViewModelProviders.of(this).get(ImagesViewModel.class);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentImagesBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_images, container, false);

        recyclerView = binding.gridRecyclerView;
        loadingView = binding.loadingView;
        emptyView = binding.emptyView;

        // Column count comes from orientation-specific integer resources, and the grid also gets a
        // spacing of 2.
        final int spanCount;
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = getResources().getInteger(R.integer.span_count_portrait_quad);
        } else {
            spanCount = getResources().getInteger(R.integer.span_count_landscape_quad);
        }
        GridLayoutManager glm = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(glm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext(), 2));

        final GlideRequestManager glide = (GlideRequestManager) Glide.with(this);
        imagesAdapter = new IndexAdapter(MediaFileItem.typeCallback, new IndexAdapter.Listener() {
            @Override
            public void onItemClick(int width, int height, MediaFileItem item) {
                // The listener's first two values are passed on as width and height to the image
                // info intent, started with request code 1.
                Intent intent = IntentFactory.createImageInfoIntent(getActivity(), item.mediaFile.id, item.mediaFile.uri, width, height);
                ImagesFragment.this.startActivityForResult(intent, 1);
            }

            @Override
            public void onItemLongClick(int viewMode, int itemPosition, MediaFileItem item) {
                // A long press does nothing unless verbose logging is on; then it opens the detail
                // view with the thumbnail size values and index regions enabled.
                if (MainApp.verboseLogging) {
                    Intent intent = ImageDetailActivity.Builder.create(getActivity(), item.mediaFile.uri)
                            .withThumbnailSize(viewMode, itemPosition)
                            .withIndexRegions(true)
                            .build();
                    ImagesFragment.this.startActivityForResult(intent, 1);
                }
            }

            @Override
            public void onFolderNameSelected(String path) {

            }

            @Override
            public void onItemChecked(MediaFileItem item) {
                ImagesViewModel model = viewModel;
                String path = item.mediaFile.id;
                // Writes the indexing setting on the IO scheduler and reports to
                // EnableIndexingObserver on the main thread; unlike the folder screen, no dialog
                // follows.
                model.indexStatusUpdater.saveSetting(new ImageSettingWriter.Setting(path, true))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ImagesViewModel.EnableIndexingObserver(model, path));
            }

            @Override
            public void onItemUnchecked(MediaFileItem item) {
                ImagesViewModel model = viewModel;
                String path = item.mediaFile.id;
                model.indexStatusUpdater.saveSetting(new ImageSettingWriter.Setting(path, false))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ImagesViewModel.DisableIndexingObserver(model, path));
            }
        }, glide, getLifecycle());

        recyclerView.setAdapter(imagesAdapter);

        return binding.getRoot();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_images, menu);

        final Context context = getContext();
        if (context != null) {
            MenuTinter.tint(context, menu);
        }

        MenuItem item = menu.findItem(R.id.menu_item_search);
        if (item != null) {
            SearchView searchView = (SearchView) item.getActionView();
            // A saved query reopens the search field here, while its text is set further down,
            // after the listener is attached.
            if (TextUtils.isEmpty(searchQuery) == false) {
                item.expandActionView();
            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    ImagesViewModel model = viewModel;
                    // The FilterState object is changed in place and set again so switchMap
                    // rebuilds the paged list, and unchanged text is not emitted again. Null text
                    // leaves the filter alone but still clears searchQuery.
                    if (newText != null) {
                        ImagesViewModel.FilterState value = model.filterState.getValue();
                        if (value == null) {
                            value = new ImagesViewModel.FilterState();
                            value.query = newText;
                            model.filterState.setValue(value);
                        } else if (value.query == null || !value.query.equals(newText)) {
                            value.query = newText;
                            model.filterState.setValue(value);
                        }
                    }
                    searchQuery = newText;
                    return false;
                }
            });
            // Because the listener is already attached, setQuery reaches onQueryTextChange and so
            // feeds the restored text into filterState.
            if (TextUtils.isEmpty(searchQuery) == false) {
                searchView.setQuery(searchQuery, false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // Each status item stores its value and passes it to setIndexStatus, which ignores a
            // value equal to the current one.
            case R.id.menu_item_filter_by_index_status_show_all:
                indexStatus = 6;
                viewModel.setIndexStatus(indexStatus);
                handled = true;
                break;
            case R.id.menu_item_filter_by_index_status_show_indexed:
                indexStatus = 2;
                viewModel.setIndexStatus(indexStatus);
                handled = true;
                break;
            case R.id.menu_item_filter_by_index_status_show_erroneous:
                indexStatus = 3;
                viewModel.setIndexStatus(indexStatus);
                handled = true;
                break;
            case R.id.menu_item_filter_by_index_status_show_unsupported:
                indexStatus = 8;
                viewModel.setIndexStatus(indexStatus);
                handled = true;
                break;
            // Tapping the filter parent hides the entry for the active status before the submenu
            // opens; with indexStatus 2 the show-indexed entry is hidden and the other three show.
            // All four findItem results are used without null checks, so menu_images must contain
            // them.
            case R.id.menu_item_filter_by_index_status: {
                item.getSubMenu().findItem(R.id.menu_item_filter_by_index_status_show_all).setVisible(indexStatus != 6);
                item.getSubMenu().findItem(R.id.menu_item_filter_by_index_status_show_indexed).setVisible(indexStatus != 2);
                item.getSubMenu().findItem(R.id.menu_item_filter_by_index_status_show_erroneous).setVisible(indexStatus != 3);
                item.getSubMenu().findItem(R.id.menu_item_filter_by_index_status_show_unsupported).setVisible(indexStatus != 8);
                handled = true;
                break;
            }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading view shows until the first paged list arrives.
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // filter by index status
        viewModel.setIndexStatus(indexStatus);

        // setIndexStatus runs before the observer is attached, so filterState already holds a
        // value that switchMap maps to the first paged list once observation starts.
        ImagesViewModel model = viewModel;
        // the paged images are created on first use
        if (model.pagedItems == null) {
            model.pagedItems = Transformations.switchMap(model.filterState, new ImagesViewModel.FilterToPagedImages(model));
        }
        // Clears observers this fragment added earlier so the view model's LiveData does not end
        // up with two.
        model.pagedItems.removeObservers(this);
        model.pagedItems.observe(this, new Observer<PagedList<MediaFileItem>>() {
            @Override
            public void onChanged(PagedList<MediaFileItem> mediaFileItems) {
                // An empty or null result changes only visibility; the adapter keeps whatever list
                // it had before.
                if (mediaFileItems == null || mediaFileItems.isEmpty() == true) {
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    imagesAdapter.submitList(mediaFileItems);

                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(VISIBLE_PROCESS_STATUS, indexStatus);
        outState.putString(SEARCH_QUERY, searchQuery);
        super.onSaveInstanceState(outState);
    }
}
