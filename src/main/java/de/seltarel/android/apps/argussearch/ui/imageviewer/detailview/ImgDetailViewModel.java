/*
 * Keeps the detail screen's background state: LiveData for the save-and-share status and for
 * index-region overlays, plus the ImageSource through which the activity observes the media file.
 * loadData and saveAndShare each dispose their previous subscription, run the work on the io
 * scheduler and deliver results on the main thread to PolygonObserver or ShareObserver. Those
 * observers write straight into the package-private LiveData fields. onCleared disposes both
 * subscriptions.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.detailview;

import java.util.concurrent.Callable;
import java.util.Collections;
import android.graphics.Bitmap;
import android.content.Context;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.net.Uri;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.data.repository.LocalDataFactory;
import de.seltarel.android.apps.argussearch.domain.interactor.edit.DeleteImageUseCase;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImageSource;
import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.android.apps.argussearch.utils.Disposables;
import de.seltarel.android.apps.argussearch.utils.imageLoader.OverlayOptions;

import io.reactivex.observers.DisposableObserver;

import java.util.List;

/**
 * ViewModel for the image detail activity.
 */
public class ImgDetailViewModel extends AndroidViewModel {

    /**
     * Tag for logging
     */
    public static String TAG = ImgDetailViewModel.class.getName();

    /**
     * Inner model for returning the response of the save image task
     */
    public final static class SaveResponse {
        /**
         * IDLE is the initial state, PREPARE is set when a save starts, and FINISHED, which
         * carries the uri, or ERROR ends it.
         */
        public enum Status {
            IDLE,
            PREPARE,
            FINISHED,
            ERROR
        }

        Status status;
        Uri uri;

        SaveResponse(Status status, Uri uri) {
            this.status = status;
            this.uri = uri;
        }

        /**
         * Starting value, so an observer receives IDLE immediately rather than nothing.
         */
        static SaveResponse idle() {
            return new SaveResponse(Status.IDLE, null);
        }
    }

    /**
     * Written by saveAndShare and by ShareObserver.
     */
    MutableLiveData<SaveResponse> saveResponse;

    /**
     * The activity reads its repository to follow the displayed media file.
     */
    final ImageSource mediaInteractor;
    DeleteImageUseCase deleteImageUseCase;

    /**
     * Filled by PolygonObserver with the overlays from the latest loadData call.
     */
    MutableLiveData<OverlayOptions> overlayOptions;

    DisposableObserver<Uri> shareObserver;

    DisposableObserver<List<Polygon>> polygonObserver;

    public ImgDetailViewModel(Application application) {
        super(application);


        saveResponse = new MutableLiveData<>();
        saveResponse.setValue(SaveResponse.idle());

        mediaInteractor = new ImageSource(MediaRepositoryImpl.getInstance(application.getApplicationContext()));

        // Built with the io scheduler for work and the main thread for results.
        deleteImageUseCase = new DeleteImageUseCase(Schedulers.io(), AndroidSchedulers.mainThread(),
                LocalDataFactory.getInstance(application));

        overlayOptions = new MutableLiveData<>();
    }

    /**
     * Disposes the share and polygon observers when the view model is cleared.
     */
    @Override
    protected final void onCleared() {

        // Disposing stops the observers from receiving further events, so late results are not
        // posted into a cleared model.
        Disposables.dispose(shareObserver);
        Disposables.dispose(polygonObserver);
        super.onCleared();
    }

    MutableLiveData<SaveResponse> getSaveData() {
        return saveResponse;
    }

    MutableLiveData<OverlayOptions> getIndexOverlayOptions() {
        return overlayOptions;
    }

    /**
     * Loads the index regions of the image at uri; PolygonObserver publishes them on
     * overlayOptions.
     */
    void loadData(final String uri) {
        // Disposing the earlier subscription first keeps a slower previous load from overwriting
        // newer overlays.
        Disposables.dispose(polygonObserver);
        // The factory takes a list of uris; here it holds just the one image.
        polygonObserver = LocalDataFactory.getInstance(getApplication())
                .getPolygons(Collections.singletonList(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new PolygonObserver(this, uri));
    }

    /**
     * Saves bitmap as a shareable file through the file provider authority; saveResponse goes to
     * PREPARE now and to FINISHED (with the file's uri) or ERROR when done.
     */
    void saveAndShare(final Context context, final Bitmap bitmap, final String authority,
                      final String folder, final String filePrefix) {
        // PREPARE is set synchronously with setValue, which LiveData allows only on the main
        // thread, so callers must be on it.
        saveResponse.setValue(new SaveResponse(SaveResponse.Status.PREPARE, null));
        Disposables.dispose(shareObserver);
        // The three strings are passed in this order to SaveImageCallable and on to ImageSharer.
        // If the callable returns null, fromCallable signals an error instead of a value, and
        // ShareObserver then posts ERROR.
        shareObserver = Observable.fromCallable(
                (Callable<Uri>) new SaveImageCallable(this, context, bitmap, authority, folder, filePrefix))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ShareObserver(this));
    }
}
