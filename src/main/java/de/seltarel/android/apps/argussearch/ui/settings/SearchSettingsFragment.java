/*
 * Builds the Search settings page from pref_search and keeps three switches in step with the
 * values AppPrefs reports: case sensitive, regex mode and keyword search. Each switch has its own
 * PreferenceLiveData, observed with this fragment as lifecycle owner. The delete-history entry
 * opens a confirm dialog, and its ok button runs SuggestionClearInteractor.clearSuggestions on the
 * io scheduler and delivers the outcome on the main thread. That work is held in disposables,
 * which is created in onCreate(Bundle) and disposed in onDestroy(). The home menu item becomes a
 * back press.
 */
package de.seltarel.android.apps.argussearch.ui.settings;

import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MenuItem;

import de.seltarel.android.apps.argussearch.MainApp;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.domain.interactor.suggestion.SuggestionClearInteractor;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.search.results.SearchResultsFragment;
import de.seltarel.android.apps.argussearch.utils.toUtils.PreferenceLiveData;
import de.seltarel.android.logging.Logger2;

public final class SearchSettingsFragment extends PreferenceFragmentCompat {
    /**
     * The tag is built from SearchResultsFragment's class name, so errors logged from this page
     * carry that name.
     */
    static final String TAG = SearchResultsFragment.class.getName();

    /**
     * Looked up in onResume(); onDestroy() uses it to drop the click handler, so it must be set by
     * then.
     */
    private Preference clearHistoryPreference;
    /**
     * Created in onCreate(Bundle) and disposed in onDestroy(); holds the running history clear.
     */
    CompositeDisposable disposables;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onResume() runs, and onResume() attaches the click handler whose ok
        // button adds to this container.
        disposables = new CompositeDisposable();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_search, rootKey);
        setHasOptionsMenu(true);
        // debugToolsOn is read only when the preferences are built, so a later change shows no
        // effect until the page is built again.
        if (!MainApp.debugToolsOn) {
            Preference regexModePreference = findPreference(getString(R.string.pref_search_use_regex_mode_key));
            // The entry is only hidden. Its stored value and the regexLiveData binding below still
            // apply.
            regexModePreference.setVisible(false);
        }
        // case sensitive search
        final Preference caseSensitivePreference = findPreference(getString(R.string.pref_search_case_sensitive_key));
        // Starts from the current stored value; loadValue reads it again through AppPrefs using
        // the fragment's current context.
        final PreferenceLiveData<Boolean> caseSensitiveLiveData =
                new PreferenceLiveData<Boolean>(getContext(), getString(R.string.pref_search_case_sensitive_key), AppPrefs.isSearchCaseSensitive(getContext())) {
                    @Override
                    public final Boolean loadValue() {
                        return AppPrefs.isSearchCaseSensitive(SearchSettingsFragment.this.getContext());
                    }
                };
        caseSensitiveLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isCaseSensitive) {
                // Values reach the entry only if it exists and is a SwitchPreference; otherwise
                // each update is dropped.
                if (caseSensitivePreference != null) {
                    if (caseSensitivePreference instanceof SwitchPreference) {
                        ((SwitchPreference) caseSensitivePreference).setChecked(isCaseSensitive);
                    }
                }
            }
        });

        // use regex
        final Preference regexPreference = findPreference(getString(R.string.pref_search_use_regex_mode_key));
        // Same pattern as the case-sensitive switch, for regex mode; the entry is bound even while
        // it is hidden.
        final PreferenceLiveData<Boolean> regexLiveData =
                new PreferenceLiveData<Boolean>(getContext(), getString(R.string.pref_search_use_regex_mode_key), AppPrefs.isSearchUseRegexMode(getContext())) {
                    @Override
                    public final Boolean loadValue() {
                        return AppPrefs.isSearchUseRegexMode(SearchSettingsFragment.this.getContext());
                    }
                };
        regexLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean useRegex) {
                if (regexPreference != null) {
                    if (regexPreference instanceof SwitchPreference) {
                        ((SwitchPreference) regexPreference).setChecked(useRegex);
                    }
                }
            }
        });

        // use keyword search
        final Preference keywordSearchPreference = findPreference(getString(R.string.pref_search_use_keyword_search_key));
        // Same pattern again, for keyword search.
        final PreferenceLiveData<Boolean> keywordSearchLiveData =
                new PreferenceLiveData<Boolean>(getContext(), getString(R.string.pref_search_use_keyword_search_key), AppPrefs.isSearchUseKeywordSearch(getContext())) {
                    @Override
                    public final Boolean loadValue() {
                        return AppPrefs.isSearchUseKeywordSearch(SearchSettingsFragment.this.getContext());
                    }
                };
        keywordSearchLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean useKeywordSearch) {
                if (keywordSearchPreference != null) {
                    if (keywordSearchPreference instanceof SwitchPreference) {
                        ((SwitchPreference) keywordSearchPreference).setChecked(useKeywordSearch);
                    }
                }
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        // Home turns into a back press on the host activity; every other item goes to the default
        // handling.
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
        // The click handler is attached here and set to null in onDestroy(), so it is active only between
        // those calls.
        clearHistoryPreference = findPreference(getString(R.string.pref_search_delete_search_history_key));
        clearHistoryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Context context = getActivity();
                // If getActivity() returns null, no dialog is shown and the click still returns false.
                if (context != null) {
                    // A new interactor over the suggestion data store is built on every click,
                    // before the user confirms; it is used only if ok is pressed.
                    SuggestionClearInteractor interactor = new SuggestionClearInteractor(InteractorFactory.getSuggestionDataStore(context));
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.delete_search_history_dialog_title));
                    builder.setMessage(context.getString(R.string.delete_search_history_dialog_message));
                    // Pressing ok starts the clear; the standard AlertDialog button closes the
                    // dialog by itself.
                    builder.setPositiveButton(context.getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Kept in disposables, which onDestroy() disposes.
                                    disposables.add(
                                            interactor.clearSuggestions()
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribeWith(new DisposableCompletableObserver() {
                                                        // Nothing happens on success, so the page gives no
                                                        // feedback that the history was cleared.
                                                        @Override
                                                        public void onComplete() {
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            // Errors are only logged; the user sees no failure
                                                            // message.
                                                            Logger2.logError(TAG, "clearSuggestions -> onError", e);
                                                        }
                                                    })
                                    );
                                }
                            });

                    // Cancel does nothing beyond the dialog's own dismissal.
                    builder.setNegativeButton(context.getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.create().show();
                }
                // Returning false tells the preference framework the click was not handled, so its
                // default click processing still runs after the dialog is shown.
                return false;
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Undoes what onResume() and onCreate(Bundle) set up: the click handler and the disposables.
        clearHistoryPreference.setOnPreferenceClickListener(null);
        // Disposing also cancels a clear that is still running, and the observer then receives
        // neither onComplete nor onError.
        disposables.dispose();
    }
}
