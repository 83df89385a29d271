/*
 * Holds the media repository whose countByName feeds the indexed count in IndexStatusInteractor.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.images;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

public final class ImageStatsRepository {

    final MediaRepository imageStore;

    public ImageStatsRepository(final MediaRepository repository) {
        this.imageStore = repository;

    }


}
