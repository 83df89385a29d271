package de.seltarel.android.apps.argussearch.domain.interactor.edit;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;
import de.seltarel.android.apps.argussearch.data.files.FileOperations;
import de.seltarel.android.apps.argussearch.domain.interactor.UseCase;

import io.reactivex.j;
import io.reactivex.m;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Moves a named item into a collection, but only after access to the missing names is granted.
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
    final FileOperations checker;

    @Override
    public j<Boolean> buildUseCaseObservable(SaveImageUseCase.Request values) {
        final SaveImageUseCase.Request request = values;

        // The Callable runs only on subscription, which execute places on the subscribe scheduler.
        return j.a(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The missing names must be collected and checked before the move, because the
                // move only happens when ensureAccess passes.
                final List<String> names = repository.getMissingNames(request.name);

                if (checker.ensureAccess(names).a()) {
                    repository.moveToCollection(request.name, request.value);
                    return true;
                } else {
                    // When access is refused nothing is moved, and the result is false rather than
                    // an error.
                    return false;
                }
            }
        });
    }

    public SaveImageUseCase(m subscribeScheduler, m observeScheduler, MediaRepository repository, FileOperations checker) {
        super(subscribeScheduler, observeScheduler);
        this.repository = repository;
        this.checker = checker;
    }

}
