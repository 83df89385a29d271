package de.seltarel.android.apps.argussearch.argusmedia.dao;

import java.util.Set;

/**
 * Forwards every change on the watched tables to liveData.invalidate(), whichever tables changed.
 */
final class MediaFileListTableObserver extends android.arch.persistence.room.InvalidationTracker.Observer {
    final MediaFileListLiveData liveData;

    MediaFileListTableObserver(MediaFileListLiveData liveData, String tableName, String... additionalTableNames) {
        super(tableName, additionalTableNames);
        this.liveData = liveData;
    }

    @Override
    public final void onInvalidated(Set<String> tables) {
        this.liveData.invalidate();
    }
}
