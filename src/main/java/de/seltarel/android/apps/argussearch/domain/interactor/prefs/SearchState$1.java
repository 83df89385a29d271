package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

import android.arch.core.util.Function;

public final class SearchState$1 implements Function<Integer, Boolean> {
    final SearchState owner;

    public SearchState$1(SearchState owner) {
        this.owner = owner;
    }

    @Override
    public final Boolean apply(Integer count) {
        // A missing count is treated the same as zero or a negative count: both give true.
        return count == null || count.intValue() <= 0;
    }
}
