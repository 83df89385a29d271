/*
 * Wraps a lookup of the latest image URI for a media item in a Flowable that emits one UriResult.
 * The result has code 0 with the URI, or code -1 with a null item when
 * ImageUtils.getLatestImageUri returns null.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.files;

import android.content.Context;
import android.net.Uri;

import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.apps.argussearch.domain.interactor.files.uri.UriResult;
import de.seltarel.android.apps.argussearch.utils.toUtils.ImageUtils;

import io.reactivex.Flowable;

import java.util.concurrent.Callable;

public final class UriLoader {

    public final Flowable<UriResult> loadUri(final Context context, final MediaFileItem item) {
        // fromCallable defers the lookup until subscription. Wrapping a null URI in a result keeps
        // the callable from returning null, which RxJava 2 turns into an error.
        return Flowable.fromCallable(new Callable<UriResult>() {
            @Override
            public UriResult call() {
                final Uri uri = ImageUtils.getLatestImageUri(context, Uri.parse(item.mediaFile.uri));

                if (uri == null) {
                    return new UriResult(-1, null);
                }
                else {
                    return new UriResult(0, uri);
                }
            }
        });
    }



}
