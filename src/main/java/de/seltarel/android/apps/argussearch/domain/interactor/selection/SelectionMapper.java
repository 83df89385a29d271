/*
 * Maps a pair of integer counts for SelectionHolder.status to an IndexableStatus, passing the
 * pair's first and second values to its constructor in that order.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.selection;

import android.arch.core.util.Function;
import android.util.Pair;

import de.seltarel.android.apps.argussearch.ui.onboard.setup.indexable_selection.IndexableStatus;

public final class SelectionMapper implements Function<Pair<Integer, Integer>, IndexableStatus> {

    final SelectionHolder holder;

    public SelectionMapper(SelectionHolder holder) {this.holder = holder;}

    @Override
    public IndexableStatus apply(Pair<Integer, Integer> input) {
        return new IndexableStatus(input.first, input.second);
    }

}
