/*
 * An immutable pair of selected and possible counts for the header row. It is compared by value,
 * so the fragment can skip rebinding the header when an equal status arrives.
 */
package de.seltarel.android.apps.argussearch.ui.onboard.setup.indexable_selection;

public final class IndexableStatus {
    final int selectedCount;
    final int possibleCount;

    public IndexableStatus(int selectedCount, int possibleCount) {
        this.selectedCount = selectedCount;
        this.possibleCount = possibleCount;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            IndexableStatus that = (IndexableStatus) o;
            if (this.selectedCount != that.selectedCount) {
                return false;
            } else {
                return this.possibleCount == that.possibleCount;
            }
        } else {
            return false;
        }
    }

    public final int hashCode() {
        int result = this.selectedCount;
        // For example, 3 selected of 10 gives 31 * 3 + 10 = 103.
        result = 31 * result + this.possibleCount;
        return result;
    }

    public final String toString() {
        return "IndexableStatus{selectedIndexableCount=" + this.selectedCount + ", possibleIndexableCount=" + this.possibleCount + '}';
    }
}
