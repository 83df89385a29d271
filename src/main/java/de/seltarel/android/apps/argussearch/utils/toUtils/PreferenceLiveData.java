/*
 * LiveData backed by one preference key. Subclasses supply loadValue, which is read when an
 * observer becomes active and again each time the key changes while active. The change listener is
 * registered through AppPrefs in onActive and removed in onInactive.
 */
package de.seltarel.android.apps.argussearch.utils.toUtils;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.content.SharedPreferences;

import de.seltarel.android.apps.argussearch.data.AppPrefs;

public abstract class PreferenceLiveData<T> extends LiveData<T> {
    private final Context context;
    private final String key;
    private final T defaultValue;

    public PreferenceLiveData(Context context, String key, T defaultValue){
        this.context = context;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    // reloads the value whenever the observed key changes
    private final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The parameter shadows the field, so the field is reached through
            // PreferenceLiveData.this. Changes to other keys are ignored.
            if (PreferenceLiveData.this.key.equals(key)){
                PreferenceLiveData.this.setValue(loadValue());
            }
        }
    };

    @Override
    protected final void onActive() {
        super.onActive();

        // Loads before registering, so observers see the current value even if it changed while
        // inactive.
        setValue(loadValue());
        AppPrefs.registerPreferenceListener(context, listener);
    }

    @Override
    protected final void onInactive() {
        AppPrefs.unregisterPreferenceListener(context, listener);

        super.onInactive();
    }

    public abstract T loadValue();
}
