/*
 * Only holds a media repository in a public final field, for callers to use directly.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.media;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

public final class ImageSource {

    public final MediaRepository repository;

    public ImageSource(MediaRepository repository) {
        this.repository = repository;
    }

}
