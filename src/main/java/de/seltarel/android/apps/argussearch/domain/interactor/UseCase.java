package de.seltarel.android.apps.argussearch.domain.interactor;

import io.reactivex.disposables.a;
import io.reactivex.j;
import io.reactivex.m;

/**
 * This is a super class which should be used to implement use cases
 *
 * @param <RequestValues> The input data
 * @param <ResponseValues> The output data
 */
public abstract class UseCase<RequestValues, ResponseValues> {

    /**
     * Built once in the constructor and kept for the life of this use case.
     */
    private final a disposables;

    private final m subscribeScheduler;

    private final m observeScheduler;

    /**
     * Both schedulers are stored as given and applied on every execute call.
     */
    protected UseCase(m subscribeScheduler, m observeScheduler) {
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.disposables = new a();
    }

    /**
     * Builds an observable with the implemented code of the concrete usecase
     *
     * @param values Request values with which the user supplies the usecase
     * @return always an {@link j}
     */
    public abstract j<ResponseValues> buildUseCaseObservable(RequestValues values);

    /**
     * Executes the usecase and passes the user's input data to the {@link #buildUseCaseObservable} method.
     * The result is subscribed on and observed on the schedulers passed to the constructor.
     *
     * @param values The configuration to run this usecase
     */
    @SuppressWarnings("unchecked")
    public final j<ResponseValues> execute(RequestValues values) {
        // Each call builds a new chain. b gets the subscribe scheduler and a gets the observe
        // scheduler, in that order.
        return this.buildUseCaseObservable(values)
                .b(subscribeScheduler)
                .a(observeScheduler);
    }

}
