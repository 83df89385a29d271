package de.seltarel.android.apps.argussearch.ui.search;

import io.reactivex.Completable;
import io.reactivex.observers.DisposableCompletableObserver;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.belmezo.misc.logging.Logger2;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.data.SuggestionDataStore;
import de.seltarel.android.apps.argussearch.data.SuggestionDataStore$1;
import de.seltarel.android.apps.argussearch.data.search.SearchManager;
import de.seltarel.android.apps.argussearch.domain.interactor.images.IndexStatusInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.prefs.SearchState;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchRepositoryHolder;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchSaveInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchSaveInteractor$1;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchStatusInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchOptions;
import de.seltarel.android.apps.argussearch.domain.interactor.suggestion.SuggestionQueryInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.suggestion.SuggestionRepositoryHolder;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.utils.Disposables;
import de.seltarel.android.logging.LogUtils;

import io.reactivex.b.g;
import io.reactivex.e_2;
import io.reactivex.internal.operators.flowable.FlowableFlatMapCompletableCompletable;
import io.reactivex.processors.PublishProcessor;

/**
 * Implementation of a AndroidViewModel.
 */
public class SearchViewModel extends AndroidViewModel {
  final SearchStatusInteractor suggestionInteractor;
  final SuggestionQueryInteractor detailInteractor;
  final SearchRepositoryHolder historyInteractor;
  final SearchState relatedInteractor;
  final IndexStatusInteractor configInteractor;
  private static final String TAG = SearchViewModel.class.getName();
  private final SearchSaveInteractor searchInteractor;
  /**
   * Must lie within 0.0 to 1.0 whenever a query is emitted, and defaults to 0.0. The check happens
   * per query in the mapping below.
   */
  double threshold;
  @SuppressWarnings("FieldCanBeLocal")
  private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      Application app = a_4;
      if (key.equals(a_4.getString(R.string.pref_search_case_sensitive_key))) {
        caseSensitive.a(Boolean.valueOf(AppPrefs.isSearchCaseSensitive(app)));
      }
      if (key.equals(a_4.getString(R.string.pref_search_use_regex_mode_key))) {
        regexSearch.a(Boolean.valueOf(AppPrefs.isSearchUseRegexMode(app)));
      }
      if (key.equals(a_4.getString(R.string.pref_search_use_keyword_search_key))) {
        keywordSearch.a(Boolean.valueOf(AppPrefs.isSearchUseKeywordSearch(app)));
      }
    }
  };
  final MutableLiveData<Boolean> keywordSearch = new MutableLiveData<>();
  final MutableLiveData<Boolean> regexSearch = new MutableLiveData<>();
  final MutableLiveData<Boolean> caseSensitive = new MutableLiveData<>();
  final SuggestionRepositoryHolder storeInteractor;
  MutableLiveData<String> queryText = new MutableLiveData<>();
  /**
   * Callers push (query, command) pairs here. first is the query text and second the command, and
   * each pair runs one search.
   */
  io.reactivex.processors.a<Pair<String, String>> queryProcessor;
  MutableLiveData<String> statusText = new MutableLiveData<>();
  private DisposableCompletableObserver disposable;

  public SearchViewModel(Application app) {
    super(app);
    suggestionInteractor = InteractorFactory.getSearchStatusInteractor(app);
    detailInteractor = new SuggestionQueryInteractor(InteractorFactory.getSuggestionDataStore(app));
    searchInteractor = new SearchSaveInteractor(SearchManager.getInstance(app.getApplicationContext()));
    historyInteractor = new SearchRepositoryHolder(SearchManager.getInstance(app.getApplicationContext()));
    relatedInteractor = new SearchState(MediaRepositoryImpl.getInstance(app.getApplicationContext()),
        InteractorFactory.getSelectiveSearchProvider(app));
    configInteractor = InteractorFactory.getIndexStatusInteractor(app);
    storeInteractor = new SuggestionRepositoryHolder(InteractorFactory.getSuggestionDataStore(app));

    queryProcessor = PublishProcessor.d();
    e_2<SearchOptions> keywordFlowable;
    // The search preferences are read afresh for every query, so a changed setting applies from
    // the next search on.
    keywordFlowable = queryProcessor.b(io.reactivex.e.a.a()).a(io.reactivex.e.a.a()).a(new g<Pair<String, String>, SearchOptions>() {
      @Override
      public SearchOptions a(Pair<String, String> commandPair) {
        Application app = a_4;
        boolean caseSensitive = AppPrefs.isSearchCaseSensitive(app);
        boolean keywordSearch = AppPrefs.isSearchUseKeywordSearch(app);
        boolean useRegexMode = AppPrefs.isSearchUseRegexMode(app);
        SearchOptions.SearchOptionsBuilder builder = new SearchOptions.SearchOptionsBuilder(commandPair.first);
        builder.command = commandPair.second;
        builder.useRegexModeSearch = useRegexMode;
        builder.caseSensitiveSearch = caseSensitive;
        double searchThreshold = threshold;
        // A value such as 1.5 throws here. That error ends the whole stream instead of skipping
        // one query.
        if (searchThreshold < 0.0 || searchThreshold > 1.0) {
          throw new RuntimeException("the threshold has to be between 0.0 and 1.0");
        }
        builder.threshold = searchThreshold;
        builder.resultSize = 10000;
        builder.keywordSearch = keywordSearch;
        if (builder.profile == null) {
          builder.profile = "default";
        }
        SearchOptions searchOptions = new SearchOptions(builder);

        // Side effect of building the options: for each emitted pair, the status text is cleared
        // and the query text is published.
        statusText.a("");
        queryText.a(commandPair.first);

        return searchOptions;
      }
    });

    // store each query as a suggestion before the search runs
    io.reactivex.b.f<SearchOptions> storeConsumer = new io.reactivex.b.f<SearchOptions>() {
      @Override
      public void a(SearchOptions searchOptions) {
        SuggestionRepositoryHolder holder = storeInteractor;
        String label = searchOptions.label;
        SuggestionDataStore dataStore = holder.dataStore;
        dataStore.database.subscribe(new SuggestionDataStore$1(dataStore, label));
      }
    };
    io.reactivex.b.f errorConsumer = io.reactivex.internal.a.a.a();
    io.reactivex.b.a completeAction = io.reactivex.internal.a.a.c;
    io.reactivex.b.a afterTerminateAction = io.reactivex.internal.a.a.c;
    io.reactivex.internal.a.b.a(storeConsumer, "onNext is null");
    io.reactivex.internal.a.b.a(errorConsumer, "onError is null");
    io.reactivex.internal.a.b.a(completeAction, "onComplete is null");
    io.reactivex.internal.a.b.a(afterTerminateAction, "onAfterTerminate is null");
    keywordFlowable = io.reactivex.d.a.a(new io.reactivex.internal.operators.flowable.b(
        keywordFlowable, storeConsumer, errorConsumer, completeAction, afterTerminateAction));

    // each search runs as a completable
    g<SearchOptions, io.reactivex.a_2> searchMapper = new g<SearchOptions, io.reactivex.a_2>() {
      @Override
      public io.reactivex.a_2 a(SearchOptions searchOptions) {
        SearchSaveInteractor saveInteractor = searchInteractor;
        return Completable.fromRunnable(new SearchSaveInteractor$1(saveInteractor, searchOptions));
      }
    };
    io.reactivex.internal.a.b.a(searchMapper, "mapper is null");
    io.reactivex.internal.a.b.a(Integer.MAX_VALUE, "maxConcurrency");

    // The subscription lives as long as the view model and is disposed in a(). An error from any
    // stage is only logged, and the stream then ends, so later pairs start no search.
    disposable = io.reactivex.d.a.a(new FlowableFlatMapCompletableCompletable(keywordFlowable, searchMapper)).subscribeWith(new DisposableCompletableObserver() {
      @Override
      public void onComplete() {
        Logger2.forTag(TAG).log(40000, "search -> onComplete");
      }

      @Override
      public void onError(Throwable e) {
        LogUtils.logError(TAG, "search -> onError", e);
      }
    });

    PreferenceManager.getDefaultSharedPreferences(app)
        .registerOnSharedPreferenceChangeListener(preferenceListener);

    // Seeds the three flags with the current preferences. Later changes arrive through
    // preferenceListener.
    caseSensitive.b(Boolean.valueOf(AppPrefs.isSearchCaseSensitive(app)));
    regexSearch.b(Boolean.valueOf(AppPrefs.isSearchUseRegexMode(app)));
    keywordSearch.b(Boolean.valueOf(AppPrefs.isSearchUseKeywordSearch(app)));

  }

  /**
   * Undoes the constructor: stops the search stream and unregisters the listener from the
   * application-wide preferences.
   */
  @Override
  protected final void a() {
    Disposables.dispose(disposable);
    PreferenceManager.getDefaultSharedPreferences(a_4)
        .unregisterOnSharedPreferenceChangeListener(preferenceListener);
    super.a();
  }

}
