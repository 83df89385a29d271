package de.seltarel.android.apps.argussearch.ui.imageviewer.detailview;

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

import io.reactivex.c.c;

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
         * IDLE carries no URI, and only FINISHED carries one.
         */
        static SaveResponse idle() {
            return new SaveResponse(Status.IDLE, null);
        }
    }

    /**
     * Receives FINISHED or ERROR from ShareObserver. It starts with an idle response handed in by
     * the constructor.
     */
    MutableLiveData<SaveResponse> saveResponse;

    /**
     * Read directly by ImageDetailActivity to observe the media file for the toolbar title.
     */
    final ImageSource mediaInteractor;
    DeleteImageUseCase polygonInteractor;

    /**
     * Filled by PolygonObserver with the overlays built for one image.
     */
    MutableLiveData<OverlayOptions> overlayOptions;

    /**
     * Both observers are kept as fields so onCleared can dispose them.
     */
    DisposableObserver<Uri> shareObserver;

    c<List<Polygon>> polygonObserver;

    public ImgDetailViewModel(Application application) {
        super(application);


        saveResponse = new MutableLiveData<>();
        saveResponse.b(SaveResponse.idle());

        mediaInteractor = new ImageSource(MediaRepositoryImpl.getInstance(application.getApplicationContext()));

        polygonInteractor = new DeleteImageUseCase(io.reactivex.e.a.b(), io.reactivex.a.b.a.a(),
                LocalDataFactory.getInstance(application));

        overlayOptions = new MutableLiveData<>();
    }

    /**
     * Disposes the share and polygon observers when the view model is cleared.
     */
    @Override
    protected final void onCleared() {

        // Disposing before super.onCleared stops the observers from writing into this model after
        // it is cleared.
        Disposables.dispose(shareObserver);
        Disposables.dispose(polygonObserver);
        super.onCleared();
    }
}
