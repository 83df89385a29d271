/*
 * Builds the IndexOptions handed to the index engine. Running indexing is always allowed.
 * Reindexing follows the dev options preference, read again on each call. A full license is
 * reported when the app is not in free mode or when the build flag, captured once when the options
 * are built, marks a debug build.
 */
package de.seltarel.android.apps.argussearch.index;

import android.content.Context;

import de.seltarel.android.apps.argussearch.MainApp;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.ted_mobileindex.IndexOptions;

public final class IndexUtils {

    public static IndexOptions getDefaultIndexOptions(Context context) {
        boolean isDebug = MainApp.isDebugBuild;
        return new IndexOptions() {
            @Override
            public boolean isIndexRunningAllowed() {
                return true;
            }

            @Override
            public boolean isReindexAllowed() {
                return AppPrefs.isDevOptionsEnabled(context);
            }

            @Override
            public boolean hasFullLicense() {
                return !MainApp.isFreeMode() || isDebug;
            }
        };
    }
}
