/*
 * Derives a live search status, a state plus a progress value, for one query from two repository
 * streams. observeStatus feeds a MediatorLiveData from the stored query entity and from a progress
 * stream. The query observer maps the entity's numeric status to a state and keeps the last known
 * progress. The progress observer keeps the last known state and replaces the progress. Progress
 * values that arrive before any status has been set are dropped.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.search;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.data.search.SearchDataRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchStatus;
import de.seltarel.android.apps.argussearch.search.entity.QueryEntity;

/**
 *
 * Provides functionality to retrieve the current search status.
 *
 */
public final class SearchStatusInteractor {

    @NonNull
    private final SearchDataRepository repository;

    public SearchStatusInteractor(final SearchDataRepository repository) {
        this.repository = repository;
    }

    /**
     * Observes the current status of a search.
     *
     * @param queryId id of the query to observe.
     * @return SearchStatus LiveData item.
     */
    public LiveData<SearchStatus> observeStatus(final String queryId) {
        final MediatorLiveData<SearchStatus> result = new MediatorLiveData<>();
        result.addSource(this.repository.getStatus(queryId), new Observer<QueryEntity>() {
            @Override
            public final void onChanged(final QueryEntity queryEntity) {
                // A missing query entity is reported as INIT_ERROR with progress 0, which discards
                // any earlier progress.
                if (queryEntity == null) {
                    result.setValue(new SearchStatus(SearchStatus.Status.INIT_ERROR, 0));
                } else {
                    final SearchStatus searchStatus = result.getValue();
                    final int progress;
                    // Progress carries over from the previous status so that a state change does
                    // not reset it; it is 0 only before the first status.
                    if(searchStatus != null) {
                        progress = searchStatus.progress;
                    } else {
                        progress = 0;
                    }
                    // Maps the stored query status code to a search status; unknown codes count as errors.
                    final SearchStatus status;
                    // Codes 0 and 4 both map to IDLE; code 2, for example, has no case and becomes
                    // SEARCHING_ERROR.
                    switch (queryEntity.status) {
                        case 1:
                            status = new SearchStatus(SearchStatus.Status.SEARCHING, progress);
                            break;
                        case 3:
                            status = new SearchStatus(SearchStatus.Status.SEARCHING_COMPLETE, progress);
                            break;
                        case 4:
                            status = new SearchStatus(SearchStatus.Status.IDLE, progress);
                            break;
                        case 6:
                            status = new SearchStatus(SearchStatus.Status.INIT_ERROR, progress);
                            break;
                        case 0:
                            status = new SearchStatus(SearchStatus.Status.IDLE, progress);
                            break;
                        case 5:
                            status = new SearchStatus(SearchStatus.Status.INIT, progress);
                            break;
                        default:
                            status = new SearchStatus(SearchStatus.Status.SEARCHING_ERROR, progress);
                    }
                    result.setValue(status);
                }
            }
        });
        // getProgress takes no query id, so the same progress stream is attached to every observed
        // query.
        result.addSource(this.repository.getProgress(), new Observer<Integer>() {
            @Override
            public final void onChanged(final Integer progress) {
                // A null progress is ignored, and so is any progress while no status exists yet,
                // since there is no state to pair it with.
                if(progress != null) {
                    final SearchStatus searchStatus = result.getValue();
                    if (searchStatus != null) {
                        result.setValue(new SearchStatus(searchStatus.status, progress));
                    }
                }
            }
        });
        return result;
    }

}
