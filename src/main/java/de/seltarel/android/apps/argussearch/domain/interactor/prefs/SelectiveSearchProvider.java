/*
 * Exposes the "pref_selective_search" preference as LiveData, seeded with the value AppPrefs
 * reports when the LiveData is created.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

import android.arch.lifecycle.LiveData;
import android.content.Context;

import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.utils.toUtils.PreferenceLiveData;

public final class SelectiveSearchProvider {

    Context context;

    public SelectiveSearchProvider(final Context context) {
        this.context = context;
    }

    public final LiveData<Boolean> observeSelectiveSearch() {

        // The initial value is read once here. loadValue rereads AppPrefs with the provider's
        // context each time PreferenceLiveData calls it.
        return new PreferenceLiveData<Boolean>(context, "pref_selective_search", AppPrefs.isSelectiveSearch(context)) {
            @Override
            public final Boolean loadValue() {
                return AppPrefs.isSelectiveSearch(SelectiveSearchProvider.this.context);
            }
        };
    }
}
