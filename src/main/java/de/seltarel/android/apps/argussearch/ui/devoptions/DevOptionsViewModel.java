/*
 * Holds dev-options state for a screen. Thread-count values pushed into threadCountProcessor are
 * passed on an IO-scheduler thread to the search limit store. The forwarding subscription lives
 * until the ViewModel is cleared. The index status interactor is created here and exposed to the
 * package.
 */
package de.seltarel.android.apps.argussearch.ui.devoptions;

import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.schedulers.Schedulers;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.domain.interactor.images.IndexStatusInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.images.SearchLimitStore;
import de.seltarel.android.apps.argussearch.utils.Disposables;

import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;

/**
 * ViewModel implementation for dev options.
 *
 */
public class DevOptionsViewModel extends AndroidViewModel {

  final IndexStatusInteractor interactor;

  // settings interactor
  private final SearchLimitStore settingsInteractor;

  // limit changed events
  FlowableProcessor<Integer> threadCountProcessor;

  private final DisposableSubscriber<Integer> subscription;

  public DevOptionsViewModel(final Application app) {
    super(app);

    this.interactor = InteractorFactory.getIndexStatusInteractor(app);
    this.settingsInteractor = InteractorFactory.getSearchLimitStore(app);

    // Created without a default value, so setLimit is not called until a count is pushed.
    this.threadCountProcessor = BehaviorProcessor.create();

    // forward limit changes to the settings interactor
    this.subscription = this.threadCountProcessor
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribeWith(new DisposableSubscriber<Integer>() {
          @Override
          public final void onNext(final Integer threadCount) {
            // Runs on an IO thread because of observeOn, so the store is written off the main
            // thread.
            DevOptionsViewModel.this.settingsInteractor.setLimit(threadCount);
          }

          @Override
          public final void onError(final Throwable exception) {
          }

          @Override
          public final void onComplete() {
          }
        });
  }

  /**
   * Disposing before super.onCleared stops further counts from reaching the store once the
   * ViewModel is gone.
   */
  @Override
  protected final void onCleared() {
    // dispose the subscription
    Disposables.dispose(this.subscription);
    super.onCleared();
  }
}
