package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.persistence.room.InvalidationTracker;

import java.util.Set;

/**
 * Invalidates the owning live data
 * whenever one of the observed tables changes.
 */
final class PendingCountObserver extends InvalidationTracker.Observer {
    final PendingCountLiveData owner;

    PendingCountObserver(
        PendingCountLiveData owner,
        String tableName,
        String... otherTables
    ) {
        super(tableName, otherTables);
        this.owner = owner;
    }

    /**
     * The set of changed tables is ignored: a change to any table given at construction leads to
     * the same call.
     */
    @Override
    public final void onInvalidated(Set<String> tables) {
        owner.invalidate();
    }
}
