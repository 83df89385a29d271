/*
 * Pairs an integer status code with a Uri, as emitted by UriLoader.loadUri.
 */
package de.seltarel.android.apps.argussearch.domain.interactor.files.uri;

import android.net.Uri;

import de.seltarel.android.apps.argussearch.domain.interactor.Response;

public final class UriResult extends Response<Uri> {


    public UriResult(final int code, final Uri item) {
        super(code, item);
    }


}
