/*
 * Use case that looks up the missing names for the request's name, asks the index to remove them,
 * and moves that name into the collection given by the request's value only when the removal
 * reports true; the Boolean tells whether the move happened.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.edit;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;
import de.seltarel.android.apps.argussearch.data.repository.IndexRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.UseCase;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import java.util.List;
import java.util.concurrent.Callable;

public final class AddImageUseCase extends UseCase<AddImageUseCase.Request, Boolean> {

    public static final class Request {
        String value;
        String name;
    }

    public final MediaRepository repository;
    final IndexRepository index;

    @Override
    public Observable<Boolean> buildUseCaseObservable(AddImageUseCase.Request request) {
        final AddImageUseCase.Request value = request;

        // fromCallable defers all repository work until subscription, so execute runs it on the
        // subscribe scheduler, and an exception thrown inside becomes an error of the stream.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // blockingFirst below holds this thread until removeImages emits; if that stream
                // ends empty or fails, the call errors rather than returning false.
                final List<String> names = repository.getMissingNames(value.name);

                // The move is done only when the missing names are removed from the index. Otherwise the
                // result is false and nothing changes.
                if (index.removeImages(names).blockingFirst()) {
                    repository.moveToCollection(value.name, value.value);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public AddImageUseCase(Scheduler subscribeScheduler, Scheduler observeScheduler, MediaRepository repository, IndexRepository index) {
        super(subscribeScheduler, observeScheduler);
        this.repository = repository;
        this.index = index;
    }

}
