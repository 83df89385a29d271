package de.seltarel.android.apps.argussearch.domain.interactor.edit;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;
import de.seltarel.android.apps.argussearch.data.repository.IndexRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.UseCase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Moves a named item into a collection, but only after the missing names are removed from the index.
 */
public final class SaveImageUseCase extends UseCase<SaveImageUseCase.Request, Boolean> {

    public static final class Request {
        final String name;
        final String value;

        public Request(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    final MediaRepository repository;
    final IndexRepository index;

    @Override
    public Observable<Boolean> buildUseCaseObservable(SaveImageUseCase.Request values) {
        final SaveImageUseCase.Request request = values;

        // The Callable runs only on subscription, which execute places on the subscribe scheduler.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The missing names must be collected and checked before the move, because the
                // move only happens when removeImages succeeds.
                final List<String> names = repository.getMissingNames(request.name);

                if (index.removeImages(names).blockingFirst()) {
                    repository.moveToCollection(request.name, request.value);
                    return true;
                } else {
                    // When the removal fails nothing is moved, and the result is false rather than
                    // an error.
                    return false;
                }
            }
        });
    }

    public SaveImageUseCase(Scheduler subscribeScheduler, Scheduler observeScheduler, MediaRepository repository, IndexRepository index) {
        super(subscribeScheduler, observeScheduler);
        this.repository = repository;
        this.index = index;
    }

}
