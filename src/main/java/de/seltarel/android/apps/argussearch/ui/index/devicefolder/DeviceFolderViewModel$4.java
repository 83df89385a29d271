package de.seltarel.android.apps.argussearch.ui.index.devicefolder;

import de.seltarel.android.logging.Logger2;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * Result observer for switching an item's indexing on. Completion is ignored and a failure is only
 * logged, with no feedback to the user.
 */
final class DeviceFolderViewModel$4 implements CompletableObserver {

    final DeviceFolderViewModel model;
    final String folderId;


    DeviceFolderViewModel$4(final DeviceFolderViewModel model, final String folderId) {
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
