package de.seltarel.android.apps.argussearch.domain.interactor;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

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
    private final CompositeDisposable disposables;

    private final Scheduler subscribeScheduler;

    private final Scheduler observeScheduler;

    /**
     * Both schedulers are stored as given and applied on every execute call.
     */
    protected UseCase(Scheduler subscribeScheduler, Scheduler observeScheduler) {
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.disposables = new CompositeDisposable();
    }

    /**
     * Builds an observable with the implemented code of the concrete usecase
     *
     * @param values Request values with which the user supplies the usecase
     * @return always an {@link Observable}
     */
    public abstract Observable<ResponseValues> buildUseCaseObservable(RequestValues values);

    /**
     * Executes the usecase and passes the user's input data to the {@link #buildUseCaseObservable} method.
     * The result is subscribed on and observed on the schedulers passed to the constructor.
     *
     * @param values The configuration to run this usecase
     */
    @SuppressWarnings("unchecked")
    public final Observable<ResponseValues> execute(RequestValues values) {
        // Each call builds a new chain. b gets the subscribe scheduler and a gets the observe
        // scheduler, in that order.
        return this.buildUseCaseObservable(values)
                .subscribeOn(subscribeScheduler)
                .observeOn(observeScheduler);
    }

}
