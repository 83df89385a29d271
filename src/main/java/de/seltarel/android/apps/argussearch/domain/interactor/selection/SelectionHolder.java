package de.seltarel.android.apps.argussearch.domain.interactor.selection;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

/**
 * Only holds the media repository for SelectionMapper.
 */
public final class SelectionHolder {

    public final MediaRepository repository;

    public SelectionHolder(MediaRepository repository) {
        this.repository = repository;
    }

}
