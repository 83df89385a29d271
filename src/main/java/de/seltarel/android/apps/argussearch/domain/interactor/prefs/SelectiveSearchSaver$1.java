package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

import android.content.Context;

import de.seltarel.android.apps.argussearch.data.AppPrefs;

public final class SelectiveSearchSaver$1 implements Runnable {
    final SelectiveSearchSaver owner;
    final Context context;
    final boolean selectiveSearch;

    public SelectiveSearchSaver$1(SelectiveSearchSaver owner, Context context, boolean selectiveSearch) {
        this.owner = owner;
        this.context = context;
        this.selectiveSearch = selectiveSearch;
    }

    @Override
    public final void run() {
        // Runs on whichever thread calls run(); nothing here switches threads.
        AppPrefs.setSelectiveSearch(context, selectiveSearch);
    }
}
