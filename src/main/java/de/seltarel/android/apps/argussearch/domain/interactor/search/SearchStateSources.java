package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.support.annotation.NonNull;

/**
 *
 * Wrapper around search result interactor and search status interactor.
 *
 */
public final class SearchStateSources {

    /**
     * Both sources feed one combined response, and status and results update it independently.
     */
    @NonNull
    public final SearchStatusInteractor statusSource;
    @NonNull
    public final SearchInteractor resultSource;

    public SearchStateSources(@NonNull final SearchStatusInteractor statusSource, @NonNull final SearchInteractor resultSource){
        this.statusSource = statusSource;
        this.resultSource = resultSource;
    }
}
