/*
 * Orders home cards by their stamp, ascending, with Long.compare, which cannot overflow the way
 * subtracting two longs can.
 */
package de.seltarel.android.apps.argussearch.ui.home;

import java.util.Comparator;

final class TimestampComparator
        implements Comparator {

    final HomeViewModel model;

    TimestampComparator(final HomeViewModel homeViewModel) {
        this.model = homeViewModel;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        // Raw Comparator: every element must be a TaggedValue, or the cast throws
        // ClassCastException.
        final TaggedValue val1 = (TaggedValue) o1;
        final TaggedValue val2 = (TaggedValue) o2;
        return Long.compare(val1.stamp, val2.stamp);
    }
}
