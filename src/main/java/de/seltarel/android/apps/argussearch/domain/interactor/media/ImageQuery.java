/*
 * Hands a lookup value to the media repository and returns the repository's LiveData of the
 * matching MediaFileItem, with no transformation of its own.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.media;

import android.arch.lifecycle.LiveData;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

public final class ImageQuery {

    private final MediaRepository repository;


    public ImageQuery(MediaRepository repository) {
        this.repository = repository;
    }

    public LiveData<MediaFileItem> query(String value) {
        return repository.observeMedia(value);
    }

}
