/*
 * Wraps one index status as a value whose equality and hash follow the status alone: two null
 * statuses count as equal, and a null status hashes to 0.
 */
package de.seltarel.android.apps.argussearch.ui.home.c;

import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;

public final class StatusPayload {
    /**
     * equals and hashCode read this field, so reassigning it changes both for an existing payload.
     */
    public IndexStatus2 indexStatus;

    public StatusPayload(IndexStatus2 indexStatus) {
        this.indexStatus = indexStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        de.seltarel.android.apps.argussearch.ui.home.c.StatusPayload that = (de.seltarel.android.apps.argussearch.ui.home.c.StatusPayload) o;

        return indexStatus != null ? indexStatus.equals(that.indexStatus) : that.indexStatus == null;

    }

    @Override
    public int hashCode() {
        return indexStatus != null ? indexStatus.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "IndexStatusPayload{" +
                "indexStatus=" + indexStatus +
                '}';
    }
}
