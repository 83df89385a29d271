package de.seltarel.android.apps.argussearch.domain.interactor.search;

import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchOptions;
import de.seltarel.android.apps.argussearch.search.entity.QueryEntity;

/**
 *
 * Saves the given search options as a query.
 *
 */

public final class SearchSaveInteractor$1 implements Runnable {

    final SearchSaveInteractor interactor;
    final SearchOptions options;

    public SearchSaveInteractor$1(final SearchSaveInteractor interactor, final SearchOptions options) {
        this.interactor = interactor;
        this.options = options;
    }

    @Override
    public final void run() {
        // Arguments are positional, so keep this order in step with the QueryEntity constructor
        // whenever fields change.
        final QueryEntity queryEntity = new QueryEntity(options.keyword, options.label, options.includeClosed, options.exactMatch, options.includeOpen, options.limit, options.radius);
        // The save happens inside run(), so the caller chooses the thread; nothing is returned or
        // retried.
        interactor.repository.search(queryEntity);
    }
}
