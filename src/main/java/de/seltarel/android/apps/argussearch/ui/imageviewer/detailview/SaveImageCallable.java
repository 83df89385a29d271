/*
 * Wraps one call to ImageSharer.saveBitmapAndGetUri so that Observable.fromCallable in
 * ImgDetailViewModel.saveAndShare runs the save on the io scheduler; the Object it returns is the
 * Uri that ShareObserver receives.
 */
package de.seltarel.android.apps.argussearch.ui.imageviewer.detailview;

import android.content.Context;
import android.graphics.Bitmap;

import de.seltarel.android.misc_android.util.ImageSharer;

import java.util.concurrent.Callable;

final class SaveImageCallable implements Callable {

    final ImgDetailViewModel viewModel;

    final Context context;
    final Bitmap bitmap;
    /**
     * These three fields receive, by position, the authority, folder and file prefix passed to
     * saveAndShare.
     */
    final String fileName;
    final String folder;
    final String mimeType;

    SaveImageCallable(ImgDetailViewModel viewModel, Context context, Bitmap bitmap, String fileName, String folder, String mimeType) {
        this.viewModel = viewModel;
        this.context = context;
        this.bitmap = bitmap;
        this.fileName = fileName;
        this.folder = folder;
        this.mimeType = mimeType;
    }

    @Override
    public final Object call() {
        return ImageSharer.saveBitmapAndGetUri(context, bitmap, fileName, folder, mimeType);
    }
}
