/*
 * Immutable value pairing an index status with an upgradable flag. Two payloads are equal only
 * when both parts match, and a null status equals only another null. The hash is 31 × statusHash +
 * flag, so a null status with upgradable true hashes to 1.
 */
package de.seltarel.android.apps.argussearch.ui.home.b;

import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;

public final class LimitPayload {
    public final IndexStatus2 indexStatus;
    public final boolean upgradable;

    public LimitPayload(IndexStatus2 indexStatus, boolean upgradable) {
        this.indexStatus = indexStatus;
        this.upgradable = upgradable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LimitPayload that = (LimitPayload) o;

        if (upgradable != that.upgradable) return false;
        return indexStatus != null ? indexStatus.equals(that.indexStatus) : that.indexStatus == null;

    }

    @Override
    public int hashCode() {
        int result = indexStatus != null ? indexStatus.hashCode() : 0;
        result = 31 * result + (upgradable ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "IndexLimitInfoPayload{" +
                "indexStatus=" + indexStatus +
                ", upgradable=" + upgradable +
                '}';
    }
}
