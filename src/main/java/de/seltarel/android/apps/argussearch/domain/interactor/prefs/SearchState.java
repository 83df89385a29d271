/*
 * Keeps the media repository and selective-search provider alongside two mapping steps.
 * NoCountCheck turns a count into whether it is missing or not positive, and SelectiveResultMapper
 * turns a pair of flags into a SelectiveResult.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.prefs;

import android.arch.core.util.Function;
import android.util.Pair;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;

/**
 * Holds the repository and the preference provider used by the nested mapping functions.
 */
public final class SearchState {

    public final MediaRepository store;
    public final SelectiveSearchProvider provider;

    public SearchState(MediaRepository store, SelectiveSearchProvider selectiveSearchProvider) {

        this.store = store;
        this.provider = selectiveSearchProvider;
    }

    public static final class NoCountCheck implements Function<Integer, Boolean> {
        final SearchState owner;

        public NoCountCheck(SearchState owner) {
            this.owner = owner;
        }

        @Override
        public final Boolean apply(Integer count) {
            // Null, zero and negative counts all give true; 1 and above give false.
            return count == null || count.intValue() <= 0;
        }
    }

    public static final class SelectiveResultMapper implements Function<Pair<Boolean, Boolean>, SelectiveResult> {
        final SearchState owner;

        public SelectiveResultMapper(SearchState owner) {
            this.owner = owner;
        }

        @Override
        public final SelectiveResult apply(Pair<Boolean, Boolean> pair) {
            // Yields 1 only when both flags are true, so (true,true) gives 1 and every other
            // combination gives 0. A null first flag, or a null second flag when the first is
            // true, throws NullPointerException on unboxing.
            if (!pair.first.booleanValue()) {
                return new SelectiveResult(0);
            }
            if (pair.second.booleanValue()) {
                return new SelectiveResult(1);
            }
            return new SelectiveResult(0);
        }
    }
}
