/*
 * Holds the media repository whose countByCollection feeds the searched count in
 * IndexStatusInteractor.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.images;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

public final class ImageRepository {

    final MediaRepository store;

    public ImageRepository(MediaRepository repository) {
        this.store = repository;
    }


}
