/*
 * Displays a searchable set of device folders in two RecyclerViews, a list and a grid, which both
 * receive the same paged data while only one is visible at a time. onCreate restores the layout
 * choice and search text from saved state, or reads the layout from app preferences on a fresh
 * start. onCreateView builds both views and adapters, and onActivityCreated connects the view
 * model's query LiveData to the paged folder list through a switchMap. Text typed in the toolbar
 * search updates that query, which produces a new paged list, and menu items switch between list
 * and grid through setLayout and persist the choice. Checking or unchecking a folder writes its
 * indexing setting on an IO thread.
 */
package de.seltarel.android.apps.argussearch.ui.index.devicefolders;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v7.app.AppCompatActivity;
import android.arch.lifecycle.Transformations;
import android.databinding.DataBindingUtil;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.arch.paging.PagedList;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageSettingWriter;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.index.IndexAdapter;
import de.seltarel.android.apps.argussearch.ui.index.devicefolder.DeviceFolderActivity;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.android.apps.argussearch.ui.widgets.ProgressBars;
import de.seltarel.android.misc_android.ui.SpacingItemDecoration;
import de.seltarel.android.misc_android.util.MenuTinter;
import de.seltarel.mobilesearch.databinding.FragmentDeviceFoldersBinding;

/**
 * Shows the device folders either as a list or as a grid.
 */
public class DeviceFoldersFragment extends Fragment {

    /**
     * The Bundle keys below let the layout and the search text survive recreation. onSaveInstanceState(Bundle)
     * writes them and onCreate(Bundle) reads them.
     */
    public static final String TAG = DeviceFoldersFragment.class.getName();

    private static final String CUR_LAYOUT = "CUR_LAYOUT";
    private static final String SEARCH_QUERY = "SEARCH_QUERY";

    /**
     * Obtained in onCreateView, so it is null until the view exists; the adapter listeners and the
     * search listener read it only when they are called.
     */
    private DeviceFoldersViewModel viewModel;

    /**
     * Both adapters receive every submitted list; viewMode 1 or 2 is set on each right after
     * creation to match the layout it serves.
     */
    private IndexAdapter listAdapter;
    private IndexAdapter gridAdapter;

    private TextView emptyView;
    private View progressView;

    /**
     * Both recycler views stay inflated for the whole life of the view; setLayout switches between
     * them by visibility, not by swapping adapters.
     */
    private RecyclerView listView;
    private RecyclerView gridView;

    // 1 = list, 2 = grid
    private int curLayout;
    /**
     * Current search text, kept across recreation; null until the user types or saved state
     * supplies one.
     */
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);

        // Saved state is read first; only a fresh start falls back to the layout stored in
        // AppPrefs, which onOptionsItemSelected writes, and then query stays null.
        if (savedInstanceState != null) {
            curLayout = savedInstanceState.getInt(CUR_LAYOUT);
            query = savedInstanceState.getString(SEARCH_QUERY);
        } else {
            curLayout = AppPrefs.getDeviceFolderLayoutType(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentDeviceFoldersBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_device_folders, container, false);

        listView = binding.listRecyclerView;
        gridView = binding.gridRecyclerView;
        progressView = binding.loadingView;
        emptyView = binding.emptyView;
        viewModel = ViewModelProviders.of(this).get(DeviceFoldersViewModel.class);
        listAdapter = createAdapter();
        listAdapter.viewMode = 1;
        gridAdapter = createAdapter();
        gridAdapter.viewMode = 2;

        // The content views start hidden, and the first emission of the paged folders decides
        // which one becomes visible.
        listView.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);

        listView.setAdapter(listAdapter);
        gridView.setAdapter(gridAdapter);

        // The grid column count comes from an integer resource chosen by the current orientation
        // and stays fixed for the lifetime of this view.
        int spanGrid;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spanGrid = getResources().getInteger(R.integer.span_count_portrait_16_9);
        } else {
            spanGrid = getResources().getInteger(R.integer.span_count_landscape_16_9);
        }

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        GridLayoutManager glm = new GridLayoutManager(getActivity(), spanGrid);
        listView.setLayoutManager(llm);
        gridView.setLayoutManager(glm);
        listView.setHasFixedSize(true);
        gridView.setHasFixedSize(true);

        ProgressBars.disableItemChangeAnimation(listView);
        ProgressBars.disableItemChangeAnimation(gridView);

        return binding.getRoot();
    }

    /**
     * Both adapters share this listener logic; only folder-name taps and the check box act, while
     * plain and long item clicks are ignored.
     */
    private IndexAdapter createAdapter() {
        return new IndexAdapter(MediaFileItem.contentCallback, new IndexAdapter.Listener() {

            @Override
            public void onItemClick(int viewMode, int itemPosition, MediaFileItem item) {

            }

            @Override
            public void onItemLongClick(int viewMode, int itemPosition, MediaFileItem item) {

            }

            @Override
            public void onFolderNameSelected(String path) {
                // Opens the single-folder screen for the tapped path.
                DeviceFoldersFragment.this.startActivity(DeviceFolderActivity.createIntent(getContext(), path));
            }

            @Override
            public void onItemChecked(MediaFileItem item) {
                // The setting is written on the IO scheduler and its result is delivered on the
                // main thread to EnableIndexingObserver, which receives the view model and the
                // item.
                DeviceFoldersViewModel model = viewModel;
                model.settingsInteractor.saveSetting(new ImageSettingWriter.Setting(item.mediaFile.id, true))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DeviceFoldersViewModel.EnableIndexingObserver(model, item));
                // The dialog opens right away, without waiting for the write to finish and without
                // checking its outcome.
                IntentFactory.showEnableIndexingDialog(getContext());
            }

            @Override
            public void onItemUnchecked(MediaFileItem item) {
                DeviceFoldersViewModel model = viewModel;
                // Same write with false; no dialog is shown when indexing is switched off.
                model.settingsInteractor.saveSetting(new ImageSettingWriter.Setting(item.mediaFile.id, false))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DeviceFoldersViewModel.DisableIndexingObserver(model, item));
            }
        }, (GlideRequestManager) Glide.with(this), getLifecycle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Context context = getContext();
        // The spacing decoration is skipped when getContext() returns null.
        if (context != null) {
            // Spacing of 8 applies only to the grid; the list gets no decoration.
            gridView.addItemDecoration(new SpacingItemDecoration(getContext(), 8));
        }

        DeviceFoldersViewModel model = viewModel;
        // the paged folders are created on first use
        if (model.folders == null) {
            // switchMap calls QueryToPagedFolders for each new value of queries and forwards only
            // the latest resulting paged list; because it is stored in the view model, later
            // fragment instances reuse it.
            model.folders = Transformations.switchMap(model.queries, new DeviceFoldersViewModel.QueryToPagedFolders(model));
        }
        // Removing this fragment's earlier observers first keeps a repeated onActivityCreated call
        // from registering a second observer on the shared LiveData.
        model.folders.removeObservers(this);
        model.folders.observe(this, new Observer<PagedList<MediaFileItem>>() {
            @Override
            public void onChanged(PagedList<MediaFileItem> mediaFileItems) {
                // A null or empty result shows only the empty view. The adapters get the empty
                // result too.
                if (mediaFileItems == null || mediaFileItems.isEmpty() == true) {
                    listAdapter.submitList(mediaFileItems);
                    gridAdapter.submitList(mediaFileItems);
                    emptyView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                    gridView.setVisibility(View.INVISIBLE);
                } else {
                    // Non-empty results go to both adapters; setLayout(curLayout, false) then
                    // shows the current layout and hides the progress and empty views without
                    // changing scroll positions.
                    listAdapter.submitList(mediaFileItems);
                    gridAdapter.submitList(mediaFileItems);
                    setLayout(curLayout, false);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_device_folders, menu);

        final Context context = getContext();
        if (context != null) {
            MenuTinter.tint(context, menu);
        }

        // The search item is looked up and guarded, so a menu without it leaves search unset.
        MenuItem item = menu.findItem(R.id.menu_item_search);
        if (item != null) {
            SearchView searchView = (SearchView) item.getActionView();
            // Restoring a saved query: the listener is attached only after this block, so the text
            // set here does not reach onQueryTextChange and is pushed into the view model
            // directly, creating a FolderQuery if none exists yet.
            if (TextUtils.isEmpty(query) == false) {
                item.expandActionView();
                searchView.setQuery(query, false);
                DeviceFoldersViewModel.FolderQuery value = viewModel.queries.getValue();
                if (value == null) {
                    value = new DeviceFoldersViewModel.FolderQuery();
                }
                // Skips setValue when the view model already holds this text, so a retained view
                // model does not rebuild its list. Example: saved "cam" with folder "cam" emits
                // nothing, while folder "ca" is replaced by "cam" and emitted.
                if (!query.equals(value.folder)) {
                    value.folder = query;
                    viewModel.queries.setValue(value);
                }
            }

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to SearchView's default handling; filtering
                    // already happens on every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    DeviceFoldersViewModel model = viewModel;
                    // Only changed text is pushed to queries. The existing state object is
                    // changed in place and set again. Null text leaves the filter alone but still
                    // clears query.
                    if (newText != null) {
                        DeviceFoldersViewModel.FolderQuery value = model.queries.getValue();
                        if (value == null) {
                            value = new DeviceFoldersViewModel.FolderQuery();
                            value.folder = newText;
                            model.queries.setValue(value);
                        } else if (value.folder == null || !value.folder.equals(newText)) {
                            value.folder = newText;
                            model.queries.setValue(value);
                        }
                    }
                    query = newText;
                    return false;
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem listItem = menu.findItem(R.id.menu_item_layout_list);
        MenuItem gridItem = menu.findItem(R.id.menu_item_layout_grid);

        if (listItem != null) {
            // Each layout item is hidden while its layout is active, so the menu offers only the
            // other one; with curLayout 1 only the grid item shows.
            listItem.setVisible((curLayout == 1) == false);
        }
        if (gridItem != null) {
            gridItem.setVisible((curLayout == 2) == false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        switch (item.getItemId()) {
            case R.id.menu_item_layout_list:
                if (activity != null) {
                    // Rebuilding the menu makes onPrepareOptionsMenu run again so the visible
                    // layout item can change.
                    activity.supportInvalidateOptionsMenu();
                }
                // keepPosition true carries the scroll position over, and the preference write
                // makes a fresh start open in this layout.
                setLayout(1, true);
                AppPrefs.setDeviceFolderLayoutType(getContext(), 1);
                return true;
            case R.id.menu_item_layout_grid:
                if (activity != null) {
                    activity.supportInvalidateOptionsMenu();
                }
                setLayout(2, true);
                AppPrefs.setDeviceFolderLayoutType(getContext(), 2);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CUR_LAYOUT, curLayout);
        outState.putString(SEARCH_QUERY, query);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows one recycler view and hides the other along with the progress and empty views. With
     * keepPosition, the first visible position of the view being left is read and the incoming
     * view is scrolled there; example: leaving the grid at position 12 scrolls the list to 12. Any
     * layoutType other than 1 takes the grid branch, but only 1 and 2 make a view visible.
     */
    private void setLayout(int layoutType, boolean keepPosition) {
        switch (layoutType) {
            case 1:
                if (keepPosition) {
                    GridLayoutManager glm = (GridLayoutManager) gridView.getLayoutManager();
                    int pos = glm.findFirstVisibleItemPosition();
                    listView.scrollToPosition(pos);
                }
                break;
            default:
                if (keepPosition) {
                    LinearLayoutManager llm = (LinearLayoutManager) listView.getLayoutManager();
                    int pos = llm.findFirstVisibleItemPosition();
                    gridView.scrollToPosition(pos);
                }
                break;
        }
        progressView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        // curLayout is set before the visibility checks so they use the new value;
        // onSaveInstanceState then stores it.
        curLayout = layoutType;
        gridView.setVisibility((curLayout == 2) ? View.VISIBLE : View.INVISIBLE);
        listView.setVisibility((curLayout == 1) ? View.VISIBLE : View.INVISIBLE);
    }
}
