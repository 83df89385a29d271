/*
 * Compares the installed app's version code with the one last stored in default shared
 * preferences. It stores the newer code and reports true when the app is newer, as after a first
 * install or an update.
 */
package de.seltarel.android.apps.argussearch.utils.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.preference.PreferenceManager;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.logging.Logger2;

public class VersionChecker {
    // Stores the current version code and reports whether it is newer than the stored one
    public static boolean updateLatestVersion(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure versionCode stays 0, which still exceeds the default of -1 on a fresh
            // install.
            Logger2.logError(VersionChecker.class.getName(), "could not getObs current version of app", e);
        }

        int spVersionCode = sp.getInt(context.getString(R.string.latest_version), -1);

        // Example: stored 41 and installed 42 stores 42 and returns true. An equal or lower code
        // changes nothing.
        if (versionCode > spVersionCode) {
            sp.edit().putInt(context.getString(R.string.latest_version), versionCode).apply();
            return true;
        }
        return false;
    }
}
