/*
 * Holds two LiveData pipelines for the device folder screen. filterState, which carries folder id,
 * status and search text, is switched into a paged list of images, and folderId is switched into
 * the folder's own item for the header and title. The fragment writes both sources and observes
 * pagedMedia and folder. Each new value makes switchMap drop the previous source and query again.
 * The nested observers only log failures of the index writes and of the delete run started from
 * the fragment; that run's subscription is disposed in onCleared.
 */
package de.seltarel.android.apps.argussearch.ui.index.devicefolder;

import io.reactivex.observers.DisposableObserver;
import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;

import de.seltarel.android.apps.argussearch.argusmedia.data.MediaFileFilter;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageSettingWriter;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImagePagingSource;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImageQuery;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.utils.Disposables;

import java.util.ArrayList;
import java.util.List;
import de.seltarel.android.logging.Logger2;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * Viewmodel class used for the DeviceFolderFragment. It provides access to a set of images.
 *
 */
public class DeviceFolderViewModel extends AndroidViewModel {

    final static String TAG = DeviceFolderViewModel.class.getName();

    // data as livedata
    final LiveData<PagedList<MediaFileItem>> pagedMedia;
    final LiveData<MediaFileItem> folder;

    // interactors
    private final ImageQuery folderInteractor;
    private final ImagePagingSource mediaInteractor;
    final ImageSettingWriter setIndexInteractor;

    // transformation flow
    MutableLiveData<String> folderId = new MutableLiveData<>();
    /**
     * The constructor seeds this with an empty FilterState, so callers that read getValue and
     * mutate the result, such as setStatusFilter, find a non-null object.
     */
    MutableLiveData<FilterState> filterState = new MutableLiveData<>();

    // disposables
    DisposableObserver<Boolean> deleteDisposable;


    /**
     * Constructor
     *
     * @param application
     */
    public DeviceFolderViewModel(final Application application) {
        super(application);

        // init live data transform flow
        filterState.setValue(new FilterState());

        // create interactors
        folderInteractor = InteractorFactory.getImageQuery(application);
        mediaInteractor = InteractorFactory.getImagePagingSource(application);
        setIndexInteractor = InteractorFactory.getImageSettingWriter(application);

        // create transformations
        pagedMedia = Transformations.switchMap(
                filterState,
                new Function<FilterState, LiveData<PagedList<MediaFileItem>>>() {

                    @Override
                    public LiveData<PagedList<MediaFileItem>> apply(final FilterState filter) {
                        final ImagePagingSource interactor = mediaInteractor;
                        final String folderId = filter.folderId;
                        // Status 2 allows only 2, status 3 allows 3 and 4, and status 8 allows 5.
                        // Any other value, such as the fragment's 6 for show all or 0 from a fresh
                        // state, leaves values unset.
                        final int status = filter.status;
                        final String query = filter.query;

                        // only images of the folder, restricted by query and index status
                        final MediaFileFilter mediaFileFilter = new MediaFileFilter();
                        mediaFileFilter.key = "image";
                        // A null query becomes an empty label.
                        mediaFileFilter.label = query == null ? "" : query;
                        final List<Integer> indexStatuses = new ArrayList<>();
                        switch (status) {
                            case 2:
                                indexStatuses.add(Integer.valueOf(2));
                                mediaFileFilter.values = indexStatuses;
                                break;
                            case 3:
                                indexStatuses.add(Integer.valueOf(3));
                                indexStatuses.add(Integer.valueOf(4));
                                mediaFileFilter.values = indexStatuses;
                                break;
                            case 8:
                                indexStatuses.add(Integer.valueOf(5));
                                mediaFileFilter.values = indexStatuses;
                                break;
                            default:
                                break;
                        }
                        final DataSource.Factory factory =
                                interactor.repository.queryByNameAndFilter(folderId, mediaFileFilter);
                        // Pages of 100 items are loaded from the factory built for this folder and
                        // filter.
                        return new LivePagedListBuilder(factory, 100).build();
                    }
                });
        folder = Transformations.switchMap(
                folderId,
                new Function<String, LiveData<MediaFileItem>>() {
                    @Override
                    public LiveData<MediaFileItem> apply(final String folderId) {
                        // Each new folder id replaces the previous query LiveData.
                        return folderInteractor.query(folderId);
                    }
                });
    }


    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- Parts of the lifecycle ------------------------------------------------------------------------------------- */

    /**
     * Called when the hosting viewmodel is cleared
     */
    @Override
    protected final void onCleared() {
        // Ends the delete run whose observer the fragment stored in deleteDisposable.
        Disposables.dispose(deleteDisposable);
        super.onCleared();
    }


    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- biz logic to control pipeline flow ------------------------------------------------------------------------- */

    final void setStatusFilter(final int status) {
        // The shared state is changed in place and posted rather than set, so this may be called
        // off the main thread, and pagedMedia rebuilds on a later main-thread pass. It relies on
        // filterState never holding null.
        FilterState state = filterState.getValue();
        state.status = status;
        filterState.postValue(state);
    }


    /*----------------------------------------------------------------------------------------------------------------*/
    /*-- interna ---------------------------------------------------------------------------------------------------- */

    static final class FilterState {

        String folderId;
        /**
         * The index status filter code written by the fragment; it is 0 in a fresh state.
         */
        int status;
        String query;
    }

    /**
     * Receives the completion of a disable-index write. The Disposable passed to onSubscribe is
     * not kept, and errors are logged with the folder id.
     */
    static final class DisableIndexingObserver implements CompletableObserver {

        final DeviceFolderViewModel model;
        final String folderId;


        DisableIndexingObserver(final DeviceFolderViewModel model, final String folderId) {
            this.model = model;
            this.folderId = folderId;
        }

        @Override
        public final void onSubscribe(final Disposable d) {
            // nothing to do
        }

        @Override
        public final void onComplete() {
            // nothing to do
        }

        @Override
        public final void onError(Throwable e) {
            Logger2.logError(DeviceFolderViewModel.TAG, "error while setting to index of " + folderId, e);
        }

    }

    /**
     * Works like DisableIndexingObserver, but for the enable write, and logs the same message.
     */
    static final class EnableIndexingObserver implements CompletableObserver {

        final DeviceFolderViewModel model;
        final String folderId;


        EnableIndexingObserver(final DeviceFolderViewModel model, final String folderId) {
            this.model = model;
            this.folderId = folderId;
        }

        @Override
        public final void onSubscribe(final Disposable d) {
            // nothing to do
        }

        @Override
        public final void onComplete() {
            // nothing to do
        }

        @Override
        public final void onError(Throwable e) {
            Logger2.logError(DeviceFolderViewModel.TAG, "error while setting to index of " + folderId, e);
        }

    }

    /**
     * Extends DisposableObserver so that subscribeWith returns it for storage in deleteDisposable.
     * Emitted values and completion are ignored, and errors are logged.
     */
    static final class DeleteIndexDataObserver extends DisposableObserver {

        final DeviceFolderViewModel model;
        final String folderId;


        DeleteIndexDataObserver(final DeviceFolderViewModel model, final String folderId) {
            this.model = model;
            this.folderId = folderId;
        }

        @Override
        public final void onNext(final Object o) {
        }

        @Override
        public final void onError(final Throwable e) {
            Logger2.logError(DeviceFolderViewModel.TAG, "error while deleting index data of " + folderId +
                                " with index type id default", e);
        }

        @Override
        public final void onComplete() {
            // not done here
        }

    }
}
