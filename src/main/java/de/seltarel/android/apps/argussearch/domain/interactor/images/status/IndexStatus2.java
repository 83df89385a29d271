/*
 * Immutable value of four counts with field-wise equals and hashCode, so two statuses holding the
 * same numbers compare equal and hash alike.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.images.status;

public final class IndexStatus2 {

    public final int indexed;
    public final int toIndex;
    public final int limit;
    public final int leftToIndex;

    /**
     * The parameter order differs from the field declaration order: limit comes second and toIndex
     * third, and callers must follow that order.
     */
    public IndexStatus2(int indexed, int limit, int toIndex, int leftToIndex) {
        this.indexed = indexed;
        this.limit = limit;
        this.toIndex = toIndex;
        this.leftToIndex = leftToIndex;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final IndexStatus2 that = (IndexStatus2) o;

        if (indexed != that.indexed) return false;
        if (limit != that.limit) return false;
        if (toIndex != that.toIndex) return false;
        if (leftToIndex != that.leftToIndex) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, in constructor order, with a
        // multiplier of 31. For example, indexed=1, limit=2, toIndex=3, leftToIndex=4 gives
        // ((1*31+2)*31+3)*31+4 = 31810.
        int result = indexed;
        result = 31 * result + limit;
        result = 31 * result + toIndex;
        result = 31 * result + leftToIndex;
        return result;
    }

    @Override
    public String toString() {
        return "IndexStatus{" +
                "indexed=" + indexed +
                ", toIndex=" + toIndex +
                ", limit=" + limit +
                ", leftToIndex=" + leftToIndex +
                '}';
    }
}
