/*
 * Loads the data shown on the info screen. Posting an id to imageIdTrigger makes imageLiveData
 * switch to the repository query for that id, and every item it emits is pushed into a
 * BehaviorProcessor. The processor's stream resolves each item's path through FileLoader on the io
 * scheduler and posts successful results to resultUri. fetchInfo separately runs SaveImageUseCase
 * for an id and replaces any earlier run.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.imageinfo;

import io.reactivex.subscribers.DisposableSubscriber;
import io.reactivex.observers.DisposableObserver;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.MutableLiveData;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.edit.SaveImageUseCase;
import de.seltarel.android.apps.argussearch.domain.interactor.files.FileLoader;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImageQuery;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.utils.Disposables;
import de.seltarel.android.logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

public class ImageInfoViewModel extends AndroidViewModel {
    private static final String TAG = ImageInfoViewModel.class.getName();
    private final ImageQuery imageRepository;
    private final SaveImageUseCase saveImageUseCase;
    private final DisposableSubscriber<FileLoader.PathResult> resultDisposable;
    private final Observer<MediaFileItem> imageObserver =
            mediaFileItem -> this.imageProcessor.onNext(mediaFileItem);
    private DisposableObserver<Boolean> searchDisposable;
    private BehaviorProcessor<MediaFileItem> imageProcessor;
    private FileLoader interactor;
    /** Trigger for loading a MediaFileItem by its ID */
    MutableLiveData<String> imageIdTrigger = new MutableLiveData<>();
    /** Resulting local MediaFileItem */
    final LiveData<MediaFileItem> imageLiveData;
    /** Resulting uri of the MediaFileItem */
    MutableLiveData<String> resultUri = new MutableLiveData<>();

    public ImageInfoViewModel(final Application application) {
        super(application);

        imageRepository = InteractorFactory.getImageQuery(application);
        saveImageUseCase = InteractorFactory.getSaveImageUseCase(application);

        interactor = new FileLoader();
        imageProcessor = BehaviorProcessor.create();

        // Each new id replaces the observed source with imageRepository.query(id), so only the
        // latest id's result reaches imageObserver.
        imageLiveData = Transformations.switchMap(imageIdTrigger, imageRepository::query);
        // This observer is registered here and detached in onCleared(), together with both subscriptions.
        imageLiveData.observeForever(imageObserver);

        // switch to the file loading task of the latest emitted item
        BehaviorProcessor<MediaFileItem> processor = imageProcessor;
        // Each item becomes a one-element Flowable that runs a FileLoader.PathResolver as a
        // Callable.
        Function<MediaFileItem, Flowable<FileLoader.PathResult>> mapper =
                mediaFileItem -> Flowable.fromCallable(new FileLoader.PathResolver(interactor, application, mediaFileItem));
        // switchMap drops the previous item's task whenever a newer item arrives.
        Flowable<FileLoader.PathResult> results =
                processor.switchMap(item -> mapper.apply(item).subscribeOn(Schedulers.io()));

        // Subscribed once for the ViewModel's lifetime and released in onCleared.
        resultDisposable = results
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableSubscriber<FileLoader.PathResult>() {
                    @Override
                    public void onNext(final FileLoader.PathResult value) {
                        // Failed results are dropped, so resultUri keeps its previous value; a
                        // successful payload is cast to String.
                        if (value.isSuccess()) {
                            resultUri.postValue((String) value.payload);
                        }
                    }

                    @Override
                    public void onError(final Throwable t) {
                        // In RxJava an error ends this subscription, so later items are no longer
                        // resolved.
                        Logger2.logError(TAG, t.getMessage(), t);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onCleared() {
        Disposables.dispose(searchDisposable);
        Disposables.dispose(resultDisposable);
        imageLiveData.removeObserver(imageObserver);
        super.onCleared();
    }

    /**
     * Analyses an image by id
     */
    public void fetchInfo(final String imageId) {
        // Disposing the previous subscription first leaves at most one save request being
        // observed.
        Disposables.dispose(searchDisposable);
        // The use case runs on the io scheduler and its callbacks arrive on the main thread;
        // emitted values are ignored and only errors are logged.
        searchDisposable = saveImageUseCase
                .execute(new SaveImageUseCase.Request(imageId, "default"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public void onNext(final Object value) {
                        // Do nothing.
                    }

                    @Override
                    public void onError(final Throwable t) {
                        Logger2.logError(TAG, t.getMessage(), t);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
