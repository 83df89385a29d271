/*
 * Saves search options as a stored query through the search data repository. The nested QuerySaver
 * copies the options into a query entity and hands it to the repository when run. The caller
 * therefore decides the thread by deciding where the Runnable runs.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.data.search.SearchDataRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchOptions;
import de.seltarel.android.apps.argussearch.search.entity.QueryEntity;

/**
 *
 * Holds the repository used to save a query for search.
 *
 */
public final class SearchSaveInteractor {

    @NonNull
    final SearchDataRepository repository;

    public SearchSaveInteractor(final SearchDataRepository repository){
        this.repository = repository;
    }

    /**
     *
     * Saves the given search options as a query.
     *
     */

    public static final class QuerySaver implements Runnable {

        final SearchSaveInteractor interactor;
        final SearchOptions options;

        public QuerySaver(final SearchSaveInteractor interactor, final SearchOptions options) {
            this.interactor = interactor;
            this.options = options;
        }

        @Override
        public final void run() {
            // Passes seven option values by position: id, expression, regex mode, whole word, case
            // sensitivity, maximum results and threshold must stay in the order QueryEntity's
            // constructor expects.
            final QueryEntity queryEntity = new QueryEntity(options.queryId, options.expression, options.regexMode, options.wholeWord, options.caseSensitive, options.maxResults, options.threshold);
            interactor.repository.search(queryEntity);
        }
    }
}
