package de.seltarel.android.apps.argussearch.ui.index.devicefolder;

import io.reactivex.observers.DisposableObserver;
import de.seltarel.android.logging.Logger2;

/**
 * Subscriber for deleting a folder's index data of type "default". Emitted values are ignored, and
 * errors are only logged.
 */
final class DeviceFolderViewModel$5 extends DisposableObserver {

    final DeviceFolderViewModel model;
    final String folderId;


    DeviceFolderViewModel$5(final DeviceFolderViewModel model, final String folderId) {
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
