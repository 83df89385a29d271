package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

import android.arch.core.util.Function;
import android.util.Pair;

public final class SearchState$2 implements Function<Pair<Boolean, Boolean>, SelectiveResult> {
    final SearchState owner;

    public SearchState$2(SearchState owner) {
        this.owner = owner;
    }

    @Override
    public final SelectiveResult apply(Pair<Boolean, Boolean> pair) {
        // Gives 1 only when both flags are true; every other combination gives 0.
        if (!((Boolean) pair.first).booleanValue()) {
            return new SelectiveResult(0);
        }
        if (((Boolean) pair.second).booleanValue()) {
            return new SelectiveResult(1);
        }
        return new SelectiveResult(0);
    }
}
