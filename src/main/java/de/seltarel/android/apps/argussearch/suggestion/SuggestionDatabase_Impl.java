/*
 * Supplies the concrete database. It creates and validates the SuggestionEntity table when the
 * SQLite file opens, connects the open database to Room's invalidation tracking, and hands out one
 * SuggestionDaoImpl. The identity hash stored in the file lets Room check on opening that the file
 * matches this schema.
 */
package de.seltarel.android.apps.argussearch.suggestion;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class SuggestionDatabase_Impl extends SuggestionDatabase {
  private volatile SuggestionDao _suggestionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version. With the destructive fallback set in SuggestionDatabase, a file at
    // another version goes through dropAllTables and then createAllTables.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
  public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns here must match the TableInfo check in validateMigration(): id is the NOT NULL primary key,
        // expression may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SuggestionEntity` (`suggestion_id` TEXT NOT NULL, `suggestion_expression` TEXT, `suggestion_date_modified` INTEGER NOT NULL, PRIMARY KEY(`suggestion_id`))");
        // room_master_table keeps this schema's identity hash; the same string is passed to
        // RoomOpenHelper below and compared with the stored value on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b536527aef99f478f801ff9fc48296b3\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `SuggestionEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (SuggestionDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SuggestionDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SuggestionDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set up before the user callbacks
        // run, so the tracker is ready before those callbacks touch the database.
        SuggestionDatabase_Impl.this.mDatabase = _db;
        SuggestionDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (SuggestionDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = SuggestionDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            SuggestionDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
  protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSuggestionEntity = new HashMap<String, TableInfo.Column>(3);
        // The Column arguments are name, type, not-null flag and primary-key position:
        // suggestion_id is key column 1, and the other two columns are not part of the key.
        _columnsSuggestionEntity.put("suggestion_id", new TableInfo.Column("suggestion_id", "TEXT", true, 1));
        _columnsSuggestionEntity.put("suggestion_expression", new TableInfo.Column("suggestion_expression", "TEXT", false, 0));
        _columnsSuggestionEntity.put("suggestion_date_modified", new TableInfo.Column("suggestion_date_modified", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSuggestionEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSuggestionEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSuggestionEntity = new TableInfo("SuggestionEntity", _columnsSuggestionEntity, _foreignKeysSuggestionEntity, _indicesSuggestionEntity);
        // Reads the real table from the file. Any difference in columns, foreign keys or indices
        // from the expected description throws IllegalStateException, with both descriptions in
        // the message.
        final TableInfo _existingSuggestionEntity = TableInfo.read(_db, "SuggestionEntity");
        if (! _infoSuggestionEntity.equals(_existingSuggestionEntity)) {
          throw new IllegalStateException("Migration didn't properly handle SuggestionEntity(de.seltarel.android.apps.argussearch.suggestion.SuggestionEntity).\n"
                  + " Expected:\n" + _infoSuggestionEntity + "\n"
                  + " Found:\n" + _existingSuggestionEntity);
        }
      }
    }, "b536527aef99f478f801ff9fc48296b3");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // SuggestionTableObserver registers under this same table name, so the two names must match.
    return new InvalidationTracker(this, "SuggestionEntity");
  }

  @Override
  public void clearAllTables() {
    // Unlike the DAO methods, this refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SuggestionEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public SuggestionDao suggestionDao() {
    // The volatile field and the second check under the lock make concurrent first calls share one
    // DAO.
    if (_suggestionDao != null) {
      return _suggestionDao;
    } else {
      synchronized(this) {
        if(_suggestionDao == null) {
          _suggestionDao = new SuggestionDaoImpl(this);
        }
        return _suggestionDao;
      }
    }
  }
}
