package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

public final class SelectiveSearchStore {

    /**
     * Package-private so SelectiveSearchStore$1 can write through it.
     */
    final MediaRepository store;

    public SelectiveSearchStore(final MediaRepository store) {
        this.store = store;
    }
}
