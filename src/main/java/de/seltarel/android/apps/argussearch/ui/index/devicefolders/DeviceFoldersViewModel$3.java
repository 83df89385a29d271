package de.seltarel.android.apps.argussearch.ui.index.devicefolders;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.logging.Logger2;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * Observes a write for one item. Success is silent, and a failure is only logged.
 */
final class DeviceFoldersViewModel$3 implements CompletableObserver {
    final DeviceFoldersViewModel model;
    final MediaFileItem item;

    DeviceFoldersViewModel$3(DeviceFoldersViewModel viewModel, MediaFileItem mediaItem) {
        model = viewModel;
        item = mediaItem;
    }

    @Override
    public final void onError(Throwable e) {
        // The message needs item.mediaFile to be non-null, or the error handler itself throws.
        Logger2.logError(DeviceFoldersViewModel.TAG, "error while setting to index of " + item.mediaFile.id, e);
    }

    /**
     * The Disposable is dropped, so this observer cannot cancel the write.
     */
    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onComplete() {
    }
}
