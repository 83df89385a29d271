package de.seltarel.android.apps.argussearch.ui.settings;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.f;
import android.view.MenuItem;

import de.seltarel.android.apps.argussearch.MainApp;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.domain.interactor.suggestion.SuggestionClearInteractor;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.search.results.SearchResultsFragment;
import de.seltarel.android.apps.argussearch.utils.toUtils.PreferenceLiveData;
import de.seltarel.android.logging.Logger2;

/**
 * Search tab: mirrors the case sensitivity, regex and keyword search flags onto their switches and
 * offers clearing the search history.
 */
public final class SearchSettingsFragment extends f {
    static final String TAG = SearchResultsFragment.class.getName();

    private Preference clearHistoryPreference;
    /**
     * Created in a(Bundle) and disposed in c(); holds the running history clear.
     */
    io.reactivex.disposables.a disposables;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new io.reactivex.disposables.a();
    }

    @Override
    public final void a(String rootKey) {
        a(R.xml.pref_search, rootKey);
        setHasOptionsMenu(true);
        // Without debug tools the regex entry is passed false; its live data below is still wired.
        if (!MainApp.debugToolsOn) {
            Preference regexModePreference = a((CharSequence) getString(R.string.pref_search_use_regex_mode_key));
            regexModePreference.b(false);
        }
        // case sensitive search
        final Preference caseSensitivePreference = a((CharSequence) getString(R.string.pref_search_case_sensitive_key));
        // The three blocks below share one pattern. The stored flag is the starting value,
        // loadValue re-reads it under the same key, and the observer copies it only onto a
        // SwitchPreference.
        final PreferenceLiveData<Boolean> caseSensitiveLiveData =
                new PreferenceLiveData<Boolean>(getContext(), getString(R.string.pref_search_case_sensitive_key), AppPrefs.isSearchCaseSensitive(getContext())) {
                    @Override
                    public final Boolean loadValue() {
                        return AppPrefs.isSearchCaseSensitive(SearchSettingsFragment.this.j());
                    }
                };
        caseSensitiveLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isCaseSensitive) {
                if (caseSensitivePreference != null) {
                    if (caseSensitivePreference instanceof SwitchPreference) {
                        ((SwitchPreference) caseSensitivePreference).g(isCaseSensitive);
                    }
                }
            }
        });

        // use regex
        final Preference regexPreference = a((CharSequence) getString(R.string.pref_search_use_regex_mode_key));
        final PreferenceLiveData<Boolean> regexLiveData =
                new PreferenceLiveData<Boolean>(getContext(), getString(R.string.pref_search_use_regex_mode_key), AppPrefs.isSearchUseRegexMode(getContext())) {
                    @Override
                    public final Boolean loadValue() {
                        return AppPrefs.isSearchUseRegexMode(SearchSettingsFragment.this.j());
                    }
                };
        regexLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean useRegex) {
                if (regexPreference != null) {
                    if (regexPreference instanceof SwitchPreference) {
                        ((SwitchPreference) regexPreference).g(useRegex);
                    }
                }
            }
        });

        // use keyword search
        final Preference keywordSearchPreference = a((CharSequence) getString(R.string.pref_search_use_keyword_search_key));
        final PreferenceLiveData<Boolean> keywordSearchLiveData =
                new PreferenceLiveData<Boolean>(getContext(), getString(R.string.pref_search_use_keyword_search_key), AppPrefs.isSearchUseKeywordSearch(getContext())) {
                    @Override
                    public final Boolean loadValue() {
                        return AppPrefs.isSearchUseKeywordSearch(SearchSettingsFragment.this.j());
                    }
                };
        keywordSearchLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean useKeywordSearch) {
                if (keywordSearchPreference != null) {
                    if (keywordSearchPreference instanceof SwitchPreference) {
                        ((SwitchPreference) keywordSearchPreference).g(useKeywordSearch);
                    }
                }
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            value = true;
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The click handler is attached here and set to null in c(), so it is active only between
        // those calls.
        clearHistoryPreference = a((CharSequence) getString(R.string.pref_search_delete_search_history_key));
        clearHistoryPreference.m = new Preference.d() {
            @Override
            public boolean a(Preference preference) {
                Context context = getActivity();
                // If getActivity() returns null, no dialog is shown and the click still returns false.
                if (context != null) {
                    // Built on every click, before the user confirms; nothing is cleared unless OK
                    // is pressed.
                    SuggestionClearInteractor interactor = new SuggestionClearInteractor(InteractorFactory.createSuggestionRepository(context));
                    android.support.v7.app.d.a builder = new android.support.v7.app.d.a(context);
                    builder.a(context.getString(R.string.delete_search_history_dialog_title));
                    builder.b(context.getString(R.string.delete_search_history_dialog_message));
                    builder.a(context.getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Kept in disposables, which c() disposes.
                                    disposables.a(
                                            interactor.clearSuggestions()
                                                    .b(io.reactivex.e.a.b())
                                                    .a(io.reactivex.a.b.a.a())
                                                    .c(new io.reactivex.c.a() {
                                                        @Override
                                                        public void onComplete() {
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // Failures are only logged, under TAG.
                                                            Logger2.logError(TAG, "clearSuggestions -> onError", e);
                                                        }
                                                    })
                                    );
                                }
                            });

                    // Cancel takes no action.
                    builder.b(context.getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.b().show();
                }
                // Returns false in every case, whether or not a dialog was shown.
                return false;
            }
        };
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Undoes what g() and a(Bundle) set up: the click handler and the disposables.
        clearHistoryPreference.m = null;
        disposables.dispose();
    }
}
