/*
 * Holds activity-scoped state for the main screens: indexing-enabled and developer-options flags
 * read from shared preferences and exposed as LiveData. A preference listener, registered in the
 * constructor and unregistered in onCleared, refreshes either flag whenever its key changes.
 * Writes through setIndexingEnabled, or from anywhere else, therefore reach the observers.
 * startIndexing hands index clean-up and job scheduling to a background thread.
 */
package de.seltarel.android.apps.argussearch.ui.argus;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.data.indexing.jobs.IndexingManager;
import de.seltarel.android.apps.argussearch.data.search.SearchManager;
import de.seltarel.android.apps.argussearch.domain.interactor.search.SearchDataHolder;
import de.seltarel.android.apps.argussearch.production.R;

public class ArgusViewModel extends AndroidViewModel {

    /**
     * Updated from the preference listener, not directly by setIndexingEnabled.
     */
    final MutableLiveData<Boolean> indexingEnabled;
    final MutableLiveData<Boolean> devOptionsEnabled;

    private final SearchDataHolder searchInteractor;

    /**
     * Kept in a field because shared preferences hold listeners only weakly; a listener created
     * inline at registration could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
            if (key.equals(getApplication().getString(R.string.pref_indexing_key))) {
                indexingEnabled.setValue(AppPrefs.isIndexingEnabled(getApplication()));
            }
            if (key.equals(getApplication().getString(R.string.pref_dev_options_key))) {
                devOptionsEnabled.setValue(AppPrefs.isDevOptionsEnabled(getApplication()));
            }
        }
    };

    public ArgusViewModel(Application application) {
        super(application);
        indexingEnabled = new MutableLiveData<>();
        indexingEnabled.setValue(AppPrefs.isIndexingEnabled(getApplication()));
        searchInteractor = new SearchDataHolder(SearchManager.getInstance(application.getApplicationContext()));

        // Registration is undone in onCleared; without that the application-wide preferences would
        // keep calling into a cleared ViewModel.
        PreferenceManager.getDefaultSharedPreferences(application).registerOnSharedPreferenceChangeListener(preferenceListener);

        devOptionsEnabled = new MutableLiveData<>();
        devOptionsEnabled.setValue(AppPrefs.isDevOptionsEnabled(application));
    }

    @Override
    protected final void onCleared() {
        PreferenceManager.getDefaultSharedPreferences(getApplication())
                .unregisterOnSharedPreferenceChangeListener(preferenceListener);
        super.onCleared();
    }

    final void setIndexingEnabled(boolean isEnabled) {
        // Only persists the value; indexingEnabled changes once the preference listener reports
        // the key.
        AppPrefs.setIndexingEnabled(getApplication(), isEnabled);
    }

    /**
     * Called by the activities only when there is no saved state, so recreation does not repeat
     * it. Cleans up the index and schedules the indexing jobs on a worker thread.
     */
    final void startIndexing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IndexingManager.cleanUpAndReschedule(getApplication());
            }
        }).start();
    }
}
