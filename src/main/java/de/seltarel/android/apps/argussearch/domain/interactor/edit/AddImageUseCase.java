package de.seltarel.android.apps.argussearch.domain.interactor.edit;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;
import de.seltarel.android.apps.argussearch.data.files.FileOperations;
import de.seltarel.android.apps.argussearch.domain.interactor.UseCase;

import io.reactivex.j;
import io.reactivex.m;

import java.util.List;
import java.util.concurrent.Callable;

public final class AddImageUseCase extends UseCase<AddImageUseCase.Request, Boolean> {

    /**
     * No constructor, and the fields are package-private, so only code in this package can fill a
     * request. Unset fields stay null.
     */
    public static final class Request {
        String value;
        String name;
    }

    public final MediaRepository repository;
    final FileOperations checker;

    @Override
    public j<Boolean> buildUseCaseObservable(AddImageUseCase.Request request) {
        final AddImageUseCase.Request value = request;

        // The work runs only on subscription, on the scheduler given to execute.
        return j.a(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                final List<String> names = repository.getMissingNames(value.name);

                // The move is done only when access to all missing names is granted. Otherwise the
                // result is false and nothing changes.
                if (checker.ensureAccess(names).a()) {
                    repository.moveToCollection(value.name, value.value);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public AddImageUseCase(m subscribeScheduler, m observeScheduler, MediaRepository repository, FileOperations checker) {
        super(subscribeScheduler, observeScheduler);
        this.repository = repository;
        this.checker = checker;
    }

}
