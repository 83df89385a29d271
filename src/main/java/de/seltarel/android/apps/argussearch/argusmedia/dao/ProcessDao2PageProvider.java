package de.seltarel.android.apps.argussearch.argusmedia.dao;

import android.arch.persistence.room.RoomSQLiteQuery;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.ProcessedMediaFileItem;

/**
 * Each createDataSource() call creates a new data source, and all of them share one bound query. The table list
 * must name every table the query reads, or changes to a missing table go unnoticed.
 */
final class ProcessDao2PageProvider extends android.arch.paging.LivePagedListProvider<Integer,ProcessedMediaFileItem>{

    final ProcessDao2 dao;

    final RoomSQLiteQuery query;

    ProcessDao2PageProvider(ProcessDao2 dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    protected android.arch.paging.DataSource createDataSource() {
        return new ProcessDao2DataSource(this, dao.database, query, "MediaFileEntity", "ProcessEntity", "MediaFileRelation");
    }
}
