/*
 * Hosts the search screen: a floating search bar above a child container that first holds a start
 * page and, after each search, a results fragment pushed onto the child back stack. Typed queries,
 * suggestion taps and speech input all go through performSearch. It checks the latest search-space
 * and indexing states observed from the activity-scoped view model, gives the query a random id,
 * stores the text under that id and starts the search. A back stack listener switches the bar
 * between before-search and after-search modes, restoring the query text from the id of the
 * visible results fragment. Live data from the view model drives the progress bar, the suggestions
 * and three option switches, and the switches write back to the app preferences.
 */
package de.seltarel.android.apps.argussearch.ui.search;

import android.databinding.DataBindingUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import de.seltarel.android.apps.argussearch.MainApp;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SelectiveResult;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchStatus;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.home.StartFragment;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;
import de.seltarel.android.apps.argussearch.ui.search.results.SearchResultsFragment;
import de.seltarel.mobilesearch.databinding.FragmentSearchContainerBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SearchFragment extends Fragment {

    public final static String TAG = SearchFragment.class.getName();
    /**
     * Request code passed to the speech recognizer; onActivityResult only reacts to results that
     * carry this code.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 42;
    /**
     * Saved-state key of the bundle that maps each query id to its query text.
     */
    private static final String STATE_KEY = "searchViewBundles";
    private static final String QUERY_ID = "QUERY_ID";
    private static final String SEARCHING = "SEARCHING";
    /**
     * Preference key. While its value is true (the default), starting a search on a partly built
     * index may show a notice; ticking that notice's checkbox stores false.
     */
    private static final String SHOW_STILL_INDEXING_DIALOG = "SHOW_STILL_INDEXING_DIALOG";

    private FragmentSearchContainerBinding binding;
    private SearchViewModel viewModel;
    FloatingSearchView searchView;
    private FrameLayout resultsContainer;
    /**
     * Maps each query id created in performSearch to its query text, so showAfterSearch can put
     * the text back when the back stack returns to that results fragment. It survives recreation
     * through onSaveInstanceState.
     */
    private Bundle searchViewState;
    /**
     * Id of the latest or currently shown query; it is re-read from the results fragment whenever
     * the back stack changes.
     */
    private String queryId;
    private AppBarLayout appBarLayout;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    /**
     * onCreateView binds these three fields to the layout's case, regex and keyword switches, in
     * that order. Each one writes the matching search preference.
     */
    private Switch suggestionsSwitch, historySwitch, fuzzySwitch;
    FrameLayout suggestionsContainer;
    private View emptyView;
    /**
     * True while the view model reports a running search. It blocks voice input and is saved
     * across recreation.
     */
    boolean searching;
    /**
     * Latest combined search-space state from the view model; it stays null until the first
     * emission, and performSearch then skips that check.
     */
    private SelectiveResult searchStatus;
    /**
     * Latest indexing counts from the view model; while this is null, performSearch skips both
     * indexing checks.
     */
    private IndexStatus2 indexingStatus;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the query map, the current id and the searching flag come back. Otherwise
        // the map starts empty, so later puts and gets on it need no null check.
        if (savedInstanceState != null) {
            searchViewState = savedInstanceState.getBundle(STATE_KEY);
            queryId = savedInstanceState.getString(QUERY_ID);
            searching = savedInstanceState.getBoolean(SEARCHING);
        } else {
            searchViewState = new Bundle();
        }

        // Lets the fragment take part in the options menu; the search bar's menu clicks are also
        // forwarded to onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // Views are cached in fields here so the listeners and later lifecycle methods can reach
        // them directly.
        final FragmentSearchContainerBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_search_container, container, false);

        progressBar = binding.searchProgressBar;
        searchView = binding.floatingSearchView;
        resultsContainer = binding.content;
        suggestionsSwitch = binding.caseSwitch;
        historySwitch = binding.regexSwitch;
        fuzzySwitch = binding.kwsSwitch;
        emptyView = binding.searchConfigView;
        toolbar = binding.toolbar;
        appBarLayout = binding.appBarLayout;
        suggestionsContainer = binding.configLayout;
        this.binding = binding;

        final CardView searchSection = searchView.findViewById(R.id.search_query_section);
        searchSection.setRadius(5F);

        // Routes the bar's home button to the activity's back handling; nothing happens once the
        // fragment is detached.
        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        // Every bar menu click goes to onOptionsItemSelected first. Voice input starts the
        // recognizer only when no search is running; any other item goes to the current results
        // fragment and then to IntentFactory with the activity.
        searchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem menuItem) {
                SearchFragment.this.onOptionsItemSelected(menuItem);
                boolean handled = false;

                switch (menuItem.getItemId()) {
                    case R.id.menu_item_voice_input:
                        if (!searching) {
                            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                            // The free-form model asks the recognizer for general speech rather
                            // than a fixed command grammar.
                            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
                        }
                        handled = true;
                        break;
                    default:
                        final Fragment fragment = getCurrentResultsFragment();
                        if (fragment != null) {
                            handled = fragment.onOptionsItemSelected(menuItem);
                        }

                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            handled = IntentFactory.handleMenuItem(menuItem, activity);
                        }
                        break;
                }
            }
        });

        // Each text change updates the suggestion query and shows or hides the empty view.
        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(final String oldQuery, final String newQuery) {
                onQueryChanged(newQuery);
            }
        });

        // Gaining focus opens the suggestion panel; losing focus hides that panel and the empty
        // view and clears the listed suggestions.
        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                showSuggestions();
            }

            @Override
            public void onFocusCleared() {
                suggestionsContainer.setVisibility(View.GONE);
                hideEmptyView();
                searchView.clearSuggestions();
            }
        });

        // Every suggestion row gets the same clock icon; the icon is skipped when the fragment has
        // no context.
        searchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(final View suggestionView, final ImageView imageView,
                                         final TextView textView, final SearchSuggestion item,
                                         final int itemPosition) {
                final Context context = getContext();
                if (context != null) {
                    imageView.setImageDrawable(context.getDrawable(R.drawable.ic_access_time_24dp));
                }
            }
        });

        // A suggestion tap and the keyboard search action both run performSearch and then clear
        // the bar's focus.
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(final SearchSuggestion suggestion) {
                // The chosen suggestion's text goes into the bar first, so the bar shows the same
                // text that is searched.
                searchView.setSearchText(suggestion.getBody());
                performSearch(suggestion.getBody());
                searchView.clearSearchFocus();
            }

            @Override
            public void onSearchAction(final String currentQuery) {
                performSearch(currentQuery);
                searchView.clearSearchFocus();
            }
        });

        final FragmentManager manager = getChildFragmentManager();
        // After every push or pop, the fragment now in the content container decides the bar's
        // mode. A results fragment restores its own query id and text; anything else resets the
        // bar to the before-search state.
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                final Fragment fragment = getChildFragmentManager().findFragmentById(binding.content.getId());
                if (fragment instanceof SearchResultsFragment) {
                    queryId = ((SearchResultsFragment) fragment).queryId;
                    showAfterSearch(queryId);
                } else {
                    showBeforeSearch();
                }
            }
        });

        // The start page is added only when no fragment with its tag exists. After recreation the
        // child manager already holds the restored fragments, so adding again would place a second
        // copy.
        final boolean startFragmentNotFound = manager.findFragmentByTag(StartFragment.TAG) == null;
        if (startFragmentNotFound) {
            getChildFragmentManager().beginTransaction()
                    .add(binding.content.getId(), StartFragment.newInstance(), StartFragment.TAG)
                    .commit();
            showBeforeSearch();
        }

        // The regex switch is visible only when MainApp.debugToolsOn is set.
        historySwitch.setVisibility(MainApp.debugToolsOn ? View.VISIBLE : View.GONE);

        return binding.getRoot();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Restores the bar's mode for whatever fragment the child manager holds. When nothing is
        // found yet, as right after the start page's commit, which runs asynchronously, the mode
        // set in onCreateView stays.
        final Fragment fragment = getChildFragmentManager().findFragmentById(binding.content.getId());
        if (fragment != null) {
            if (fragment instanceof SearchResultsFragment) {
                queryId = ((SearchResultsFragment) fragment).queryId;
                showAfterSearch(queryId);
            } else {
                showBeforeSearch();
            }
        }

        ((AppCompatActivity) activity).setSupportActionBar(toolbar);

        // Shifts the search bar and the progress bar by the app bar's collapse offset so they move
        // together with it.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                searchView.setTranslationY(verticalOffset);
                progressBar.setTranslationY(verticalOffset);
            }
        });

        // The view model is scoped to the activity, so any fragment of that activity gets the same
        // instance, and the instance outlives this fragment's view.
        viewModel = ViewModelProviders.of(activity).get(SearchViewModel.class);

        // Each switch writes its preference as soon as it is toggled; the view model's matching
        // live value sets the checked state back.
        suggestionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean toggled) {
                AppPrefs.setSearchCaseSensitive(getContext(), toggled);
            }
        });

        historySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean toggled) {
                AppPrefs.setSearchUseRegexMode(getContext(), toggled);
            }
        });

        fuzzySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean toggled) {
                AppPrefs.setSearchUseKeywordSearch(getContext(), toggled);
            }
        });

        // Each observer is removed before it is added, so repeated calls of this method leave
        // exactly one observer per live value.
        viewModel.searchStatus.removeObservers(this);
        viewModel.searchStatus
                .observe(this, new Observer<SearchStatus>() {
                    @Override
                    public void onChanged(final SearchStatus searchStatus) {
                        if (searchStatus != null) {
                            // SEARCHING shows the progress bar and locks the text field, and a
                            // positive progress makes the bar determinate. Completion unlocks the
                            // field and shows the after-search menu. Any other status only unlocks
                            // the field and hides progress.
                            switch (searchStatus.status) {
                                case SEARCHING:
                                    searching = true;
                                    progressBar.setVisibility(View.VISIBLE);
                                    if (searchStatus.progress > 0) {
                                        progressBar.setIndeterminate(false);
                                    }
                                    // The two-argument setProgress, with animation turned off,
                                    // exists only from API 24 onward.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        progressBar.setProgress(searchStatus.progress, false);
                                    } else {
                                        progressBar.setProgress(searchStatus.progress);
                                    }
                                    searchView.findViewById(R.id.search_bar_text).setEnabled(false);
                                    break;
                                case SEARCHING_COMPLETE:
                                    searching = false;
                                    hideProgress();
                                    searchView.findViewById(R.id.search_bar_text).setEnabled(true);
                                    showAfterSearchMenu();
                                    break;
                                default:
                                    searching = false;
                                    hideProgress();
                                    searchView.findViewById(R.id.search_bar_text).setEnabled(true);
                            }
                        }
                    }
                });

        // Each emission replaces the bar's whole suggestion list.
        viewModel.suggestions.removeObservers(this);
        viewModel.suggestions
                .observe(this, new Observer<List>() {
                    @Override
                    public void onChanged(final List suggestions) {
                        searchView.swapSuggestions(suggestions);
                    }
                });

        viewModel.caseSensitive.removeObservers(this);
        viewModel.caseSensitive.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean is) {
                suggestionsSwitch.setChecked(is);
            }
        });

        viewModel.keywordSearch.removeObservers(this);
        viewModel.keywordSearch.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean is) {
                fuzzySwitch.setChecked(is);
            }
        });

        viewModel.regexSearch.removeObservers(this);
        viewModel.regexSearch.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean is) {
                historySwitch.setChecked(is);
            }
        });

        // These two values are only cached; performSearch reads them when a search starts, and the
        // fragment does not react to them otherwise.
        viewModel.combinedSearchState.removeObservers(this);
        viewModel.combinedSearchState.observe(this, new Observer<SelectiveResult>() {
            @Override
            public void onChanged(final SelectiveResult selectiveResult) {
                searchStatus = selectiveResult;
            }
        });

        viewModel.indexingStatus.removeObservers(this);
        viewModel.indexingStatus.observe(this, new Observer<IndexStatus2>() {
            @Override
            public void onChanged(final IndexStatus2 indexingStatus2) {
                indexingStatus = indexingStatus2;
            }
        });

        // The threshold is copied into the view model once here; performSearch reads the
        // preference again for each new results fragment.
        viewModel.threshold = AppPrefs.getSearchThreshold(getContext());
    }

    /**
     * Switches the bar to after-search mode for the given id: the drawer is detached from the menu
     * button, the stored query text is put back (null for an unknown id), and the after-search
     * menu is shown.
     */
    void showAfterSearch(final String queryId) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            if (drawer != null) {
                searchView.detachNavigationDrawerFromMenuButton(drawer);
            }
        }

        final String searchQuery = searchViewState.getString(queryId);
        searchView.setSearchText(searchQuery);
        searchView.setLeftActionMode(3);
        showAfterSearchMenu();
        searchView.invalidate();
    }

    /**
     * Resets the screen to its start state. When the activity has a drawer, the drawer is attached
     * to the menu button. The before-search menu is shown, the query is cleared and the app bar is
     * expanded. Without an activity, the left action mode stays as it was.
     */
    void showBeforeSearch() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            final DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            if (drawer != null) {
                searchView.attachNavigationDrawerToMenuButton(drawer);
                searchView.setLeftActionMode(1);
            } else {
                searchView.setLeftActionMode(2);
            }
        }

        searchView.inflateOverflowMenu(R.menu.before_search_menu);
        searchView.clearQuery();

        appBarLayout.setExpanded(true);

        hideProgress();
    }

    private void hideProgress() {
        // INVISIBLE rather than GONE keeps the progress bar's space in the layout, so the views
        // around it do not jump.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Returning with the bar still focused reopens the suggestions; otherwise the panels are
        // hidden, as losing focus would have done.
        if (searchView.isSearchBarFocused()) {
            showSuggestions();
        } else {
            hideEmptyView();
            suggestionsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful result of the speech request is handled; the first recognition result
        // becomes the query and is searched at once.
        if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == Activity.RESULT_OK) {
            final ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

            final String spokenText = results.get(0);
            if (spokenText != null) {
                searchView.setSearchText(spokenText);
                performSearch(spokenText);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // Saves the query map, the current id and the searching flag, which onCreate reads back on
        // recreation.
        outState.putBundle(STATE_KEY, searchViewState);
        outState.putString(QUERY_ID, queryId);
        outState.putBoolean(SEARCHING, searching);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Hides the soft keyboard from whichever view holds focus when the fragment pauses.
        final FragmentActivity activity = getActivity();

        if (activity != null && activity.getCurrentFocus() != null) {
            final Context context = getContext();
            final View view = getActivity().getCurrentFocus();
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Checks run in order, and each blocking one shows a dialog and returns: a null or empty
     * query, a combined state value of 1, then zero indexed items. A partly built index only shows
     * a notice, and the search goes ahead. For example, with 0 indexed no id is created; with 40
     * of 100 indexed the notice may appear and the search still starts.
     */
    private void performSearch(final String query) {

        if (TextUtils.isEmpty(query)) {
            SearchDialogs.showSearchQueryEmptyDialog(getContext());
        } else {
            if (searchStatus != null) {
                switch (searchStatus.value) {
                    case 1:
                        SearchDialogs.showNothingSelectedInSearchConfig(getContext());
                        return;
                }
            }

            if (indexingStatus != null) {
                if (indexingStatus.indexed == 0) {
                    SearchDialogs.showNothingIndexedYetDialog(getContext());
                    return;
                } else {
                    showNotFullyIndexedDialog();
                }
            }

            // A fresh random id for each search keys both the stored text and the back stack
            // entry, so two searches for the same text stay separate entries.
            queryId = UUID.randomUUID().toString();
            searchViewState.putString(queryId, query);
            viewModel.startSearch(queryId, query);

            // Each search replaces the container's content and is pushed under its id, so back
            // returns to the previous results or to the start page.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(resultsContainer.getId(),
                            SearchResultsFragment.newInstance(queryId,
                                    AppPrefs.getSearchThreshold(getContext()),
                                    AppPrefs.getResultsLayoutType(getContext())))
                    .addToBackStack(queryId)
                    .commit();
            // Runs the transaction now, so the back stack listener has already switched the bar to
            // after-search mode when this method returns.
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Passes the top results fragment's query id to the view model's refresh; does nothing while
     * the start page is shown.
     */
    public final void refreshResults() {
        final SearchResultsFragment resultsFragment = getCurrentResultsFragment();
        if (resultsFragment != null) {
            viewModel.refreshResults(resultsFragment.queryId);
        }
    }

    /**
     * Looks only at the last fragment in the child manager's list and returns it when it is a
     * results fragment, otherwise null.
     */
    final SearchResultsFragment getCurrentResultsFragment() {
        final Fragment possibleResultsFragment = getChildFragmentManager().getFragments().get(getChildFragmentManager().getFragments().size() - 1);
        return possibleResultsFragment instanceof SearchResultsFragment ?
                (SearchResultsFragment) possibleResultsFragment : null;
    }

    /**
     * MenuItemImpl is a restricted support library API, hence the lint suppression. The tune item
     * is visible only when MainApp.stethoEnabled is set.
     */
    @SuppressLint("RestrictedApi")
    private void showAfterSearchMenu() {
        searchView.inflateOverflowMenu(R.menu.after_search_menu);
        for (final MenuItemImpl menuItem : searchView.getCurrentMenuItems()) {
            if (menuItem.getItemId() == R.id.menu_item_tune) {
                menuItem.setVisible(MainApp.stethoEnabled);
            }
        }
    }

    /**
     * Opens the suggestion panel. An empty query shows the empty view without asking for
     * suggestions; any other text goes through onQueryChanged.
     */
    final void showSuggestions() {
        suggestionsContainer.setVisibility(View.VISIBLE);
        if (searchView.getQuery().length() == 0) {
            showEmptyView();
        } else {
            onQueryChanged(searchView.getQuery());
        }
    }

    /**
     * Publishes the text to the view model's suggestion query and shows the empty view only for
     * empty text; the query must not be null.
     */
    private void onQueryChanged(String query) {
        viewModel.suggestionQuery.setValue(query);
        if (query.length() > 0) {
            hideEmptyView();
        } else {
            showEmptyView();
        }
    }

    final void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Shown only while the preference is still true, at least one item is queued and fewer items
     * are indexed than queued. For example, 40 indexed of 100 shows the dialog, while 100 of 100
     * or a queue of 0 shows nothing. Ticking the checkbox before pressing OK stores false, so the
     * dialog is not shown again.
     */
    private void showNotFullyIndexedDialog() {
        final Context context = getContext();
        final IndexStatus2 indexStatus = indexingStatus;
        final boolean neverShow = AppPrefs.getPreferences(context).getBoolean(SHOW_STILL_INDEXING_DIALOG, true);
        if (neverShow && indexStatus.indexed < indexStatus.toIndex && indexStatus.toIndex > 0) {
            final View view = View.inflate(context, R.layout.dont_ask_again, null);
            final AppCompatCheckBox checkBox = view.findViewById(R.id.dont_show_again_checkbox);

            // The indexed count both selects the plural form and fills the message's format
            // argument.
            final String dialogMessage = context.getResources().getQuantityString(R.plurals.dialog_message_indexing_not_completed_yet, indexStatus.indexed, indexStatus.indexed);
            new AlertDialog.Builder(context)
                    .setTitle(R.string.dialog_title_indexing_not_completed_yet)
                    .setMessage(dialogMessage)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (checkBox.isChecked()) {
                                AppPrefs.getPreferences(context).edit().putBoolean(SHOW_STILL_INDEXING_DIALOG, false).apply();
                            }
                        }
                    })
                    .show();
        }
    }
}
