/*
 * The use case adds no work of its own: the request's path goes straight to the index repository's
 * removal, and that Boolean observable is returned as is, so execute only adds the two schedulers.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.edit;

import de.seltarel.android.apps.argussearch.data.repository.IndexRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.UseCase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.Collections;

/**
 * Deletes the file at one path through IndexRepository.
 */
public final class DeleteImageUseCase extends UseCase<DeleteImageUseCase.Request, Boolean> {

    public static final class Request {

        final String path;
        private final String label;

        public Request(String path, String label) {
            this.path = path;
            this.label = label;
        }

    }

    public DeleteImageUseCase(Scheduler subscribeScheduler, Scheduler observeScheduler, IndexRepository repository) {
        super(subscribeScheduler, observeScheduler);
        this.repository = repository;
    }

    private final IndexRepository repository;

    @Override
    public Observable<Boolean> buildUseCaseObservable(Request values) {
        final Request request = values;
        // A null path still makes a one-element list, since singletonList accepts null; what the
        // removal then does depends on the repository.
        return repository.removeImages(Collections.singletonList(request.path));
    }
}
