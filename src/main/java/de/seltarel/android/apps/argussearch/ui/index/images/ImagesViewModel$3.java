package de.seltarel.android.apps.argussearch.ui.index.images;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import de.seltarel.android.logging.Logger2;

/**
 * ImagesFragment uses this observer for enabling indexing. Only a failure has an effect: it is
 * logged together with the file path. Completion and subscription are ignored.
 */
final class ImagesViewModel$3 implements CompletableObserver {

    final ImagesViewModel model;
    final String path;
    ImagesViewModel$3(ImagesViewModel model, String path) {

        this.model = model;
        this.path = path;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        Logger2.logError(ImagesViewModel.TAG, "error while setting to index of "+path, e);
    }
}
