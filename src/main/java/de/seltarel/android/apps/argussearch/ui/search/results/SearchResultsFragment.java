/*
 * Shows the results of one search query in either a vertical list or a grid, letting the user
 * narrow them by text type, date and score threshold. onCreate reads the query id, threshold and
 * layout from the arguments, then lets saved state override them; onCreateView builds the views,
 * the spinners and one ResultsAdapter shared by both RecyclerViews. onActivityCreated pushes the
 * filters and query id into the view model's queryParams and observes its results to switch
 * between the loading, error, empty and result views. A second observed count of unfiltered
 * results picks the wording of the empty message.
 */
package de.seltarel.android.apps.argussearch.ui.search.results;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.MainApp;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.GroupedResult;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchResult;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchResponse;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.android.apps.argussearch.ui.imageviewer.detailview.ImageDetailActivity;
import de.seltarel.android.apps.argussearch.utils.imageLoader.Overlay;
import de.seltarel.android.apps.argussearch.utils.imageLoader.OverlayOptions;
import de.seltarel.android.apps.argussearch.utils.toUtils.ImageUtils;
import de.seltarel.android.apps.argussearch.ui.widgets.ProgressBars;
import de.seltarel.android.logging.Logger2;
import de.seltarel.android.misc_android.ui.SpacingItemDecoration;
import de.seltarel.mobilesearch.databinding.SearchResultsFragmentBinding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends Fragment {

    /**
     * Used as the log tag when loading a result polygon fails.
     */
    public static final String TAG = SearchResultsFragment.class.getName();
    public String queryId;
    private TextView emptyView;
    private TextView errorView;
    private RecyclerView listRecyclerView;
    private RecyclerView gridRecyclerView;
    private View loadingView;

    private ResultsAdapter resultsAdapter;
    private SearchResultsViewModel viewModel;

    /**
     * Layout code: 1 shows the list RecyclerView and 2 the grid; 0 means unset and is replaced by
     * the stored preference in onCreate.
     */
    private int layoutType;
    /**
     * Base threshold as a whole percent, truncated by newInstance: 0.75 becomes 75, but 0.29 *
     * 100.0 is 28.999999999999996 in double arithmetic and so becomes 28.
     */
    private int threshold;
    /**
     * Threshold percent last picked in the threshold dialog; null only until onCreate defaults it
     * to threshold. It is boxed so that "not yet restored" can be told apart from a value.
     */
    private Integer currentThreshold;
    /**
     * Text type code: 1 all, 2 hand written, 3 machine written, matching the spinner order and the
     * menu items; 0 means unset.
     */
    private int textTypeFilter;
    /**
     * Date code: 1 any date, 2 past day, 3 past week, 4 past month, 5 past year; 0 means unset.
     */
    private int dateFilter;
    /**
     * Kept in a field so a later run of onActivityCreated can detach the observer added by an
     * earlier run before replacing it.
     */
    private LiveData countData;

    /**
     * The double threshold is stored as an int percent under "THRESHOLD", which onCreate and
     * onSaveInstanceState also use, so all three must keep the same keys.
     */
    public static SearchResultsFragment newInstance(String queryId, double threshold, int layoutType) {
        Bundle args = new Bundle();
        args.putString("QUERY_ID", queryId);
        args.putInt("THRESHOLD", (int) (100.0 * threshold));
        args.putInt("CURRENT_LAYOUT_MANAGER_TYPE", layoutType);
        SearchResultsFragment fragment = new SearchResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Arguments are read first and saved state second, so values restored after recreation win
        // over the ones given at creation.
        if (getArguments() != null) {
            queryId = getArguments().getString("QUERY_ID");
            threshold = getArguments().getInt("THRESHOLD");
            layoutType = getArguments().getInt("CURRENT_LAYOUT_MANAGER_TYPE");
        }

        // Bundle.getInt returns 0 for a missing key, which is why 0 serves as "unset" for the
        // codes below. Once saved state exists, currentThreshold is always non-null here, even if
        // the key is missing (it becomes 0).
        if (null != savedInstanceState) {
            textTypeFilter =  savedInstanceState.getInt("searchResultsTextType");
            dateFilter = savedInstanceState.getInt("SEARCH_RESULTS_FILTER_BY_DATE");
            layoutType = savedInstanceState.getInt("CURRENT_LAYOUT_MANAGER_TYPE");
            queryId = savedInstanceState.getString("QUERY_ID");
            threshold = savedInstanceState.getInt("THRESHOLD");
            currentThreshold = savedInstanceState.getInt("CURRENT_THRESHOLD");
        }
        // Defaulting to 1 matters because the spinners select position code - 1; a code of 0 would
        // select position -1.
        if (textTypeFilter == 0) {
            textTypeFilter = 1;
        }
        if (dateFilter == 0) {
            dateFilter = 1;
        }
        // Only when neither the arguments nor saved state gave a layout is the stored preference
        // used, so the last choice from the menu carries over to new instances.
        if (layoutType == 0) {
            layoutType = AppPrefs.getResultsLayoutType(getContext());
        }
        // On first creation the dialog starts from the base threshold: an argument of 0.75 gives
        // 75 for both.
        if (currentThreshold == null) {
            currentThreshold = threshold;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                        final ViewGroup container,
                        final Bundle savedInstanceState) {

        final SearchResultsFragmentBinding
                dataBinding = DataBindingUtil.inflate(inflater, R.layout.search_results_fragment, container, false);

        // These views are kept in fields because the results observer and setLayoutType toggle
        // their visibility later.
        errorView = dataBinding.errorTextView;
        emptyView = dataBinding.emptyTextView;
        listRecyclerView = dataBinding.recyclerViewTall;
        gridRecyclerView = dataBinding.recyclerViewGrid;
        loadingView = dataBinding.searchingView;

        AppCompatSpinner spinnerDate = dataBinding.dateSpinner;
        String[] strings = {getString(R.string.menu_item_filter_by_date_any),
                            getString(R.string.menu_item_filter_by_date_past_day),
                            getString(R.string.menu_item_filter_by_date_past_week),
                            getString(R.string.menu_item_filter_by_date_past_month),
                            getString(R.string.menu_item_filter_by_date_past_year)};
        ArrayAdapter
            dateAdapter = new ArrayAdapter(getContext(),
                                           R.layout.support_simple_spinner_dropdown_item,
                                           strings);
        spinnerDate.setAdapter(dateAdapter);
        // Spinner positions 0 to 4 map to date codes 1 to 5, so a dateFilter of 3 (past week)
        // selects position 2.
        spinnerDate.setSelection(dateFilter - 1);
        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Each position maps to position + 1, the inverse of the setSelection above; the
                // string array order must stay in step with the date codes.
                switch (position) {
                    case 0:
                        setDateFilter(1);
                        break;
                    case 1:
                        setDateFilter(2);
                        break;
                    case 2:
                        setDateFilter(3);
                        break;
                    case 3:
                        setDateFilter(4);
                        break;
                    case 4:
                        setDateFilter(5);
                        break;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });

        AppCompatSpinner spinner = dataBinding.textTypeSpinner;
        String[] values = {getString(R.string.menu_item_text_type_show_all),
                           getString(R.string.menu_item_text_type_show_only_hand_written_search_results),
                           getString(R.string.menu_item_text_type_show_only_machine_written_search_results)};
        ArrayAdapter
                adapter = new ArrayAdapter(getContext(),
                                           R.layout.support_simple_spinner_dropdown_item,
                                           values);
        spinner.setAdapter(adapter);
        // Same mapping as the date spinner: text type code 2 (hand written) selects position 1.
        spinner.setSelection(textTypeFilter - 1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Position 0, 1 or 2 becomes text type code 1, 2 or 3; any other position is
                // ignored.
                switch (position) {
                    case 0:
                        setTextTypeFilter(1);
                        break;
                    case 1:
                        setTextTypeFilter(2);
                        break;

                    case 2:
                        setTextTypeFilter(3);
                        break;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });

        // Until the first response arrives, only the loading view is shown.
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listRecyclerView.setVisibility(View.GONE);
        gridRecyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        GlideRequestManager requestManager = (GlideRequestManager) Glide.with(this);

        // Both click handlers build one overlay per result in the group and open the image detail
        // screen for it.
        resultsAdapter = new ResultsAdapter(new ResultsListener() {
            @Override
            public void onItemClick(final int pagePosition, final int relativePosition, final GroupedResult
                    groupedResult) {
                OverlayOptions options = new OverlayOptions();
                List<Overlay> overlays = new ArrayList<>();
                // Every polygon is loaded against the title of the group's first result, so all
                // results in a group are drawn on that one image. Each overlay's alpha comes from
                // the result's score.
                for (SearchResult searchResult : groupedResult.searchResults) {
                    try {
                        Polygon polygon = ImageUtils.loadRotatedPolygon(
                                getContext(),
                                groupedResult.searchResults.get(0).getTitle(),
                                searchResult.getPolygon());
                        overlays.add(new Overlay(polygon, ProgressBars.toAlpha(Double.valueOf(searchResult.getScore()))));
                    } catch (IOException ioEx) {
                        Logger2.logError(TAG, ioEx.getMessage(), ioEx);
                    }
                }
                options.setOverlays(overlays);

                final Intent intent = ImageDetailActivity.Builder.create(getActivity(), groupedResult.searchResults.get(0).getTitle())
                        .withThumbnailSize(pagePosition, relativePosition)
                        .withSearchResultsPolygons(options)
                        .withSearchResultsRegions()
                    .build();
                // Request code 1 is not handled in onActivityResult, which only reacts to 123, so
                // this result only reaches the superclass.
                startActivityForResult(intent, 1);
            }

            // The long-click handler differs from the click only in adding index regions, passing
            // MainApp.verboseLogging to withIndexRegions.
            @Override
            public void onItemLongClick(final int pagePosition, final int relativePosition, final GroupedResult
                    groupedResult) {
                final OverlayOptions options = new OverlayOptions();
                final List<Overlay> overlays = new ArrayList<>();
                for (SearchResult searchResult : groupedResult.searchResults) {
                    try {
                        final Polygon polygon = ImageUtils.loadRotatedPolygon(
                                getContext(),
                                groupedResult.searchResults.get(0).getTitle(),
                                searchResult.getPolygon());
                        overlays.add(new Overlay(polygon, ProgressBars.toAlpha(Double.valueOf(searchResult.getScore()))));
                    } catch (IOException ioEx) {
                        Logger2.logError(TAG, ioEx.getMessage(), ioEx);
                    }
                }
                options.setOverlays(overlays);

                final Intent intent = ImageDetailActivity.Builder.create(getActivity(), groupedResult.searchResults.get(0).getTitle())
                        .withThumbnailSize(pagePosition, relativePosition)
                        .withSearchResultsPolygons(options)
                        .withSearchResultsRegions()
                        .withIndexRegions(MainApp.verboseLogging)
                    .build();
                startActivityForResult(intent, 1);
            }
        }, requestManager);

        listRecyclerView.setHasFixedSize(true);
        gridRecyclerView.setHasFixedSize(true);

        // Both lists get the same spacing so that items line up the same way when switching
        // layouts.
        if (getContext() != null) {
            listRecyclerView.addItemDecoration(new SpacingItemDecoration(getContext(),2));
            gridRecyclerView.addItemDecoration(new SpacingItemDecoration(getContext(),2));
        }

        // Both RecyclerViews share one adapter, whose viewType selects the item layout;
        // setLayoutType keeps only the matching view visible.
        listRecyclerView.setAdapter(resultsAdapter);
        gridRecyclerView.setAdapter(resultsAdapter);

        final int gridWidth;

        // The grid column count comes from integer resources, one value for portrait and another
        // for landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            gridWidth = getResources().getInteger(R.integer.span_count_portrait_search_results_quad);
        } else {
            // landscape
            gridWidth = getResources().getInteger(R.integer.span_count_landscape_search_results_quad);
        }

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), gridWidth);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        listRecyclerView.setLayoutManager(linearLayoutManager);
        gridRecyclerView.setLayoutManager(gridLayoutManager);

        // The view model is first fetched here, so the filter setters and onActivityCreated rely
        // on onCreateView having run.
        viewModel = ViewModelProviders.of(this).get(SearchResultsViewModel.class);
        // The adapter gets the layout type before any results arrive, so the first bind uses the
        // right item layout.
        resultsAdapter.viewType = layoutType;
        return dataBinding.getRoot();
    }

    /**
     * Changes the field and the view model's SearchParams together. Calling setValue again on the
     * same object is what notifies queryParams observers of the change. This relies on queryParams
     * already holding a value, since the result of getValue() is dereferenced without a check.
     */
    private void setDateFilter(final int queryType) {
        this.dateFilter = queryType;
        SearchResultsViewModel.SearchParams params = viewModel.queryParams.getValue();
        params.dateFilter = queryType;
        viewModel.queryParams.setValue(params);
    }
    /**
     * Works the same way as setDateFilter, for the text type code.
     */
    private void setTextTypeFilter(final int queryType) {
        this.textTypeFilter = queryType;
        SearchResultsViewModel.SearchParams params = viewModel.queryParams.getValue();
        params.textType = queryType;
        viewModel.queryParams.setValue(params);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The search threshold is taken from the stored preference here, not from the threshold or
        // currentThreshold fields.
        viewModel.setThreshold(AppPrefs.getSearchThreshold(getContext()));
        // The restored or default filters are replayed into the view model's params before the
        // query id is set and published.
        setTextTypeFilter(textTypeFilter);
        setDateFilter(dateFilter);
        SearchResultsViewModel.SearchParams params = viewModel.queryParams.getValue();
        params.queryId = queryId;
        viewModel.queryParams.setValue(params);
        // Observers from an earlier run of this method are removed first so that each response is
        // handled only once.
        viewModel.results.removeObservers(this);
        viewModel.results.observe(this, (value) -> {
            SearchResponse response = (SearchResponse) value;
            // A response with no status is ignored and leaves the current views as they are.
            if (response.status != null) {
                switch (response.status.status) {
                    case SEARCHING:
                        listRecyclerView.setVisibility(View.GONE);
                        gridRecyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        break;

                    case INIT:
                        listRecyclerView.setVisibility(View.GONE);
                        gridRecyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        break;

                    case INIT_ERROR:
                    case SEARCHING_ERROR:
                        listRecyclerView.setVisibility(View.GONE);
                        gridRecyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        break;

                    case SEARCHING_COMPLETE:
                        // The adapter is refreshed before any views change, so the list is already
                        // filled when a RecyclerView becomes visible.
                        List<GroupedResult> results = response.groupedResults;
                        resultsAdapter.results = results;
                        resultsAdapter.notifyDataSetChanged();

                        // A null or empty result shows the empty view, whose text is set by the
                        // count observer below.
                        if (results == null || results.isEmpty()) {
                            listRecyclerView.setVisibility(View.GONE);
                            gridRecyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        } else {
                            // With results present, this shows the RecyclerView for the current
                            // layout without moving the scroll position.
                            setLayoutType(layoutType, false);

                            emptyView.setVisibility(View.GONE);
                            errorView.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });

        // result count for the query with all text types and any date
        SearchInteractor searchInteractor = viewModel.interactor;
        if (countData != null) {
            countData.removeObservers(this);
        }
        // Runs the same query with text type 1 and date 1 (all text types, any date) at the view
        // model's threshold. ResultCounter turns the response into a total count of results.
        countData = Transformations.map((LiveData) searchInteractor.search(queryId, 1, 1, viewModel.threshold), new SearchInteractor.ResultCounter(searchInteractor));
        countData.observe(this, (value) -> {
            Integer total = (Integer) value;
            // With a total of 7 the message uses the plural string filled with 7, saying the
            // filters hide those results; a null or 0 total falls back to the plain empty text.
            if (total != null && total > 0) {
                emptyView.setText(getResources().getQuantityString(R.plurals.results_empty_due_to_filter_text, total, total));
            } else {
                emptyView.setText(R.string.results_empty_text);
            }
        });

    }

    /**
     * The id is checked in four groups, each run only if no earlier group matched. Ids not listed
     * here return false, so other menu handlers can still receive them.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        boolean itemHandled = false;
        switch (item.getItemId()) {
            case R.id.menu_item_layout:
                // Opening the layout submenu hides the entry for the current layout: with
                // layoutType 2 the grid entry is hidden and the list entry shown.
                item.getSubMenu().findItem(R.id.menu_item_layout_grid).setVisible(2 != layoutType);
                item.getSubMenu().findItem(R.id.menu_item_layout_list).setVisible(1 != layoutType);
                itemHandled = true;
                break;
            case R.id.menu_item_layout_grid:
                setLayoutType(2, true);
                // The choice is saved so that a new instance created with layout 0 starts in this
                // layout.
                AppPrefs.setResultsLayoutType(getContext(), 2);
                itemHandled = true;
                break;
            case R.id.menu_item_layout_list:
                setLayoutType(1, true);
                AppPrefs.setResultsLayoutType(getContext(), 1);
                itemHandled = true;
                break;
        }

        if (!itemHandled) {
            switch (item.getItemId()) {
                case R.id.menu_item_filter_text_type:
                    // All three entries are made visible first, and then the one for the current
                    // text type is hidden again.
                    item.getSubMenu().findItem(R.id.menu_item_show_hand_written).setVisible(true);
                    item.getSubMenu().findItem(R.id.menu_item_show_machine_written).setVisible(true);
                    item.getSubMenu().findItem(R.id.show_all).setVisible(true);
                    switch (textTypeFilter) {
                        case 1:
                            item.getSubMenu().findItem(R.id.show_all).setVisible(false);
                            break;
                        case 2:
                            item.getSubMenu().findItem(R.id.menu_item_show_hand_written).setVisible(false);
                            break;
                        case 3:
                            item.getSubMenu().findItem(R.id.menu_item_show_machine_written).setVisible(false);
                            break;
                    }
                    itemHandled = true;
                    break;
                case R.id.menu_item_show_hand_written:
                    setTextTypeFilter(2);
                    itemHandled = true;
                    break;
                case R.id.menu_item_show_machine_written:
                    setTextTypeFilter(3);
                    itemHandled = true;
                    break;
                case R.id.show_all:
                    setTextTypeFilter(1);
                    itemHandled = true;
                    break;
            }
        }

        if (!itemHandled) {
            if (item.getItemId() == R.id.menu_item_tune) {
                // The dialog gets the base and the current threshold. The target request code 123
                // is the one onActivityResult checks for the chosen value.
                ThresholdDialogFragment dialog = ThresholdDialogFragment.newInstance(threshold,
                        currentThreshold);
                dialog.setTargetFragment(this, 123);
                // The dialog is only shown when there is a parent fragment, but the item still
                // counts as handled.
                if (getParentFragment() != null) dialog.show(getParentFragment().getChildFragmentManager(), "BottomSheet Fragment");
                itemHandled = true;
            }
        }

        if (!itemHandled) {
            switch (item.getItemId()) {
                case R.id.menu_item_filter_by_date:
                    // Each date entry is hidden only when it matches the current date filter; with
                    // dateFilter 1 the "any date" entry disappears.
                    item.getSubMenu().findItem(R.id.menu_item_filter_by_date_any).setVisible(1 != dateFilter);
                    item.getSubMenu().findItem(R.id.menu_item_filter_by_date_past_day).setVisible(2 != dateFilter);
                    item.getSubMenu().findItem(R.id.menu_item_filter_by_date_past_week).setVisible(3 != dateFilter);
                    item.getSubMenu().findItem(R.id.menu_item_filter_by_date_past_month).setVisible(4 != dateFilter);
                    item.getSubMenu().findItem(R.id.menu_item_filter_by_date_past_year).setVisible(5 != dateFilter);
                    itemHandled = true;
                    break;
                case R.id.menu_item_filter_by_date_any:
                    setDateFilter(1);
                    itemHandled = true;
                    break;
                case R.id.menu_item_filter_by_date_past_day:
                    setDateFilter(2);
                    itemHandled = true;
                    break;
                case R.id.menu_item_filter_by_date_past_week:
                    setDateFilter(3);
                    itemHandled = true;
                    break;
                case R.id.menu_item_filter_by_date_past_month:
                    setDateFilter(4);
                    itemHandled = true;
                    break;
                case R.id.menu_item_filter_by_date_past_year:
                    setDateFilter(5);
                    itemHandled = true;
                    break;
            }
        }

        return itemHandled;
    }




    /**
     * Stores the layout in the field and in the adapter, then makes only the matching RecyclerView
     * visible. With reposition set, it reads the first visible position from the RecyclerView now
     * on screen and scrolls the other one there: leaving the grid at item 12 scrolls the list to
     * item 12. For a layout code other than 1 or 2, both views become invisible.
     */
    private void setLayoutType(final int layoutType, final boolean reposition){
        this.layoutType = layoutType;
        resultsAdapter.viewType = this.layoutType;

        int recyclerViewPosition = 0;
        switch (layoutType) {
            case 1:
                if(reposition) {
                    final GridLayoutManager gridLayoutManager = (GridLayoutManager) gridRecyclerView.getLayoutManager();
                    recyclerViewPosition = gridLayoutManager.findFirstVisibleItemPosition();
                    listRecyclerView.scrollToPosition(recyclerViewPosition);
                }
                break;
            case 2:
                if(reposition) {
                    final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) listRecyclerView.getLayoutManager();
                    recyclerViewPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    gridRecyclerView.scrollToPosition(recyclerViewPosition);
                }
                break;
        }
        // The hidden view is set INVISIBLE rather than GONE.
        listRecyclerView.setVisibility(this.layoutType == 1 ? View.VISIBLE : View.INVISIBLE);
        gridRecyclerView.setVisibility(this.layoutType == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // The keys must match those read in onCreate. currentThreshold is unboxed here, and
        // onCreate always leaves it non-null.
        outState.putInt("CURRENT_LAYOUT_MANAGER_TYPE",layoutType);
        outState.putString("QUERY_ID", queryId);
        outState.putInt("THRESHOLD", threshold);
        outState.putInt("CURRENT_THRESHOLD", currentThreshold);
        outState.putInt("searchResultsTextType", textTypeFilter);
        outState.putInt("SEARCH_RESULTS_FILTER_BY_DATE", dateFilter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the threshold dialog's result, request code 123, is handled; every other request
        // goes only to the superclass.
        if (requestCode == 123
                && resultCode == AppCompatActivity.RESULT_OK) {
            // The extra holds a percent; a missing value gives -1, and both that and 0 are
            // ignored.
            int selectedThreshold = data.getIntExtra("seek_var_value", -1);
            if (selectedThreshold > 0) {
                // A choice of 60 sets the view model threshold to 0.6 and keeps 60 in
                // currentThreshold, so the dialog reopens at 60 and the value survives recreation
                // through onSaveInstanceState.
                viewModel.setThreshold(selectedThreshold / 100.0);
                currentThreshold = selectedThreshold;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
