/*
 * Holds the bound query from MediaFileProcessDao.queryPagedSorted and builds MimeMediaDataSource
 * objects over it for the paging library.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

final class MimeMediaFactory extends android.arch.paging.LivePagedListProvider<Integer, MediaFileItem> {
    final MediaFileProcessDao dao;
    final android.arch.persistence.room.RoomSQLiteQuery query;

    MimeMediaFactory(MediaFileProcessDao dao, android.arch.persistence.room.RoomSQLiteQuery query) {
        super();
        this.dao = dao;
        this.query = query;
    }

    @Override
    protected final android.arch.paging.DataSource createDataSource() {
        // A new data source per call over the same query object, invalidated by changes to the two
        // joined tables only.
        return new MimeMediaDataSource(this, dao.db, query, "MediaFileEntity", "ProcessEntity");
    }
}
