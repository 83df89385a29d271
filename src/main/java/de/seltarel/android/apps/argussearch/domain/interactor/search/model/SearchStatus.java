/*
 * Holds a search phase from the Status enum together with an integer progress. Unlike the phase,
 * progress is not final, and because it is part of equals and hashCode, changing it changes which
 * objects this one equals.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search.model;

public final class SearchStatus {
    public final Status status;
    public int progress;

    public SearchStatus(Status status, int progress) {
        this.status = status;
        this.progress = progress;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SearchStatus other = (SearchStatus) o;

        // The enum phases are compared by identity, which is exact for enum constants and also
        // accepts two null phases.
        return progress == other.progress && status == other.status;
    }

    @Override
    public final int hashCode() {
        // A null phase counts as 0. For example, a null phase with progress 5 hashes to 0 * 31 + 5
        // = 5.
        return ((status != null) ? status.hashCode() : 0) * 31 + progress;
    }

    @Override
    public final String toString() {
        return "SearchStatus{" +
                "status=" + status +
                ", progress=" + progress +
                '}';
    }

    public enum Status {
        SEARCHING,
        SEARCHING_COMPLETE,
        SEARCHING_ERROR,
        IDLE,
        INIT,
        NEW_SEARCH,
        INIT_ERROR
    }
}
