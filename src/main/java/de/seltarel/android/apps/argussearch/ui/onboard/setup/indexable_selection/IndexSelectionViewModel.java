/*
 * Holds the data sources for the index selection screen and a background pipeline that marks all
 * files for processing. The fragment reads assetInteractor and indexingInteractor directly.
 * refresh pushes a value into a processor whose subscriber calls setAllToProcess on the store on
 * the io scheduler. The subscription lives until onCleared disposes it.
 */
package de.seltarel.android.apps.argussearch.ui.onboard.setup.indexable_selection;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageSettingWriter;
import de.seltarel.android.apps.argussearch.domain.interactor.selection.SelectionHolder;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.utils.Disposables;
import de.seltarel.android.logging.Logger2;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.processors.FlowableProcessor;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

public class IndexSelectionViewModel extends AndroidViewModel {
    static final String TAG = IndexSelectionViewModel.class.getName();
    final SelectionHolder assetInteractor;
    final ImageSettingWriter indexingInteractor;
    /**
     * A second writer from the same factory, used only for its store in the bulk update.
     */
    private final ImageSettingWriter detailInteractor;
    private final DisposableObserver<Boolean> subscription;
    /**
     * A hot processor that drops values sent before anyone subscribes. It is subscribed in the
     * constructor, so calls to refresh reach the pipeline while it is active.
     */
    private FlowableProcessor<Boolean> selectionSubject;

    public IndexSelectionViewModel(Application app) {
        super(app);

        assetInteractor = new SelectionHolder(MediaRepositoryImpl.getInstance(app.getApplicationContext()));
        indexingInteractor = InteractorFactory.getImageSettingWriter(app);
        detailInteractor = InteractorFactory.getImageSettingWriter(app);
        selectionSubject = PublishProcessor.create();
        this.subscription = selectionSubject.toObservable().subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                        .switchMap(selected -> {
                            // true writes state 1 and false writes state 2. The adapter shows 1 as
                            // checked "index" and 2 as unchecked. Within this class only refresh
                            // emits, and it always sends true.
                            if (selected) {
                                detailInteractor.store.setAllToProcess(1);
                            } else {
                                detailInteractor.store.setAllToProcess(2);
                            }
                            return Observable.just(true);
                        })
                        .subscribeWith(new DisposableObserver<Boolean>() {
                            @Override public void onNext(Boolean result) {
                            }

                            // An error ends the stream, so after a failure later refresh calls no
                            // longer reach the store.
                            @Override public void onError(Throwable e) {
                                Logger2.logError(TAG, e.getMessage(), e);
                            }

                            @Override public void onComplete() {
                            }
                        });
    }

    /**
     * Disposing first stops the pipeline from handling further refresh calls once the view model
     * is cleared.
     */
    @Override protected final void onCleared() {
        Disposables.dispose(subscription);
        super.onCleared();
    }


    final void refresh() {
        selectionSubject.onNext(true);
    }


}
