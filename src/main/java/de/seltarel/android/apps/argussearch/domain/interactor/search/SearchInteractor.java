/*
 * Turns search options into a live list of search results grouped by media file. The search method
 * converts the time filter id into a lower timestamp bound and the source type id into an optional
 * type code. It then asks the repository for matching results as LiveData and maps each emitted
 * list into groups of results that share a media file id. The mapping reruns on every emission, so
 * the returned LiveData follows changes to the stored results. A nested function maps a result
 * list to its size.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.arch.core.util.Function;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.data.search.SearchDataRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.GroupedResult;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchResult;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchResultItem;
import de.seltarel.android.apps.argussearch.search.model.ArgusResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Provides functionality to retrieve a search result.
 *
 */
public final class SearchInteractor {

    @NonNull
    private final SearchDataRepository repository;

    public SearchInteractor(final SearchDataRepository repository){
        this.repository = repository;
    }

    /**
     * Runs the search process based on given search options.
     *
     * @param searchExpression   Search expression to search for.
     * @param resultTypeIdFilter Filter for certain source type combinations.
     * @param timeIdFilter       Filter for certain time period to search for.
     * @param radiusKilometer    Radius to search around.
     */
    public LiveData<List<GroupedResult>> search(final String searchExpression, final int resultTypeIdFilter, final int timeIdFilter, final double radiusKilometer) {

        // The current time is read once, and the calendar starts from it, so each limit is
        // relative to the moment search is called.
        long currentTime = System.currentTimeMillis();
        // Stays Long.MIN_VALUE, the smallest long, for any timeIdFilter other than 2 to 5, and is
        // passed to the repository unchanged.
        long limitTime = Long.MIN_VALUE;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);


        // Ids 2 to 5 step back one day, seven days, one calendar month or one calendar year in
        // local time; with id 4 on March 31 the result is the last day of February at the same
        // time of day, because Calendar clamps the day of month.
        switch (timeIdFilter) {
            case 2:
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                limitTime = calendar.getTimeInMillis();
                break;
            case 3:
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                limitTime = calendar.getTimeInMillis();
                break;
            case 4:
                calendar.add(Calendar.MONTH, -1);
                limitTime = calendar.getTimeInMillis();
                break;
            case 5:
                calendar.add(Calendar.YEAR, -1);
                limitTime = calendar.getTimeInMillis();
        }

        // Source type filter ids 2 and 3 are passed through as type codes; anything else means no filter.
        final Integer resultTypeFilter;
        switch (resultTypeIdFilter) {
            case 2:
                resultTypeFilter = 2;
                break;
            case 3:
                resultTypeFilter = 3;
                break;
            default:
                resultTypeFilter = null;
        }

        // The time limit and the nullable type code go straight to the repository together with
        // the unchanged radius.
        final LiveData<List<ArgusResult>> argusResultLiveSearchResultData = repository.getResults(searchExpression, resultTypeFilter, limitTime, radiusKilometer);

        // Transformations.map runs the function on the main thread each time the source emits, and
        // only while the returned LiveData is observed.
        return Transformations.map(argusResultLiveSearchResultData, new Function<List<ArgusResult>, List<GroupedResult>>() {
            @Override
            public List<GroupedResult> apply(List<ArgusResult> argusResults) {
                final List<GroupedResult> result = new ArrayList<>();

                // A null emission yields an empty list rather than null.
                if (argusResults != null) {
                    // LinkedHashMap keeps groups in the order their media file id first appears;
                    // for results A1, B1, A2 the groups are [A1, A2] then [B1], with items in
                    // their original relative order.
                    final Map<String, List<ArgusResult>> groupMap = new LinkedHashMap<>();
                    for (final ArgusResult argusResult : argusResults) {
                        final String key = argusResult.resultEntity.mediaFileId;
                        if (!groupMap.containsKey(key)) {
                            groupMap.put(key, new ArrayList<ArgusResult>());
                        }

                        groupMap.get(key).add(argusResult);
                    }

                    final List<List<ArgusResult>> argusListResults = new ArrayList<>();
                    for (final Map.Entry<String, List<ArgusResult>> entry : groupMap.entrySet()) {
                        argusListResults.add(entry.getValue());
                    }

                    // Each group becomes one GroupedResult holding one SearchResultItem per
                    // ArgusResult.
                    for (final List<ArgusResult> groupedResults : argusListResults) {
                        final List<SearchResult> searchResults = new ArrayList<>();

                        for (final ArgusResult argusResult : groupedResults) {
                            searchResults.add(new SearchResultItem(argusResult));
                        }

                        result.add(new GroupedResult(searchResults));
                    }
                }
                return result;
            }
        });
    }

    /**
     *
     * Maps a search result list to its size.
     *
     */

    public static final class ResultCounter implements Function<List<ArgusResult>, Integer> {

        final SearchInteractor interactor;

        public ResultCounter(SearchInteractor interactor) {
            this.interactor = interactor;
        }

        @Override
        public final Integer apply(List<ArgusResult> argusResults) {
            // Counts the raw ArgusResult entries, not the media file groups that search builds
            // from them.
            return argusResults.size();
        }

    }
}
