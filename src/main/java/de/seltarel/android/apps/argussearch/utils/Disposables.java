/*
 * Disposes an RxJava Disposable when it is non-null and still live, otherwise doing nothing.
 */
package de.seltarel.android.apps.argussearch.utils;

import io.reactivex.disposables.Disposable;

public final class Disposables {

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
