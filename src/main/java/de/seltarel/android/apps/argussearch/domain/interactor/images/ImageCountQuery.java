package de.seltarel.android.apps.argussearch.domain.interactor.images;

import android.arch.lifecycle.LiveData;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

/**
 * Observes the count the media store reports for a given key. The result is wrapped as LiveData.
 */
public final class ImageCountQuery {

    public final MediaRepository store;

    public ImageCountQuery(final MediaRepository store) {
        this.store = store;
    }

    /**
     * The key is passed through unchanged; IndexStatusInteractor calls this with "default".
     */
    public final LiveData<Integer> observeCountFor(final String query) {
        return this.store.observeCount(query);
    }
}
