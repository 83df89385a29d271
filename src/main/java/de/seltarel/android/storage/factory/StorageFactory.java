package de.seltarel.android.storage.factory;

import android.content.Context;

import de.seltarel.android.storage.LockingStorage;
import de.seltarel.storage.TedDocumentStore;
import de.seltarel.ted_storage.storage.Storage;

/**
 * Constructs the database.
 */
public final class StorageFactory {

    /**
     * Gets the storage backed by the "teddatastorage" database.
     * 
     * @param context application context.
     * @return the storage
     */
    public static Storage createStorage(Context context) {
        // The database is opened with the application context, so it does not keep a short-lived
        // activity context; every call uses the database named teddatastorage.
        return LockingStorage.getInstance(context, new TedDocumentStore(
                de.seltarel.android.storage.StorageFactory.getInstance(context.getApplicationContext(), "teddatastorage")));
    }

}
