/*
 * Holds the bound query from MediaFileProcessDao.queryPagedFiltered and creates
 * AncestorStatusMediaDataSource objects over it for the paging library.
 */
package de.seltarel.android.apps.argussearch.argusmedia.dao;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

final class AncestorStatusMediaFactory extends android.arch.paging.LivePagedListProvider<Integer, MediaFileItem> {
    final MediaFileProcessDao dao;
    final android.arch.persistence.room.RoomSQLiteQuery query;

    AncestorStatusMediaFactory(MediaFileProcessDao dao, android.arch.persistence.room.RoomSQLiteQuery query) {
        super();
        this.dao = dao;
        this.query = query;
    }

    @Override
    protected final android.arch.paging.DataSource createDataSource() {
        // A fresh data source per call, all sharing one query object. Changes to the relation
        // table invalidate it too, not only the two joined tables.
        return new AncestorStatusMediaDataSource(this, dao.db, query, "MediaFileEntity", "ProcessEntity", "MediaFileRelation");
    }
}
