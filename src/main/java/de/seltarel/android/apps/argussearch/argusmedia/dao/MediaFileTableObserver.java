package de.seltarel.android.apps.argussearch.argusmedia.dao;

import java.util.Set;

/**
 * Forwards every change on the watched tables to liveData.invalidate(), whichever tables changed.
 */
final class MediaFileTableObserver extends android.arch.persistence.room.InvalidationTracker.Observer {
    final MediaFileLiveData liveData;

    MediaFileTableObserver(MediaFileLiveData liveData, String tableName, String... additionalTableNames) {
        super(tableName, additionalTableNames);
        this.liveData = liveData;
    }

    @Override
    public final void onInvalidated(Set<String> tables) {
        this.liveData.invalidate();
    }
}
