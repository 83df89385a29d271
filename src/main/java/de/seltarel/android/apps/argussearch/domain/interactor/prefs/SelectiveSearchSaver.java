/*
 * Packages a write of the selective-search preference as a Runnable, so the caller chooses the
 * thread or scheduler that runs it.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

import android.content.Context;

import de.seltarel.android.apps.argussearch.data.AppPrefs;

/**
 * Has no state of its own; the write is done by the nested SettingWriter.
 */
public final class SelectiveSearchSaver {

    public static final class SettingWriter implements Runnable {
        final SelectiveSearchSaver owner;
        final Context context;
        final boolean selectiveSearch;

        public SettingWriter(SelectiveSearchSaver owner, Context context, boolean selectiveSearch) {
            this.owner = owner;
            this.context = context;
            this.selectiveSearch = selectiveSearch;
        }

        @Override
        public final void run() {
            // The value is captured at construction, so running the same writer again writes the
            // same value.
            AppPrefs.setSelectiveSearch(context, selectiveSearch);
        }
    }
}
