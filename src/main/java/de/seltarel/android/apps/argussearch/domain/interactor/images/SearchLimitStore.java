/*
 * Writes a numeric limit into the media repository as the collection flag of the "default" key.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.images;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

public final class SearchLimitStore {


    private final MediaRepository store;


    public SearchLimitStore(MediaRepository store) {
        this.store = store;

    }


    public final void setLimit(int value) {
        this.store.setCollectionFlag("default", value);
    }

}
