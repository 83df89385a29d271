package de.seltarel.android.apps.argussearch.domain.interactor.images;

import android.arch.lifecycle.LiveData;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

/**
 * Observes the number of images in the media store. The result is wrapped as LiveData.
 */
public final class ImageCountSource {

    /**
     * Package-private because IndexStatusInteractor reads this repository directly.
     */
    final MediaRepository store;

    public ImageCountSource(final MediaRepository store) {
        this.store = store;
    }

    /**
     * Delegates on every call and keeps nothing cached.
     */
    public final LiveData<Integer> observeCount() {
        return this.store.countImages();
    }
}
