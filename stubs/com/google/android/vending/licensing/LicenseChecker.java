// Stand-in for com.google.android.vending.licensing.LicenseChecker of the Play licensing library (LVL, not served on the
// registry). Its licence server always refuses: every check ends in dontAllow(NOT_LICENSED). No key is made and
// nothing passes the check.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the licence server and tells the callback on the main thread. The server of this stand-in answers every
 * request NOT_LICENSED, so the callback always gets dontAllow(NOT_LICENSED).
 */
public class LicenseChecker {
    /** The server's response code for an app the user holds no licence for. */
    private static final int NOT_LICENSED = 0x1;

    private final Policy policy;
    private final String encodedPublicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
        this.encodedPublicKey = encodedPublicKey;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final int response = NOT_LICENSED;
                policy.processServerResponse(response);
                if (policy.allowAccess()) {
                    callback.allow();
                } else {
                    callback.dontAllow(response);
                }
            }
        });
    }
}
