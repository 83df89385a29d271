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
import de.seltarel.android.apps.argussearch.domain.interactor.files.FileLoaderTask;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImageQuery;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.utils.Disposables;
import de.seltarel.android.logging.Logger2;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.fuseable.ScalarCallable;
import io.reactivex.internal.operators.flowable.FlowableScalarXMap;
import io.reactivex.internal.operators.flowable.FlowableSwitchMap;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a MediaFileItem by ID, runs a FileLoaderTask for the latest item, and publishes its URI in
 * resultUri.
 */
public class ImageInfoViewModel extends AndroidViewModel {
    private static final String TAG = ImageInfoViewModel.class.getName();
    private final ImageQuery imageRepository;
    private final SaveImageUseCase infoRepository;
    private final DisposableSubscriber<FileLoader.PathResult> resultDisposable;
    /**
     * Forwards every item from imageLiveData into imageProcessor, which starts the file loading
     * below.
     */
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
        infoRepository = InteractorFactory.getSaveImageUseCase(application);

        interactor = new FileLoader();
        // A BehaviorProcessor replays its latest item, so a late subscriber still sees the current
        // image.
        imageProcessor = BehaviorProcessor.d();

        // imageLiveData is built from imageIdTrigger and imageRepository::query, so nothing loads
        // until an ID is posted.
        imageLiveData = Transformations.b(imageIdTrigger, imageRepository::query);
        // This observer is registered here and detached in a(), together with both subscriptions.
        imageLiveData.a(imageObserver);

        // switch to the file loading task of the latest emitted item
        BehaviorProcessor<MediaFileItem> processor = imageProcessor;
        // Each emitted item is wrapped in its own FileLoaderTask flow.
        Function mapper = mediaFileItem -> Flowable.a(new FileLoaderTask(interactor, application, (MediaFileItem) mediaFileItem));
        int bufferSize = Flowable.a();
        ObjectHelper.a(mapper, "mapper is null");
        ObjectHelper.a(bufferSize, "bufferSize");
        Flowable results;
        // A BehaviorProcessor is not a ScalarCallable, so the FlowableSwitchMap branch is the one
        // used. It drops the previous item's task whenever a newer item arrives.
        if ((Object) processor instanceof ScalarCallable) {
            Object value = ((ScalarCallable) (Object) processor).call();
            results = value == null ? Flowable.b() : RxJavaPlugins.a(new FlowableScalarXMap.ScalarXMapFlowable(value, mapper));
        } else {
            results = RxJavaPlugins.a(new FlowableSwitchMap(processor, mapper, bufferSize));
        }

        resultDisposable = (io.reactivex.f.a) results
                .b(Schedulers.b())
                .subscribeWith(new DisposableSubscriber<FileLoader.PathResult>() {
                    @Override
                    public void onNext(final FileLoader.PathResult value) {
                        // Results without a URI are ignored, so resultUri keeps its last value.
                        if (value.hasUri()) {
                            resultUri.a((String) value.uri);
                        }
                    }

                    @Override
                    public void onError(final Throwable t) {
                        // After an error this subscription ends, and later items produce no
                        // further results.
                        Logger2.logError(TAG, t.getMessage(), t);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void a() {
        Disposables.dispose(searchDisposable);
        Disposables.dispose(resultDisposable);
        imageLiveData.b(imageObserver);
        super.a();
    }

    /**
     * Analyses an image by id
     */
    public void fetchInfo(final String imageId) {
        Disposables.dispose(searchDisposable);
        searchDisposable = infoRepository
                .execute(new SaveImageUseCase.Request(imageId, "default"))
                .b(Schedulers.b())
                .a(AndroidSchedulers.a())
                .c(new io.reactivex.c.c() {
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
