package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

/**
 * Holds the repository and the preference provider used by the numbered mapping helpers.
 */
public final class SearchState {

    public final MediaRepository store;
    public final SelectiveSearchProvider provider;

    public SearchState(MediaRepository store, SelectiveSearchProvider selectiveSearchProvider) {

        this.store = store;
        this.provider = selectiveSearchProvider;
    }

}
