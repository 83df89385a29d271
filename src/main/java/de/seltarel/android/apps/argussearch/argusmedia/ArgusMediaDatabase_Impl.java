/*
 * Defines the Room database that stores media files, ancestor/descendant links between them,
 * processing records and limits, and search queries with their results. createOpenHelper gives
 * Room a delegate at schema version 4. The delegate builds the six tables, their indexes and a
 * master row holding the schema identity hash. After a migration it checks that each live table
 * matches its expected shape, and it turns on foreign-key enforcement whenever a connection opens.
 * The invalidation tracker watches the same six tables, clearAllTables empties them in one
 * transaction, and each DAO getter builds its implementation lazily, once per database instance.
 */
package de.seltarel.android.apps.argussearch.argusmedia;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import de.seltarel.android.apps.argussearch.argusmedia.dao.BaseMediaDao;
import de.seltarel.android.apps.argussearch.argusmedia.dao.MediaEntityDao;
import de.seltarel.android.apps.argussearch.argusmedia.dao.MediaFileDaoImpl;
import de.seltarel.android.apps.argussearch.argusmedia.dao.MediaFileProcessDao;
import de.seltarel.android.apps.argussearch.argusmedia.dao.ProcessDao;
import de.seltarel.android.apps.argussearch.argusmedia.dao.ProcessDao2;
import de.seltarel.android.apps.argussearch.argusmedia.dao.ProcessDaoImpl;
import de.seltarel.android.apps.argussearch.argusmedia.dao.ProcessLimitDaoImpl;
import de.seltarel.android.apps.argussearch.argusmedia.dao.ProcessLimitRepository;
import de.seltarel.android.apps.argussearch.argusmedia.dao.RelationDao;
import de.seltarel.android.apps.argussearch.argusmedia.dao.RelationDaoImpl;
import de.seltarel.android.apps.argussearch.argusmedia.dao.TaskDao;
import de.seltarel.android.apps.argussearch.search.dao.QueryDao;
import de.seltarel.android.apps.argussearch.search.dao.QueryDaoImpl;
import de.seltarel.android.apps.argussearch.search.dao.ResultDao;
import de.seltarel.android.apps.argussearch.search.dao.ResultDaoImpl;
import de.seltarel.android.apps.argussearch.search.dao.SearchRepository;
import de.seltarel.android.apps.argussearch.search.dao.SearchResultDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class ArgusMediaDatabase_Impl extends ArgusMediaDatabase {

    /**
     * Each DAO field starts null and is assigned at most once, inside its getter's synchronized
     * block. Because the field is volatile, the getter's unlocked first read sees either null or a
     * fully constructed object.
     */
    private volatile MediaEntityDao mediaFileDao;

    private volatile RelationDao processDao;

    private volatile BaseMediaDao mediaFileRelationDao;

    private volatile TaskDao processLimitDao;

    private volatile ProcessDao queryDao;

    private volatile SearchRepository searchDao;

    private volatile QueryDao searchResultDao;

    private volatile ResultDao searchHistoryDao;

    private volatile ProcessLimitRepository resultDao;

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 4 is the schema version that RoomOpenHelper compares with the stored version to
        // decide whether migrations run. The string passed after the delegate is the identity hash
        // it checks against room_master_table when an existing file opens; it must stay equal to
        // the value inserted in createAllTables.
        final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
            @Override
            public final void createAllTables(final SupportSQLiteDatabase db) {
                // media_file_id is a TEXT primary key, so rows are keyed by strings chosen by the
                // caller rather than by SQLite rowids. Every INTEGER NOT NULL column here must
                // receive a value on insert.
                db.execSQL("CREATE TABLE IF NOT EXISTS `MediaFileEntity` (`media_file_id` TEXT NOT NULL, `media_file_version` INTEGER NOT NULL, `media_file_uri` TEXT, `media_file_mime_type` TEXT, `media_file_display_name` TEXT, `media_file_date_modified` INTEGER NOT NULL, `media_file_date_taken` INTEGER NOT NULL, `media_file_width` INTEGER NOT NULL, `media_file_height` INTEGER NOT NULL, `media_file_orientation` INTEGER NOT NULL, PRIMARY KEY(`media_file_id`))");
                // This unique index stops two media rows from sharing a uri. SQLite treats NULLs
                // as distinct in unique indexes, so any number of rows may still have a null
                // media_file_uri.
                db.execSQL("CREATE UNIQUE INDEX `index_MediaFileEntity_media_file_uri` ON `MediaFileEntity` (`media_file_uri`)");
                db.execSQL("CREATE  INDEX `index_MediaFileEntity_media_file_mime_type` ON `MediaFileEntity` (`media_file_mime_type`)");
                // The composite primary key rejects a duplicate (ancestor, descendant) pair. Both
                // columns cascade on delete, so removing one media row also removes every link in
                // which it appears on either side, but only while foreign keys are enabled on the
                // connection.
                db.execSQL("CREATE TABLE IF NOT EXISTS `MediaFileRelation` (`ancestor_media_file_id` TEXT NOT NULL, `descendant_media_file_id` TEXT NOT NULL, PRIMARY KEY(`ancestor_media_file_id`, `descendant_media_file_id`), FOREIGN KEY(`ancestor_media_file_id`) REFERENCES `MediaFileEntity`(`media_file_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`descendant_media_file_id`) REFERENCES `MediaFileEntity`(`media_file_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // A separate index on each end serves lookups starting from either the ancestor or
                // the descendant id.
                db.execSQL("CREATE  INDEX `index_MediaFileRelation_ancestor_media_file_id` ON `MediaFileRelation` (`ancestor_media_file_id`)");
                db.execSQL("CREATE  INDEX `index_MediaFileRelation_descendant_media_file_id` ON `MediaFileRelation` (`descendant_media_file_id`)");
                // process_media_file_id may be null, and a null value is not checked against
                // MediaFileEntity. When it is set, deleting the referenced media row cascades to
                // the process row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ProcessEntity` (`process_id` TEXT NOT NULL, `process_version` INTEGER NOT NULL, `process_hash_code` TEXT, `process_process_type` TEXT, `process_media_file_id` TEXT, `process_to_process` INTEGER NOT NULL, `process_to_search` INTEGER NOT NULL, `process_process_status` INTEGER NOT NULL, `process_worker_id` TEXT, `process_to_delete` INTEGER NOT NULL, PRIMARY KEY(`process_id`), FOREIGN KEY(`process_media_file_id`) REFERENCES `MediaFileEntity`(`media_file_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE  INDEX `index_ProcessEntity_process_media_file_id` ON `ProcessEntity` (`process_media_file_id`)");
                // ProcessLimitEntity has no foreign keys or indexes, so its rows are independent
                // of every other table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ProcessLimitEntity` (`process_limit_id` TEXT NOT NULL, `process_limit_version` INTEGER NOT NULL, `process_limit_process_type` TEXT, `process_limit_limit` INTEGER NOT NULL, PRIMARY KEY(`process_limit_id`))");
                // The boolean-like query flags are stored as INTEGER NOT NULL. The threshold
                // column has no query_ prefix, and validateMigration expects exactly that name.
                db.execSQL("CREATE TABLE IF NOT EXISTS `QueryEntity` (`query_id` TEXT NOT NULL, `query_version` INTEGER NOT NULL, `query_expression` TEXT, `query_status` INTEGER NOT NULL, `query_regex_mode` INTEGER NOT NULL, `query_whole_word` INTEGER NOT NULL, `query_case_sensitive` INTEGER NOT NULL, `query_max_results` INTEGER NOT NULL, `threshold` REAL NOT NULL, PRIMARY KEY(`query_id`))");
                // A result row has two parents. Deleting either its query or its media file
                // cascades and removes the result, so results never outlive the query that
                // produced them while foreign keys are on.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ResultEntity` (`result_id` TEXT NOT NULL, `result_query_id` TEXT, `result_media_file_id` TEXT, `result_score` REAL NOT NULL, `result_text_type` INTEGER NOT NULL, `result_text_type_score` REAL NOT NULL, `result_match_polygon` TEXT, `result_linePolygon` TEXT, PRIMARY KEY(`result_id`), FOREIGN KEY(`result_query_id`) REFERENCES `QueryEntity`(`query_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`result_media_file_id`) REFERENCES `MediaFileEntity`(`media_file_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                db.execSQL("CREATE  INDEX `index_ResultEntity_result_query_id` ON `ResultEntity` (`result_query_id`)");
                db.execSQL("CREATE  INDEX `index_ResultEntity_result_media_file_id` ON `ResultEntity` (`result_media_file_id`)");
                // room_master_table holds the schema identity that RoomOpenHelper reads back on
                // later opens.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single row. Rerunning this after a
                // destructive rebuild overwrites the hash rather than adding a second row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3c6382921fe778853c3b44a2ce71ee82\")");
            }

            @Override
            public final void dropAllTables(final SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `MediaFileEntity`");
                db.execSQL("DROP TABLE IF EXISTS `MediaFileRelation`");
                db.execSQL("DROP TABLE IF EXISTS `ProcessEntity`");
                db.execSQL("DROP TABLE IF EXISTS `ProcessLimitEntity`");
                db.execSQL("DROP TABLE IF EXISTS `QueryEntity`");
                db.execSQL("DROP TABLE IF EXISTS `ResultEntity`");
            }

            @Override
            protected final void onCreate(final SupportSQLiteDatabase db) {
                if (ArgusMediaDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0, size = ArgusMediaDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
                        ArgusMediaDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            // Keeps the handle in mDatabase and enables foreign keys before initialising the
            // invalidation tracker, so foreign keys are already on when that call runs.
            @Override
            public final void onOpen(final SupportSQLiteDatabase db) {
                ArgusMediaDatabase_Impl.this.mDatabase = db;
                // SQLite leaves foreign keys off by default, and the setting applies per
                // connection. It must therefore be applied on every open, or none of the ON DELETE
                // CASCADE clauses or reference checks take effect.
                db.execSQL("PRAGMA foreign_keys = ON");
                ArgusMediaDatabase_Impl.this.internalInitInvalidationTracker(db);
                // User callbacks run last, so they already see foreign keys on and the
                // invalidation tracker ready.
                if (ArgusMediaDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0, size = ArgusMediaDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
                        ArgusMediaDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            protected final void validateMigration(final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsMediaFileEntity = new HashMap<>(10);
                // Column arguments are name, type affinity, not-null flag and position in the
                // primary key. The position is 1-based, and 0 means the column is not part of the
                // key; media_file_id is therefore the sole key column.
                _columnsMediaFileEntity.put("media_file_id", new TableInfo.Column("media_file_id", "TEXT", true, 1));
                _columnsMediaFileEntity.put("media_file_version", new TableInfo.Column("media_file_version", "INTEGER", true, 0));
                _columnsMediaFileEntity.put("media_file_uri", new TableInfo.Column("media_file_uri", "TEXT", false, 0));
                _columnsMediaFileEntity.put("media_file_mime_type", new TableInfo.Column("media_file_mime_type", "TEXT", false, 0));
                _columnsMediaFileEntity.put("media_file_display_name", new TableInfo.Column("media_file_display_name", "TEXT", false, 0));
                _columnsMediaFileEntity.put("media_file_date_modified", new TableInfo.Column("media_file_date_modified", "INTEGER", true, 0));
                _columnsMediaFileEntity.put("media_file_date_taken", new TableInfo.Column("media_file_date_taken", "INTEGER", true, 0));
                _columnsMediaFileEntity.put("media_file_width", new TableInfo.Column("media_file_width", "INTEGER", true, 0));
                _columnsMediaFileEntity.put("media_file_height", new TableInfo.Column("media_file_height", "INTEGER", true, 0));
                _columnsMediaFileEntity.put("media_file_orientation", new TableInfo.Column("media_file_orientation", "INTEGER", true, 0));
                // An empty set means the live table must also have no foreign keys, because the
                // sets are compared as a whole, not as a subset.
                final HashSet<TableInfo.ForeignKey> _foreignKeysMediaFileEntity = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesMediaFileEntity = new HashSet<>(2);
                // The true flag marks the index as unique, matching the UNIQUE INDEX on
                // media_file_uri in createAllTables; the mime-type index that follows is
                // non-unique.
                _indicesMediaFileEntity.add(new TableInfo.Index("index_MediaFileEntity_media_file_uri", true, Arrays.asList("media_file_uri")));
                _indicesMediaFileEntity.add(new TableInfo.Index("index_MediaFileEntity_media_file_mime_type", false, Arrays.asList("media_file_mime_type")));
                final TableInfo _infoMediaFileEntity = new TableInfo("MediaFileEntity", _columnsMediaFileEntity, _foreignKeysMediaFileEntity, _indicesMediaFileEntity);
                final TableInfo _existingMediaFileEntity = TableInfo.read(db, "MediaFileEntity");
                // TableInfo.equals compares the table name, column map, foreign-key set and index
                // set built above against what the live schema reports.
                if (!_infoMediaFileEntity.equals(_existingMediaFileEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle MediaFileEntity(de.seltarel.android.apps.argussearch.argusmedia.entity.MediaFileEntity).\n"
                            + " Expected:\n" + _infoMediaFileEntity + "\n"
                            + " Found:\n" + _existingMediaFileEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsMediaFileRelation = new HashMap<>(2);
                _columnsMediaFileRelation.put("ancestor_media_file_id", new TableInfo.Column("ancestor_media_file_id", "TEXT", true, 1));
                // Position 2 puts descendant_media_file_id second in the key, matching PRIMARY
                // KEY(ancestor, descendant) in the create statement.
                _columnsMediaFileRelation.put("descendant_media_file_id", new TableInfo.Column("descendant_media_file_id", "TEXT", true, 2));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMediaFileRelation = new HashSet<>(2);
                // ForeignKey arguments are the referenced table, the ON DELETE action, the ON
                // UPDATE action, the local columns and the referenced columns. CASCADE and NO
                // ACTION here mirror the DDL.
                _foreignKeysMediaFileRelation.add(new TableInfo.ForeignKey("MediaFileEntity", "CASCADE", "NO ACTION", Arrays.asList("ancestor_media_file_id"), Arrays.asList("media_file_id")));
                _foreignKeysMediaFileRelation.add(new TableInfo.ForeignKey("MediaFileEntity", "CASCADE", "NO ACTION", Arrays.asList("descendant_media_file_id"), Arrays.asList("media_file_id")));
                final HashSet<TableInfo.Index> _indicesMediaFileRelation = new HashSet<>(2);
                _indicesMediaFileRelation.add(new TableInfo.Index("index_MediaFileRelation_ancestor_media_file_id", false, Arrays.asList("ancestor_media_file_id")));
                _indicesMediaFileRelation.add(new TableInfo.Index("index_MediaFileRelation_descendant_media_file_id", false, Arrays.asList("descendant_media_file_id")));
                final TableInfo _infoMediaFileRelation = new TableInfo("MediaFileRelation", _columnsMediaFileRelation, _foreignKeysMediaFileRelation, _indicesMediaFileRelation);
                final TableInfo _existingMediaFileRelation = TableInfo.read(db, "MediaFileRelation");
                if (!_infoMediaFileRelation.equals(_existingMediaFileRelation)) {
                    throw new IllegalStateException("Migration didn't properly handle MediaFileRelation(de.seltarel.android.apps.argussearch.argusmedia.entity.MediaFileRelation).\n"
                            + " Expected:\n" + _infoMediaFileRelation + "\n"
                            + " Found:\n" + _existingMediaFileRelation);
                }
                // ProcessEntity must have exactly these ten columns, with process_id as its only
                // key column.
                final HashMap<String, TableInfo.Column> _columnsProcessEntity = new HashMap<>(10);
                _columnsProcessEntity.put("process_id", new TableInfo.Column("process_id", "TEXT", true, 1));
                _columnsProcessEntity.put("process_version", new TableInfo.Column("process_version", "INTEGER", true, 0));
                _columnsProcessEntity.put("process_hash_code", new TableInfo.Column("process_hash_code", "TEXT", false, 0));
                _columnsProcessEntity.put("process_process_type", new TableInfo.Column("process_process_type", "TEXT", false, 0));
                _columnsProcessEntity.put("process_media_file_id", new TableInfo.Column("process_media_file_id", "TEXT", false, 0));
                _columnsProcessEntity.put("process_to_process", new TableInfo.Column("process_to_process", "INTEGER", true, 0));
                _columnsProcessEntity.put("process_to_search", new TableInfo.Column("process_to_search", "INTEGER", true, 0));
                _columnsProcessEntity.put("process_process_status", new TableInfo.Column("process_process_status", "INTEGER", true, 0));
                _columnsProcessEntity.put("process_worker_id", new TableInfo.Column("process_worker_id", "TEXT", false, 0));
                _columnsProcessEntity.put("process_to_delete", new TableInfo.Column("process_to_delete", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProcessEntity = new HashSet<>(1);
                // The expected cascade from process_media_file_id to MediaFileEntity.media_file_id
                // must exist after any migration.
                _foreignKeysProcessEntity.add(new TableInfo.ForeignKey("MediaFileEntity", "CASCADE", "NO ACTION", Arrays.asList("process_media_file_id"), Arrays.asList("media_file_id")));
                final HashSet<TableInfo.Index> _indicesProcessEntity = new HashSet<>(1);
                _indicesProcessEntity.add(new TableInfo.Index("index_ProcessEntity_process_media_file_id", false, Arrays.asList("process_media_file_id")));
                final TableInfo _infoProcessEntity = new TableInfo("ProcessEntity", _columnsProcessEntity, _foreignKeysProcessEntity, _indicesProcessEntity);
                final TableInfo _existingProcessEntity = TableInfo.read(db, "ProcessEntity");
                if (!_infoProcessEntity.equals(_existingProcessEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ProcessEntity(de.seltarel.android.apps.argussearch.argusmedia.entity.ProcessEntity).\n"
                            + " Expected:\n" + _infoProcessEntity + "\n"
                            + " Found:\n" + _existingProcessEntity);
                }
                // ProcessLimitEntity is expected with empty foreign-key and index sets, so adding
                // either in a migration would fail this check.
                final HashMap<String, TableInfo.Column> _columnsProcessLimitEntity = new HashMap<>(4);
                _columnsProcessLimitEntity.put("process_limit_id", new TableInfo.Column("process_limit_id", "TEXT", true, 1));
                _columnsProcessLimitEntity.put("process_limit_version", new TableInfo.Column("process_limit_version", "INTEGER", true, 0));
                _columnsProcessLimitEntity.put("process_limit_process_type", new TableInfo.Column("process_limit_process_type", "TEXT", false, 0));
                _columnsProcessLimitEntity.put("process_limit_limit", new TableInfo.Column("process_limit_limit", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProcessLimitEntity = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesProcessLimitEntity = new HashSet<>(0);
                final TableInfo _infoProcessLimitEntity = new TableInfo("ProcessLimitEntity", _columnsProcessLimitEntity, _foreignKeysProcessLimitEntity, _indicesProcessLimitEntity);
                final TableInfo _existingProcessLimitEntity = TableInfo.read(db, "ProcessLimitEntity");
                if (!_infoProcessLimitEntity.equals(_existingProcessLimitEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ProcessLimitEntity(de.seltarel.android.apps.argussearch.argusmedia.entity.ProcessLimitEntity).\n"
                            + " Expected:\n" + _infoProcessLimitEntity + "\n"
                            + " Found:\n" + _existingProcessLimitEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsQueryEntity = new HashMap<>(9);
                _columnsQueryEntity.put("query_id", new TableInfo.Column("query_id", "TEXT", true, 1));
                _columnsQueryEntity.put("query_version", new TableInfo.Column("query_version", "INTEGER", true, 0));
                _columnsQueryEntity.put("query_expression", new TableInfo.Column("query_expression", "TEXT", false, 0));
                _columnsQueryEntity.put("query_status", new TableInfo.Column("query_status", "INTEGER", true, 0));
                _columnsQueryEntity.put("query_regex_mode", new TableInfo.Column("query_regex_mode", "INTEGER", true, 0));
                _columnsQueryEntity.put("query_whole_word", new TableInfo.Column("query_whole_word", "INTEGER", true, 0));
                _columnsQueryEntity.put("query_case_sensitive", new TableInfo.Column("query_case_sensitive", "INTEGER", true, 0));
                _columnsQueryEntity.put("query_max_results", new TableInfo.Column("query_max_results", "INTEGER", true, 0));
                // threshold must be REAL and not null, matching the create statement's spelling
                // without a prefix.
                _columnsQueryEntity.put("threshold", new TableInfo.Column("threshold", "REAL", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysQueryEntity = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesQueryEntity = new HashSet<>(0);
                final TableInfo _infoQueryEntity = new TableInfo("QueryEntity", _columnsQueryEntity, _foreignKeysQueryEntity, _indicesQueryEntity);
                final TableInfo _existingQueryEntity = TableInfo.read(db, "QueryEntity");
                if (!_infoQueryEntity.equals(_existingQueryEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle QueryEntity(de.seltarel.android.apps.argussearch.search.entity.QueryEntity).\n"
                            + " Expected:\n" + _infoQueryEntity + "\n"
                            + " Found:\n" + _existingQueryEntity);
                }
                final HashMap<String, TableInfo.Column> _columnsResultEntity = new HashMap<>(8);
                _columnsResultEntity.put("result_id", new TableInfo.Column("result_id", "TEXT", true, 1));
                _columnsResultEntity.put("result_query_id", new TableInfo.Column("result_query_id", "TEXT", false, 0));
                _columnsResultEntity.put("result_media_file_id", new TableInfo.Column("result_media_file_id", "TEXT", false, 0));
                _columnsResultEntity.put("result_score", new TableInfo.Column("result_score", "REAL", true, 0));
                _columnsResultEntity.put("result_text_type", new TableInfo.Column("result_text_type", "INTEGER", true, 0));
                _columnsResultEntity.put("result_text_type_score", new TableInfo.Column("result_text_type_score", "REAL", true, 0));
                _columnsResultEntity.put("result_match_polygon", new TableInfo.Column("result_match_polygon", "TEXT", false, 0));
                // The mixed-case name result_linePolygon must match the live column name exactly.
                _columnsResultEntity.put("result_linePolygon", new TableInfo.Column("result_linePolygon", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysResultEntity = new HashSet<>(2);
                // Results need both cascading references, to QueryEntity.query_id and to
                // MediaFileEntity.media_file_id.
                _foreignKeysResultEntity.add(new TableInfo.ForeignKey("QueryEntity", "CASCADE", "NO ACTION", Arrays.asList("result_query_id"), Arrays.asList("query_id")));
                _foreignKeysResultEntity.add(new TableInfo.ForeignKey("MediaFileEntity", "CASCADE", "NO ACTION", Arrays.asList("result_media_file_id"), Arrays.asList("media_file_id")));
                final HashSet<TableInfo.Index> _indicesResultEntity = new HashSet<>(2);
                _indicesResultEntity.add(new TableInfo.Index("index_ResultEntity_result_query_id", false, Arrays.asList("result_query_id")));
                _indicesResultEntity.add(new TableInfo.Index("index_ResultEntity_result_media_file_id", false, Arrays.asList("result_media_file_id")));
                final TableInfo _infoResultEntity = new TableInfo("ResultEntity", _columnsResultEntity, _foreignKeysResultEntity, _indicesResultEntity);
                final TableInfo _existingResultEntity = TableInfo.read(db, "ResultEntity");
                if (!_infoResultEntity.equals(_existingResultEntity)) {
                    throw new IllegalStateException("Migration didn't properly handle ResultEntity(de.seltarel.android.apps.argussearch.search.entity.ResultEntity).\n"
                            + " Expected:\n" + _infoResultEntity + "\n"
                            + " Found:\n" + _existingResultEntity);
                }
            }
        }, "3c6382921fe778853c3b44a2ce71ee82");
        // The open helper built above goes into the configuration created here, and the result of
        // passing that configuration to the open-helper factory is returned.
        final SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        // Passing config.name through keeps the file name chosen by the caller. A null name means
        // an in-memory database in the Android SQLite open helper.
        builder.name(config.name);
        // Registering the RoomOpenHelper as the callback routes the platform's create, upgrade and
        // open events into the delegate above.
        builder.callback(openHelper);
        final SupportSQLiteOpenHelper.Configuration configuration = builder.build();
        // The factory supplied in the configuration decides which SQLite open-helper
        // implementation actually opens the file.
        return config.sqliteOpenHelperFactory.create(configuration);
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // The names must match the created tables exactly. A write to a table missing from this
        // list would not notify observers registered with the tracker.
        return new InvalidationTracker(this, "MediaFileEntity", "MediaFileRelation","ProcessEntity", "ProcessLimitEntity", "QueryEntity", "ResultEntity");
    }

    @Override
    public final void clearAllTables() {
        // Rejects a call made on the main thread unless the database was built to allow
        // main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Deferring foreign-key checks until commit lets MediaFileEntity be emptied before the
            // tables that reference it without a mid-transaction violation. By commit all six
            // tables are empty, so no violation remains.
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            db.execSQL("DELETE FROM `MediaFileEntity`");
            db.execSQL("DELETE FROM `MediaFileRelation`");
            db.execSQL("DELETE FROM `ProcessEntity`");
            db.execSQL("DELETE FROM `ProcessLimitEntity`");
            db.execSQL("DELETE FROM `QueryEntity`");
            db.execSQL("DELETE FROM `ResultEntity`");
            // This line is reached only if every DELETE succeeded. If any statement throws, the
            // finally block ends the transaction unmarked, it rolls back, and all tables keep
            // their rows. room_master_table is never emptied here, so the schema identity survives
            // a clear.
            super.setTransactionSuccessful();
        } finally {
            // The transaction is always closed, even when a DELETE throws, so the connection is
            // never left inside an open transaction.
            super.endTransaction();
        }
    }

    @Override
    public final MediaEntityDao getCacheDao() {
        if (mediaFileDao != null)
            return mediaFileDao;

        synchronized (this) {
            if (mediaFileDao == null) {
                mediaFileDao = new MediaFileDaoImpl(this);
            }
            return mediaFileDao;
        }
    }

    @Override
    public final RelationDao getHistoryDao() {
        if (processDao != null)
            return processDao;

        synchronized (this) {
            if (processDao == null) {
                processDao = new RelationDaoImpl(this);
            }
            return processDao;
        }
    }

    @Override
    public final BaseMediaDao getMediaDao() {
        if (mediaFileRelationDao != null)
            return mediaFileRelationDao;

        synchronized (this) {
            if (mediaFileRelationDao == null) {
                mediaFileRelationDao = new MediaFileProcessDao(this);
            }
            return mediaFileRelationDao;
        }
    }

    @Override
    public final TaskDao getFavoriteDao() {
        if (processLimitDao != null)
            return processLimitDao;

        synchronized (this) {
            if (processLimitDao == null) {
                processLimitDao = new ProcessDaoImpl(this);
            }
            return processLimitDao;
        }
    }

    @Override
    public final ProcessDao getPlaylistDao() {
        if (queryDao != null)
            return queryDao;

        synchronized (this) {
            if (queryDao == null) {
                queryDao = new ProcessLimitDaoImpl(this);
            }
            return queryDao;
        }
    }

    @Override
    public final SearchRepository getSearchQueryDao() {
        if (searchDao != null)
            return searchDao;

        synchronized (this) {
            if (searchDao == null) {
                searchDao = new SearchResultDaoImpl(this);
            }
            return searchDao;
        }
    }

    @Override
    public final QueryDao getSearchResultDao() {
        if (searchResultDao != null)
            return searchResultDao;

        synchronized (this) {
            if (searchResultDao == null) {
                searchResultDao = new QueryDaoImpl(this);
            }
            return searchResultDao;
        }
    }

    @Override
    public final ResultDao getSearchSuggestionDao() {
        if (searchHistoryDao != null)
            return searchHistoryDao;

        synchronized (this) {
            if (searchHistoryDao == null) {
                searchHistoryDao = new ResultDaoImpl(this);
            }
            return searchHistoryDao;
        }
    }

    @Override
    public final ProcessLimitRepository getDownloadDao() {
        if (resultDao != null)
            return resultDao;

        synchronized(this) {
            if (resultDao == null) {
                resultDao = new ProcessDao2(this);
            }
            return resultDao;
        }
    }
}
