package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.arch.core.util.Function;

import de.seltarel.android.apps.argussearch.search.model.ArgusResult;

import java.util.List;

/**
 *
 * Maps a search result list to its size.
 *
 */

public final class SearchInteractor$2 implements Function<List<ArgusResult>, Integer> {

    final SearchInteractor interactor;

    public SearchInteractor$2(SearchInteractor interactor) {
        this.interactor = interactor;
    }

    @Override
    public final Integer apply(List<ArgusResult> argusResults) {
        // The list must not be null, and the count covers all results before any grouping.
        return argusResults.size();
    }

}
