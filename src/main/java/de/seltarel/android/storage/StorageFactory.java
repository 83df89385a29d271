/*
 * Supplies the storage layer with SQLite connections and property writers, all built on one shared
 * SqliteHelper.
 */
package de.seltarel.android.storage;

import android.content.ContentValues;
import android.content.Context;

import de.seltarel.android.database.ContentValuesWrapper;
import de.seltarel.android.database.SqliteStorage;
import de.seltarel.ted_storage.sql.Connection;
import de.seltarel.ted_storage.sql.PropertyWriter;
import de.seltarel.ted_storage.sql.StorageAccess;

public class StorageFactory extends StorageAccess {
    
    private static StorageFactory instance;
    private final String name;
    private SqliteHelper helper;
    
    private StorageFactory(Context context, final String name) {
        this.name = name;
        helper = SqliteHelper.getInstance(context, name);
    }
    
    /**
     * Only the first call's context and name count; later calls return the existing instance.
     */
    public static synchronized StorageFactory getInstance(Context context, final String name) {
        if(instance == null) {
            synchronized(StorageFactory.class) {
                if(instance == null) {
                    instance = new StorageFactory(context, name);
                }
            }
        }
        return instance;
    }
    
    @Override
    public final Connection getConnection() {
        // Each call makes a new SqliteStorage, but all of them share the single helper.
        return new SqliteStorage(helper);
    }
    
    @Override
    public final PropertyWriter getWriter() {
        // Each writer gets a fresh, empty ContentValues, so writers share no values.
        return new ContentValuesWrapper(new ContentValues());
    }
}
