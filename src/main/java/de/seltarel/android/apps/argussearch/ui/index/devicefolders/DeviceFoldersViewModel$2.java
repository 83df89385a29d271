package de.seltarel.android.apps.argussearch.ui.index.devicefolders;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.logging.Logger2;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

/**
 * Observes a write for one item. Only an error has an effect, and it is logged with the item's
 * media file id.
 */
final class DeviceFoldersViewModel$2 implements CompletableObserver {
    final DeviceFoldersViewModel model;
    final MediaFileItem item;

    DeviceFoldersViewModel$2(DeviceFoldersViewModel viewModel, MediaFileItem mediaItem) {
        model = viewModel;
        item = mediaItem;
    }

    @Override
    public final void onError(Throwable e) {
        // Requires item and item.mediaFile to be non-null, otherwise building the log message
        // throws.
        Logger2.logError(DeviceFoldersViewModel.TAG, "error while setting to index of " + item.mediaFile.id, e);
    }

    /**
     * The subscription is not kept, so it cannot be cancelled through this observer.
     */
    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onComplete() {
    }
}
