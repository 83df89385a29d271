/*
 * Contract for running and cancelling text searches over media and for observing their stored
 * results, status and progress as LiveData.
 */
package de.seltarel.android.apps.argussearch.data.search;

import android.arch.lifecycle.LiveData;

import de.seltarel.android.apps.argussearch.search.entity.QueryEntity;
import de.seltarel.android.apps.argussearch.search.model.ArgusResult;

import java.util.List;

public interface SearchDataRepository {
    void search(QueryEntity queryEntity);

    void cancelSearch(String queryId);

    /**
     * SearchManager treats a null textType as no text-type filter.
     */
    LiveData<List<ArgusResult>> getResults(String queryId, Integer textType, long maxResult, double threshold);

    LiveData<QueryEntity> getStatus(String queryId);

    LiveData<Integer> getProgress();

    void clearHistory();
}
