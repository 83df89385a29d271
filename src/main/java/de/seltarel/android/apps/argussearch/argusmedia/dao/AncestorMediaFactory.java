package de.seltarel.android.apps.argussearch.argusmedia.dao;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

final class AncestorMediaFactory extends android.arch.b.e<Integer, MediaFileItem> {
    final MediaFileProcessDao dao;
    final android.arch.persistence.room.h query;

    AncestorMediaFactory(MediaFileProcessDao dao, android.arch.persistence.room.h query) {
        super();
        this.dao = dao;
        this.query = query;
    }

    @Override
    protected final android.arch.b.c b() {
        // Each call builds a new data source around the same query. The three tables listed are
        // exactly those queryPaged reads.
        return new AncestorMediaDataSource(this, dao.db, query, "MediaFileEntity", "ProcessEntity", "MediaFileRelation");
    }
}
