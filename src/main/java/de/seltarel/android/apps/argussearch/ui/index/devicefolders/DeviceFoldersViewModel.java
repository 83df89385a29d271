/*
 * Holds the device-folder query and the interactors used to page through folders and to write
 * index settings. The constructor gets both interactors from InteractorFactory and sets a first
 * query in the live data, so anyone observing queries gets a value right away. QueryToPagedFolders
 * turns a query into a paged list backed by the folder interactor's repository. The two
 * Completable observers only log failures, naming the item's media file id. Clean-up happens once,
 * when the model is cleared.
 */
package de.seltarel.android.apps.argussearch.ui.index.devicefolders;

import io.reactivex.observers.DisposableObserver;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.paging.PagedList;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImagePagingSource;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageSettingWriter;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.utils.Disposables;
import android.arch.core.util.Function;
import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListBuilder;
import de.seltarel.android.logging.Logger2;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * Holds current live data regarding the device folders to be shown.
 */
public class DeviceFoldersViewModel extends AndroidViewModel {
    static final String TAG = DeviceFoldersViewModel.class.getName();

    /** Interactor for fetching media information about folders. */
    final ImagePagingSource folderInteractor;
    final ImageSettingWriter settingsInteractor;

    /** folders to show. */
    LiveData<PagedList<MediaFileItem>> folders;
    /** Query source for changing data. */
    MutableLiveData<FolderQuery> queries = new MutableLiveData<>();
    /** Collects disposables to clean up. */
    private DisposableObserver<Boolean> disposables;

    /**
     * Constructor for the model.
     *
     * @param application
     *         Current application context.
     */
    public DeviceFoldersViewModel(final Application application) {
        super(application);
        folderInteractor = InteractorFactory.getImagePagingSource(application);
        settingsInteractor = InteractorFactory.getImageSettingWriter(application);

        // The first query asks for type "asset_collection" with no folder; apply later turns the
        // missing folder into an empty string.
        final DeviceFoldersViewModel.FolderQuery image = new FolderQuery();
        image.type = "asset_collection";
        // setValue stores the query at once rather than posting it, so this has to run on the main
        // thread, as LiveData requires.
        queries.setValue(image);
    }

    @Override
    protected final void onCleared() {
        // Released before super.onCleared so outstanding work ends together with the model.
        Disposables.dispose(disposables);
        super.onCleared();
    }

    /**
     * Represents information about types of filesettings for which media are listed.
     */
    static final class FolderQuery {
        String type;
        String folder;
    }

    /**
     * Maps one FolderQuery to its own LiveData of pages; each call builds a new data source
     * factory, so every query gets its own paged list.
     */
    static final class QueryToPagedFolders implements Function<DeviceFoldersViewModel.FolderQuery, LiveData<PagedList<MediaFileItem>>> {
        final DeviceFoldersViewModel model;

        QueryToPagedFolders(DeviceFoldersViewModel viewModel) {
            model = viewModel;
        }

        @Override
        public final LiveData<PagedList<MediaFileItem>> apply(DeviceFoldersViewModel.FolderQuery input) {
            // missing query values are passed on as empty strings
            String type = input.type == null ? "" : input.type;
            String folder = input.folder == null ? "" : input.folder;
            // Reaches the repository through the owning model's folder interactor, so the model's
            // constructor must have finished before apply is called.
            DataSource.Factory factory = model.folderInteractor.repository.queryByCollection(type, folder);
            // Pages hold 20 items each; the raw builder type leaves the item type unchecked at
            // compile time.
            return new LivePagedListBuilder(factory, 20).build();
        }
    }

    /**
     * onSubscribe drops the Disposable, so the write cannot be cancelled through this observer,
     * and success gives no signal.
     */
    static final class EnableIndexingObserver implements CompletableObserver {
        final DeviceFoldersViewModel model;
        final MediaFileItem item;

        EnableIndexingObserver(DeviceFoldersViewModel viewModel, MediaFileItem mediaItem) {
            model = viewModel;
            item = mediaItem;
        }

        @Override
        public final void onError(Throwable e) {
            // Building the message reads item.mediaFile.id, so both item and its mediaFile must be
            // non-null when an error arrives.
            Logger2.logError(DeviceFoldersViewModel.TAG, "error while setting to index of " + item.mediaFile.id, e);
        }

        @Override
        public final void onSubscribe(Disposable d) {
        }

        @Override
        public final void onComplete() {
        }
    }

    /**
     * Handles the disable path the same way: it keeps no Disposable and only logs failures.
     */
    static final class DisableIndexingObserver implements CompletableObserver {
        final DeviceFoldersViewModel model;
        final MediaFileItem item;

        DisableIndexingObserver(DeviceFoldersViewModel viewModel, MediaFileItem mediaItem) {
            model = viewModel;
            item = mediaItem;
        }

        @Override
        public final void onError(Throwable e) {
            Logger2.logError(DeviceFoldersViewModel.TAG, "error while setting to index of " + item.mediaFile.id, e);
        }

        @Override
        public final void onSubscribe(Disposable d) {
        }

        @Override
        public final void onComplete() {
        }
    }
}
