package de.seltarel.android.apps.argussearch.argusmedia.dao;

import java.util.Set;

/**
 * Calls invalidate() on the owning live data whenever any of the tables given to the constructor changes.
 * The set of changed tables is not inspected.
 */
final class ProcessDao2CountObserver extends android.arch.persistence.room.InvalidationTracker.Observer {

    final ProcessDao2CountLiveData liveData;

    ProcessDao2CountObserver(ProcessDao2CountLiveData liveData, String firstTable, String... rest) {
        super(firstTable, rest);
        this.liveData = liveData;
    }

    @Override
    public void onInvalidated(Set<String> tables) {
        liveData.invalidate();
    }
}
