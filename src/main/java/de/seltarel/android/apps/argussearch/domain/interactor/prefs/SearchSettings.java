/*
 * Exposes the media repository through a public field and adds no behaviour of its own.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

public final class SearchSettings {


    public final MediaRepository store;


    public SearchSettings(MediaRepository store) {
        this.store = store;

    }


}
