/*
 * Data-layer searches that return their ArgusResult lists as LiveData, so callers observe the
 * results instead of receiving them directly. searchWithin pages its results by a query limit and
 * an offset and also takes a title percentage. searchNear takes a keyword, a limit and a range.
 */
package de.seltarel.android.apps.argussearch.search.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

import de.seltarel.android.apps.argussearch.search.model.ArgusResult;

public interface SearchRepository {

    LiveData<List<ArgusResult>> searchWithin(String keyword,
                                             int queryLimit,
                                             long offset,
                                             double percentageOfTitle);

    LiveData<List<ArgusResult>> searchNear(String randomKeyword,
                                           long limit,
                                           double range);
}
