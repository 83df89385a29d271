package de.seltarel.android.apps.argussearch.domain.interactor.edit;

import de.seltarel.android.apps.argussearch.data.files.FileOperations;
import de.seltarel.android.apps.argussearch.domain.interactor.UseCase;

import io.reactivex.j;
import io.reactivex.m;

import java.util.Collections;

/**
 * Deletes the file at one path through FileOperations.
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

    public DeleteImageUseCase(m subscribeScheduler, m observeScheduler, FileOperations repository) {
        super(subscribeScheduler, observeScheduler);
        this.repository = repository;
    }

    private final FileOperations repository;

    @Override
    public j<Boolean> buildUseCaseObservable(Request values) {
        final Request request = values;
        // Wraps the single path in a one-element immutable list and returns the delete result
        // unchanged.
        return repository.delete(Collections.singletonList(request.path));
    }
}
