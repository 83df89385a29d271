/*
 * Builds the Indexing settings page from pref_indexing and keeps its indexing switch in step with
 * the stored setting. A PreferenceLiveData for pref_indexing_key is observed with this fragment as
 * lifecycle owner, and each delivered value is copied into the SwitchPreference. Two requirement
 * entries are hidden depending on the platform, and the home menu item becomes a back press.
 */
package de.seltarel.android.apps.argussearch.ui.settings;

import android.os.Bundle;
import android.arch.lifecycle.Observer;
import android.os.Build;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MenuItem;

import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.utils.toUtils.PreferenceLiveData;

public final class IndexingSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_indexing, rootKey);
        setHasOptionsMenu(true);

        Preference requiresDeviceIdlePreference = findPreference(getString(R.string.pref_indexing_requires_device_idle_key));
        // The device-idle entry is hidden on every API level.
        requiresDeviceIdlePreference.setVisible(false);

        Preference requiresBatteryNotLowPreference = findPreference(getString(R.string.pref_indexing_requires_battery_not_low_key));
        // The battery-not-low entry is shown only on Android 8.0 (API 26, O) and later.
        requiresBatteryNotLowPreference.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

        // indexing active
        final Preference indexingPreference = findPreference(getString(R.string.pref_indexing_key));
        // Starts from the flag as read now; loadValue reads it again through AppPrefs using the
        // fragment's current context.
        final PreferenceLiveData<Boolean> indexingPreferenceLiveData =
                new PreferenceLiveData<Boolean>(getContext(), getString(R.string.pref_indexing_key), AppPrefs.isIndexingEnabled(getContext())) {
                    @Override
                    public final Boolean loadValue() {
                        return AppPrefs.isIndexingEnabled(IndexingSettingsFragment.this.getContext());
                    }
                };
        indexingPreferenceLiveData.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean indexingEnabled) {
                // Only a SwitchPreference is updated. If the entry is missing or of another type,
                // each value is dropped.
                if (indexingPreference != null) {
                    if (indexingPreference instanceof SwitchPreference) {
                        ((SwitchPreference) indexingPreference).setChecked(indexingEnabled);
                    }
                }
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // value starts as true and is replaced only when the item is passed to super.
        boolean value = true;
        // If getActivity() is null, home is not handled here and the item goes to super instead.
        if (item.getItemId() == android.R.id.home && getActivity() != null) {
            getActivity().onBackPressed();
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }
}
