/*
 * Declares the single write on search results, the insertion of one result row.
 */
package de.seltarel.android.apps.argussearch.search.dao;

import de.seltarel.android.apps.argussearch.search.entity.ResultEntity;

public interface ResultDao {
    void insertResult(final ResultEntity result);
}
