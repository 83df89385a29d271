/*
 * Sets the given state, with progress 0, on a collection and on every descendant the history DAO
 * returns for it. MediaRepositoryImpl.moveToCollection runs it inside a database transaction, so
 * all the status writes commit together.
 */
package de.seltarel.android.apps.argussearch.argusmedia;

import java.util.ArrayList;
import java.util.List;

final class MoveCollectionRunnable implements Runnable {
    final MediaRepositoryImpl repository;
    final String collection;
    final String state;
    /**
     * Set to 0 in the constructor and passed unchanged to every setStatus call.
     */
    final int progress;

    MoveCollectionRunnable(final MediaRepositoryImpl repository, final String collection, final String state) {
        this.repository = repository;
        this.collection = collection;
        this.state = state;
        this.progress = 0;
    }

    @Override
    public final void run() {
        final List<String> names = new ArrayList<>();
        names.add(collection);
        names.addAll(repository.database.getHistoryDao().findDescendants(collection));
        for (final String name : names) {
            repository.database.getFavoriteDao().setStatus(name, state, progress);
        }
    }

}
