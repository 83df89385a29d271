/*
 * Drives the search screen. startSearch pushes a query id and expression into a processor, and on
 * a computation thread each pair is turned into SearchOptions from the current preferences and
 * threshold, stored as a suggestion and run by a SearchSaveInteractor. Publishing the query id
 * switches searchStatus to that query's status, while suggestions, the selective search state and
 * the indexing status come from other LiveData sources. Three LiveData mirror the case sensitive,
 * regex and keyword preferences through a preference listener registered in the constructor.
 * onCleared disposes the search subscription and unregisters that listener.
 */
package de.seltarel.android.apps.argussearch.ui.search;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.schedulers.Schedulers;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.data.search.SearchManager;
import de.seltarel.android.apps.argussearch.domain.interactor.images.IndexStatusInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SearchState;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SelectiveResult;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchRepositoryHolder;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchSaveInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchStatusInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchOptions;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchStatus;
import de.seltarel.android.apps.argussearch.domain.interactor.suggestion.SuggestionQueryInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.suggestion.SuggestionRepositoryHolder;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.utils.Disposables;
import de.seltarel.android.apps.argussearch.utils.toUtils.LiveDataCombiner;

import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;

import java.util.List;

/**
 * Implementation of a AndroidViewModel.
 */
public class SearchViewModel extends AndroidViewModel {
  final SearchStatusInteractor statusInteractor;
  final SuggestionQueryInteractor suggestionQueryInteractor;
  final SearchRepositoryHolder historyInteractor;
  final SearchState searchState;
  final IndexStatusInteractor indexStatusInteractor;
  private static final String TAG = SearchViewModel.class.getName();
  private final SearchSaveInteractor searchInteractor;
  /**
   * Read for each query on the computation thread. It holds the Java default of 0.0 until
   * assigned, and a value outside 0.0 to 1.0 makes the map step throw.
   */
  double threshold;
  @SuppressWarnings("FieldCanBeLocal")
  private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      Application app = getApplication();
      // Keys are matched against the resource strings, so changes to other preferences leave the
      // three LiveData untouched.
      if (key.equals(app.getString(R.string.pref_search_case_sensitive_key))) {
        caseSensitive.setValue(Boolean.valueOf(AppPrefs.isSearchCaseSensitive(app)));
      }
      if (key.equals(app.getString(R.string.pref_search_use_regex_mode_key))) {
        regexSearch.setValue(Boolean.valueOf(AppPrefs.isSearchUseRegexMode(app)));
      }
      if (key.equals(app.getString(R.string.pref_search_use_keyword_search_key))) {
        keywordSearch.setValue(Boolean.valueOf(AppPrefs.isSearchUseKeywordSearch(app)));
      }
    }
  };
  final MutableLiveData<Boolean> keywordSearch = new MutableLiveData<>();
  final MutableLiveData<Boolean> regexSearch = new MutableLiveData<>();
  final MutableLiveData<Boolean> caseSensitive = new MutableLiveData<>();
  final SuggestionRepositoryHolder suggestionStore;
  /**
   * The search pipeline posts each new query id here, and refreshResults sets it on the main
   * thread; each value switches searchStatus to that id.
   */
  MutableLiveData<String> statusQueryId = new MutableLiveData<>();
  /**
   * Callers push (query id, expression) pairs here. first is the query id and second the expression, and
   * each pair runs one search.
   */
  FlowableProcessor<Pair<String, String>> queryProcessor;
  MutableLiveData<String> statusText = new MutableLiveData<>();
  private DisposableCompletableObserver disposable;
  /**
   * The text typed into the search bar; suggestions follow it.
   */
  final MutableLiveData<String> suggestionQuery = new MutableLiveData<>();
  final LiveData<List> suggestions;
  /**
   * Status of the query whose id statusQueryId holds.
   */
  final LiveData<SearchStatus> searchStatus;
  /**
   * 1 when selective search is on and no folder is selected for it, else 0.
   */
  final LiveData<SelectiveResult> combinedSearchState;
  final LiveData<IndexStatus2> indexingStatus;

  public SearchViewModel(Application app) {
    super(app);
    statusInteractor = InteractorFactory.getSearchStatusInteractor(app);
    suggestionQueryInteractor = new SuggestionQueryInteractor(InteractorFactory.getSuggestionDataStore(app));
    searchInteractor = new SearchSaveInteractor(SearchManager.getInstance(app.getApplicationContext()));
    historyInteractor = new SearchRepositoryHolder(SearchManager.getInstance(app.getApplicationContext()));
    searchState = new SearchState(MediaRepositoryImpl.getInstance(app.getApplicationContext()),
        InteractorFactory.getSelectiveSearchProvider(app));
    indexStatusInteractor = InteractorFactory.getIndexStatusInteractor(app);
    suggestionStore = new SuggestionRepositoryHolder(InteractorFactory.getSuggestionDataStore(app));

    queryProcessor = PublishProcessor.create();
    Flowable<SearchOptions> keywordFlowable;
    // subscribeOn and observeOn move the mapping and the searching off the main thread, which is
    // why the map step uses postValue instead of setValue.
    keywordFlowable = queryProcessor.subscribeOn(Schedulers.computation()).observeOn(Schedulers.computation()).map(new Function<Pair<String, String>, SearchOptions>() {
      @Override
      public SearchOptions apply(Pair<String, String> commandPair) {
        Application app = getApplication();
        // Preferences are read from storage for each query, not from the LiveData mirrors, so a
        // change takes effect from the next pushed pair.
        boolean caseSensitive = AppPrefs.isSearchCaseSensitive(app);
        boolean keywordSearch = AppPrefs.isSearchUseKeywordSearch(app);
        boolean useRegexMode = AppPrefs.isSearchUseRegexMode(app);
        SearchOptions.SearchOptionsBuilder builder = new SearchOptions.SearchOptionsBuilder(commandPair.first);
        builder.expression = commandPair.second;
        builder.regexMode = useRegexMode;
        builder.caseSensitive = caseSensitive;
        double searchThreshold = threshold;
        // For example, 0.5 passes, while 1.2 or -0.1 throws before anything is published or stored
        // for that pair.
        if (searchThreshold < 0.0 || searchThreshold > 1.0) {
          throw new RuntimeException("the threshold has to be between 0.0 and 1.0");
        }
        builder.threshold = searchThreshold;
        // maxResults is fixed at 10000 for every search, and the keyword preference feeds
        // wholeWord.
        builder.maxResults = 10000;
        builder.wholeWord = keywordSearch;
        // A sort key that the builder leaves null falls back to "default".
        if (builder.sortKey == null) {
          builder.sortKey = "default";
        }
        SearchOptions searchOptions = new SearchOptions(builder);

        // Side effect of building the options: for each emitted pair, the status text is cleared
        // and the query id is published.
        statusText.postValue("");
        statusQueryId.postValue(commandPair.first);

        return searchOptions;
      }
    });

    // store each query as a suggestion before the search runs
    Consumer<SearchOptions> storeConsumer = new Consumer<SearchOptions>() {
      @Override
      public void accept(SearchOptions searchOptions) {
        // Runs on the computation thread before the search Completable is created, so the
        // expression is stored even if the search itself later fails.
        suggestionStore.repository.insert(searchOptions.expression);
      }
    };
    keywordFlowable = keywordFlowable.doOnNext(storeConsumer);

    // each search runs as a completable
    Function<SearchOptions, Completable> searchMapper = new Function<SearchOptions, Completable>() {
      @Override
      public Completable apply(SearchOptions searchOptions) {
        SearchSaveInteractor saveInteractor = searchInteractor;
        // fromRunnable runs the QuerySaver when flatMapCompletable subscribes to it, on the
        // computation thread that delivers the options, and completes when the runnable returns.
        return Completable.fromRunnable(new SearchSaveInteractor.QuerySaver(saveInteractor, searchOptions));
      }
    };

    // The subscription lives as long as the view model and is disposed in onCleared(). An error from any
    // stage is only logged, and the stream then ends, so later pairs start no search.
    disposable = keywordFlowable.flatMapCompletable(searchMapper).subscribeWith(new DisposableCompletableObserver() {
      @Override
      public void onComplete() {
        Logger2.forTag(TAG).log(Logger2.ERROR, "search -> onComplete");
      }

      @Override
      public void onError(Throwable e) {
        de.seltarel.android.logging.Logger2.logError(TAG, "search -> onError", e);
      }
    });

    PreferenceManager.getDefaultSharedPreferences(app)
        .registerOnSharedPreferenceChangeListener(preferenceListener);

    // setValue needs the main thread, so this constructor must run on the main thread.
    caseSensitive.setValue(Boolean.valueOf(AppPrefs.isSearchCaseSensitive(app)));
    regexSearch.setValue(Boolean.valueOf(AppPrefs.isSearchUseRegexMode(app)));
    keywordSearch.setValue(Boolean.valueOf(AppPrefs.isSearchUseKeywordSearch(app)));

    // Each new suggestionQuery value swaps in the LiveData that SuggestionSwitchMapper builds for
    // it, so observers see only the latest query's suggestions.
    suggestions = Transformations.switchMap(suggestionQuery, new SuggestionSwitchMapper(this));
    // StatusSwitchMapper maps each query id to the status LiveData that statusInteractor observes
    // for it.
    searchStatus = Transformations.switchMap(statusQueryId, new StatusSwitchMapper(this));
    // Combines the selective search flag with a check on the asset count, then maps the pair to a
    // SelectiveResult.
    combinedSearchState = Transformations.map(
        LiveDataCombiner.combine(searchState.provider.observeSelectiveSearch(),
            Transformations.map(searchState.store.countAssets(), new SearchState.NoCountCheck(searchState))),
        new SearchState.SelectiveResultMapper(searchState));
    indexingStatus = indexStatusInteractor.observeIndexStatus();

  }

  @Override
  protected final void onCleared() {
    // Disposing ends the search subscription; pairs pushed afterwards reach no subscriber.
    Disposables.dispose(disposable);
    PreferenceManager.getDefaultSharedPreferences(getApplication())
        .unregisterOnSharedPreferenceChangeListener(preferenceListener);
    super.onCleared();
  }

  /**
   * Starts the search for query under the id queryId; its status is then observed.
   */
  final void startSearch(final String queryId, final String query) {
    // Only the push into the processor runs on the caller's thread. The search itself happens on
    // the computation thread, and the status query id is posted from there.
    queryProcessor.onNext(new Pair<>(queryId, query));
  }

  /**
   * Observes the status of the query with the given id again, e.g. when its results come back
   * into view.
   */
  final void refreshResults(final String queryId) {
    // Uses setValue, so this must be called on the main thread.
    statusQueryId.setValue(queryId);
  }

}
