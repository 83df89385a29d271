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

/**
 * Holds current live data regarding the device folders to be shown.
 */
public class DeviceFoldersViewModel extends AndroidViewModel {
    /**
     * Package visible so the observer classes in this package log under the same tag.
     */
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

        // The initial query is an asset_collection with no folder. The folder stays null until the
        // query function turns it into an empty string.
        final DeviceFoldersViewModel.FolderQuery image = new FolderQuery();
        image.type = "asset_collection";
        queries.setValue(image);
    }

    @Override
    protected final void onCleared() {
        // Ends the collected subscriptions when the model is cleared, so no callback reaches a
        // discarded model.
        Disposables.dispose(disposables);
        super.onCleared();
    }

    /**
     * Represents information about types of filesettings for which media are listed.
     */
    static final class FolderQuery {
        /**
         * Both fields may be null, and the query function maps null to an empty string.
         */
        String type;
        String folder;
    }
}
