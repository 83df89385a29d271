/*
 * Shows the media of one device folder as a paged grid with a full-width header. The user can
 * filter it by index status and name, switch indexing on or off per item, and delete the folder's
 * index data. The folder id comes from the arguments, and the status filter and search text come
 * from saved state. onActivityCreated then pushes all three into the DeviceFolderViewModel's
 * folderId and filterState and observes its paged list and folder item. Later, menu handlers and
 * the search view change the filter by mutating that same FilterState object and re-posting it,
 * and the view model's switchMap rebuilds the paged list on each change.
 */
package de.seltarel.android.apps.argussearch.ui.index.devicefolder;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.paging.PagedList;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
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
import de.seltarel.android.apps.argussearch.domain.interactor.edit.SaveImageUseCase;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.imageviewer.detailview.ImageDetailActivity;
import de.seltarel.android.apps.argussearch.ui.index.IndexAdapter;
import de.seltarel.android.apps.argussearch.ui.index.dialog.DeleteAnalyseDataDialog;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.android.apps.argussearch.ui.widgets.ProgressBars;
import de.seltarel.android.apps.argussearch.utils.toUtils.SpacingDecoration;
import de.seltarel.android.misc_android.util.MenuTinter;
import de.seltarel.mobilesearch.databinding.FragmentDeviceFolderBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fragment to display the media of a device folder to the user.
 *
 */
public class DeviceFolderFragment extends Fragment {

    // constants
    public static final String TAG = DeviceFolderFragment.class.getName();
    /**
     * The same key is used for the arguments bundle and for saved instance state.
     */
    private final static String KEY_DEVICE_FOLDER_ID = "DEVICE_FOLDER_ID";
    /**
     * Keys for the filter state written in onSaveInstanceState(Bundle) and read back in onCreate(Bundle).
     */
    private static final String KEY_VISIBLE_PROCESS_STATUS = "VISIBLE_PROCESS_STATUS";
    private static final String KEY_SEARCH_QUERY = "SEARCH_QUERY";

    // member
    private IndexAdapter adapter;
    /**
     * Must be non-null by the time onActivityCreated(Bundle) runs, which calls equals on it.
     */
    private String deviceFolderId;
    /**
     * Obtained through ViewModelProviders in onCreate and scoped to this fragment, so it keeps its
     * LiveData across configuration changes while the fields below are restored from the bundle.
     */
    private DeviceFolderViewModel viewModel;
    /** Index status filter: 6 all, 2 indexed, 3 erroneous, 8 unsupported. */
    private int visibleStatus;
    /**
     * Last text seen by the search view. It is null until the user types or a saved value is
     * restored, and a non-empty value re-expands and refills the search item when the menu is
     * built.
     */
    private String searchQuery;


    // methods
    public static DeviceFolderFragment newInstance(final String deviceFolderId) {
        DeviceFolderFragment fragment = new DeviceFolderFragment();

        // The folder id travels in the arguments bundle and is read back in onCreate(Bundle), so it
        // survives the fragment being recreated.
        Bundle args = new Bundle();
        args.putString(KEY_DEVICE_FOLDER_ID, deviceFolderId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get device folder id from arguments
        if (getArguments() != null) {
            // Read first so that a saved instance state, checked next, overrides it.
            this.deviceFolderId = getArguments().getString(KEY_DEVICE_FOLDER_ID);
        }

        // restore state after a config change, otherwise show all
        if (savedInstanceState != null) {
            // get device folder id from saved instance state
            this.deviceFolderId = savedInstanceState.getString(KEY_DEVICE_FOLDER_ID);

            // Restored from onSaveInstanceState(Bundle), so the filter menu and the view model agree after a
            // configuration change.
            this.visibleStatus = savedInstanceState.getInt(KEY_VISIBLE_PROCESS_STATUS);
            // A bundle without these keys yields 0 and null. Status 0 falls into the default
            // branch of the view model's status switch, which leaves the filter values unset.
            this.searchQuery = savedInstanceState.getString(KEY_SEARCH_QUERY);
        } else {
            // A first creation starts with 6, the show-all filter.
            this.visibleStatus = 6;
        }

        // get view model
        viewModel = ViewModelProviders.of(this).get(DeviceFolderViewModel.class);

        // enable options menu
        setHasOptionsMenu(true);

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                        final Bundle savedInstanceState) {
        // inflate view
        final FragmentDeviceFolderBinding binding =
                DataBindingUtil.inflate(
                        inflater,
                        R.layout.fragment_device_folder,
                        container, false);
        final RecyclerView recyclerView = binding.recyclerView;

        // prepare recycler view
        final int spanCount;
        // Any orientation other than portrait, including an undefined one, takes the landscape
        // count.
        if (getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            spanCount = getResources().getInteger(R.integer.span_count_portrait_quad);
        } else {
            spanCount = getResources().getInteger(R.integer.span_count_landscape_quad);
        }
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // Position 0 is the header and takes the whole row, and every other cell takes one
                // span. For example, with a span count of 4 the header fills the first row and
                // items follow four per row.
                return position == 0 ? spanCount : 1;
            }
        });

        // create adapter
        adapter =
                new IndexAdapter(
                        MediaFileItem.contentCallback,
                        new IndexAdapter.Listener() {

                            @Override
                            public void onItemClick(final int xCoord, final int yCoord,
                                                        final MediaFileItem mediaFileItem) {
                                // Passes the media id, the uri and the touch coordinates handed
                                // over by the adapter to the image info screen.
                                Intent intent = IntentFactory.createImageInfoIntent(
                                        getActivity(),
                                        mediaFileItem.mediaFile.id,
                                        mediaFileItem.mediaFile.uri,
                                        xCoord,
                                        yCoord);

                                // start activity
                                startActivityForResult(intent, 1);
                            }

                            @Override
                            public void onItemLongClick(final int xCoord, final int yCoord,
                                                          final MediaFileItem mediaFileItem) {
                                // A long click opens the detail view with index regions only when
                                // verbose logging is on; otherwise it does nothing.
                                if (MainApp.verboseLogging) {
                                    Intent intent =
                                            ImageDetailActivity
                                            .Builder
                                            .create(
                                                    getActivity(),
                                                    mediaFileItem.mediaFile.uri).withThumbnailSize(xCoord, yCoord)
                                            .withIndexRegions(true)
                                            .build();

                                    // start activity
                                    startActivityForResult(intent, 1);
                                }
                            }

                            @Override
                            public void onFolderNameSelected(final String idOfContent) {
                                // nothing to do
                            }

                            @Override
                            public void onItemChecked(final MediaFileItem mediaFileItem) {
                                // set device folder to index
                                final DeviceFolderViewModel model = viewModel;
                                final String folderId = mediaFileItem.mediaFile.id;
                                // Marks the item's media id for indexing on an IO thread. The
                                // observer only logs failures, and the dialog below is shown at
                                // once without waiting for the write to finish.
                                model.setIndexInteractor
                                        .saveSetting(new ImageSettingWriter.Setting(folderId, true))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new DeviceFolderViewModel.EnableIndexingObserver(model, folderId));

                                // show dialog to inform the user about what happen
                                IntentFactory.showEnableIndexingDialog(getContext());
                            }

                            @Override
                            public void onItemUnchecked(final MediaFileItem mediaFileItem) {
                                // remove device folder from index
                                final DeviceFolderViewModel model = viewModel;
                                final String folderId = mediaFileItem.mediaFile.id;
                                // The same write as in onItemChecked, but with false and without a
                                // dialog.
                                model.setIndexInteractor
                                        .saveSetting(new ImageSettingWriter.Setting(folderId, false))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new DeviceFolderViewModel.DisableIndexingObserver(model, folderId));
                            }
                        },
                        (GlideRequestManager) Glide.with(this),
                        getLifecycle()) ;
        recyclerView.setLayoutManager(gridLayoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(
                new SpacingDecoration(
                        getContext(),
                        new SpacingDecoration.RectProvider() {
                            @Override
                            public Rect getRect(final int position) {
                                // The header gets 8 on each side and every item gets 2, in
                                // whatever unit SpacingDecoration applies.
                                return
                                        position == 0
                                        // header
                                                ? new Rect(8, 8, 8, 8)
                                        // items
                                                : new Rect(2, 2, 2, 2) ;
                            }
                        }));
        recyclerView.setAdapter(adapter);

        ProgressBars.disableItemChangeAnimation(recyclerView);

        return binding.getRoot();
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // set menu
        inflater.inflate(R.menu.menu_device_folder, menu);

        // tint menu items
        Context context = getContext();
        if (context != null) {
            // Tinting is skipped when the fragment has no context.
            MenuTinter.tint(context, menu);
        }

        // check and prepare search menu item
        final MenuItem searchMenuItem = menu.findItem(R.id.menu_item_search);
        if (searchMenuItem != null) {
            // The action view of this item comes from the menu layout and is cast to the support
            // SearchView.
            SearchView searchView = (SearchView) searchMenuItem.getActionView();

            // check query
            if (!TextUtils.isEmpty(searchQuery)) {
                // A restored query expands the search item before the listener is attached.
                searchMenuItem.expandActionView();
            }

            // set listener
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(final String query) {
                    // Returning false leaves submit handling to the SearchView.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String newText) {
                    final DeviceFolderViewModel model = viewModel;
                    if (newText != null) {
                        // If filterState holds no value, a fresh FilterState with only the query
                        // is set. Otherwise the shared object is updated and re-set only when the
                        // text differs, which avoids rebuilding the paged list for unchanged text.
                        DeviceFolderViewModel.FilterState state = model.filterState.getValue();
                        if (state == null) {
                            state = new DeviceFolderViewModel.FilterState();
                            state.query = newText;
                            model.filterState.setValue(state);
                        } else if (state.query == null || !state.query.equals(newText)) {
                            state.query = newText;
                            model.filterState.setValue(state);
                        }
                    }
                    searchQuery = newText;
                    // searchQuery is kept so onSaveInstanceState(Bundle) can save it and the search view can be
                    // refilled later.
                    return false;
                }
            });
            if (!TextUtils.isEmpty(searchQuery)) {
                // Called after the listener is attached, so the restored text also reaches
                // filterState through onQueryTextChange; false means the text is not submitted.
                searchView.setQuery(searchQuery, false);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Opening the filter submenu hides the entry for the active filter. For example, with
            // visibleStatus 2 only show all, erroneous and unsupported stay visible.
            case R.id.menu_item_filter_by_index_status:
                // enable / disable submenu items depending on current setting
                item.getSubMenu()
                    .findItem(R.id.menu_item_filter_by_index_status_show_all)
                    .setVisible(visibleStatus != 6);
                item.getSubMenu()
                    .findItem(R.id.menu_item_filter_by_index_status_show_indexed)
                    .setVisible(visibleStatus != 2);
                item.getSubMenu()
                    .findItem(R.id.menu_item_filter_by_index_status_show_erroneous)
                    .setVisible(visibleStatus != 3);
                item.getSubMenu()
                    .findItem(R.id.menu_item_filter_by_index_status_show_unsupported)
                    .setVisible(visibleStatus != 8);
                break;

            case R.id.menu_item_filter_by_index_status_show_erroneous:
                // Each filter choice stores the status for the submenu and for saved state, then
                // posts it to the view model, which rebuilds the paged list.
                visibleStatus = 3;
                viewModel.setStatusFilter(visibleStatus);
                break;

            case R.id.menu_item_filter_by_index_status_show_indexed:
                visibleStatus = 2;
                viewModel.setStatusFilter(visibleStatus);
                break;

            case R.id.menu_item_filter_by_index_status_show_unsupported:
                visibleStatus = 8;
                viewModel.setStatusFilter(visibleStatus);
                break;

            case R.id.menu_item_filter_by_index_status_show_all:
                visibleStatus = 6;
                viewModel.setStatusFilter(visibleStatus);
                break;

            default:
                // Delete is not a switch case. It is checked below and resets handled to true.
                handled = false;
                break;
        }

        // check selected menu item
        if (item.getItemId() == R.id.menu_item_delete_index_data) {
            // ask user
            DeleteAnalyseDataDialog.show2(
                    getContext(),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            final DeviceFolderViewModel model = viewModel;
                            final String folderId = deviceFolderId;
                            // Runs after the user confirms. SaveImageUseCase gets the folder id
                            // with index type "default", and the observer is kept in the view
                            // model so onCleared can dispose it.
                            model.deleteDisposable = InteractorFactory
                                    .getSaveImageUseCase(model.getApplication())
                                    .execute(new SaveImageUseCase.Request(folderId, "default"))
                                    .subscribeWith(new DeviceFolderViewModel.DeleteIndexDataObserver(model, folderId));
                        }
                    });
            handled = true;
        }

        // finished
        return handled ? handled : super.onOptionsItemSelected(item) ;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is captured once for the folder observer below, which null-checks it before
        // setting the title.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        // set filter
        viewModel.setStatusFilter(visibleStatus);

        // select folder
        final DeviceFolderViewModel model = viewModel;
        final String folderId = deviceFolderId;
        // folderId is set only when it differs, so a view model kept across a configuration change
        // does not re-run the folder query for the same id.
        if (!folderId.equals(model.folderId.getValue())) {
            model.folderId.setValue(folderId);
        }
        // The state is non-null here because the view model sets one in its constructor. It is
        // changed in place and posted, so the paged query runs on a later main-thread pass. If the
        // status post above is still pending, both are delivered as one value carrying status and
        // folder.
        final DeviceFolderViewModel.FilterState state = model.filterState.getValue();
        state.folderId = folderId;
        model.filterState.postValue(state);

        // set observer for data of the recyclerview
        viewModel
                .pagedMedia
                .observe(
                        this,
                        new Observer<PagedList<MediaFileItem>>() {
                            @Override
                            public void onChanged(final PagedList<MediaFileItem> mediaFileItems) {
                                // Each new PagedList, for example after a filter change, replaces
                                // the adapter's list.
                                adapter.submitList(mediaFileItems);
                            }
                        });

        // set observer for the data of the collapsing toolbar
        viewModel
                .folder
                .observe(
                        this,
                        new Observer<MediaFileItem>() {
                            @Override
                            public void onChanged(final MediaFileItem mediaFileItem) {
                                // update activity title
                                if (activity != null && mediaFileItem != null) {
                                    // The toolbar title follows the folder's display name; a null
                                    // item leaves the title unchanged.
                                    activity
                                            .getSupportActionBar()
                                            .setTitle(
                                                    mediaFileItem
                                                            .mediaFile
                                                            .displayName);
                                }

                                // update adapter header, refresh it only if it changed
                                final IndexAdapter indexAdapter = adapter;
                                // changed is false only when the old header is non-null and equals
                                // the new item. For example, with no header yet, any emission,
                                // even null, counts as changed and refreshes row 0.
                                final boolean changed =
                                        !(indexAdapter.header != null && indexAdapter.header.equals(mediaFileItem));
                                indexAdapter.header = mediaFileItem;
                                if (changed) {
                                    // Row 0 is the header cell, so repeated equal emissions do not
                                    // re-bind it.
                                    indexAdapter.notifyItemChanged(0);
                                }
                            }
                        });
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // These are the values onCreate(Bundle) restores: folder, status filter and search text.
        outState.putString(KEY_DEVICE_FOLDER_ID, deviceFolderId);
        outState.putInt(KEY_VISIBLE_PROCESS_STATUS, visibleStatus);
        outState.putString(KEY_SEARCH_QUERY, searchQuery);
        super.onSaveInstanceState(outState);
    }

}
