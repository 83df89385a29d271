/*
 * Declares the operations on stored queries: watch one query by id, insert one query, delete every
 * query, and set one query's status.
 */
package de.seltarel.android.apps.argussearch.search.dao;

import android.arch.lifecycle.LiveData;
import de.seltarel.android.apps.argussearch.search.entity.QueryEntity;

public interface QueryDao {
    LiveData<QueryEntity> observeQuery(final String queryId);

    void insertQuery(final QueryEntity query);

    void deleteAllQueries();

    void updateQueryStatus(final String queryId, final int status);
}
