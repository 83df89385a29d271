// Stand-in for com.google.firebase.crash.FirebaseCrash of Firebase Crash Reporting (not served on the registry):
// a reported crash is written to the log (while collection is enabled) and sent nowhere.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    private static volatile boolean crashCollectionEnabled = true;

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        if (crashCollectionEnabled && throwable != null) {
            Log.e(TAG, "reported crash", throwable);
        }
    }

    public static void setCrashCollectionEnabled(boolean enabled) {
        crashCollectionEnabled = enabled;
    }
}
