/*
 * Receives the result of the background save started by ImgDetailViewModel.saveAndShare and moves
 * its saveResponse from PREPARE to FINISHED with the saved file's uri, or to ERROR when the save
 * fails.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.detailview;

import io.reactivex.observers.DisposableObserver;
import android.net.Uri;

import de.seltarel.android.logging.Logger2;

final class ShareObserver extends DisposableObserver<Uri> {

    final ImgDetailViewModel viewModel;

    ShareObserver(ImgDetailViewModel viewModel) {
        super();
        this.viewModel = viewModel;
    }

    @Override
    public final void onNext(Uri myStuff) {
        Uri uri = myStuff;

        // fromCallable emits at most one value, so FINISHED is posted once per save.
        viewModel.saveResponse.postValue(new ImgDetailViewModel.SaveResponse(ImgDetailViewModel.SaveResponse.Status.FINISHED, uri));
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(Throwable e) {
        Logger2.logError(ImgDetailViewModel.TAG, "shareBitmap2 -> onError", e);
        // The uri is null with ERROR, so observers must check the status before using it.
        viewModel.saveResponse.postValue(new ImgDetailViewModel.SaveResponse(ImgDetailViewModel.SaveResponse.Status.ERROR, null));
    }
}
