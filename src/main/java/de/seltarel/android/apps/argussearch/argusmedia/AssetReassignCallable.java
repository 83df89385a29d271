/*
 * Loads one file through the repository for the given process type and, when a file comes back,
 * gives the first of its processes whose type equals that same string to the worker and marks it
 * as processing. MediaRepositoryImpl runs it inside a database transaction, so the lookup and both
 * updates commit together.
 */
package de.seltarel.android.apps.argussearch.argusmedia;

import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;

import java.util.concurrent.Callable;

public final class AssetReassignCallable implements Callable {
    final MediaRepositoryImpl repository;
    final String collection;
    final String name;

    public AssetReassignCallable(final MediaRepositoryImpl repository, final String collection, final String name) {
        this.repository = repository;
        this.collection = collection;
        this.name = name;
    }

    @Override
    public final Object call() {
        final MediaFileItem item = repository.loadCollection(collection);
        if (item != null) {
            for (final ProcessEntity process : item.processes) {
                // Only the first matching process is claimed, and the break leaves any later
                // process of the same type untouched.
                if (process.processType.equals(collection)) {
                    repository.database.getFavoriteDao().setWorkerId(process.id, name);
                    repository.database.getFavoriteDao().markProcessing(process.id);
                    break;
                }
            }
        }
        // The item is returned even when none of its processes matched, so a non-null result alone
        // does not show that a claim was made.
        return item;
    }

}
