/*
 * Static helpers that read and write the app's default SharedPreferences, so every screen and
 * worker sees one shared store. Each call fetches that store again, reads a key with a fixed
 * fallback or writes it with apply(), which returns before the value reaches disk. Some keys come
 * from string resources and others are literal strings, so a renamed resource moves its setting to
 * a new key. The search threshold and search thread count getters also rewrite the stored value
 * when it differs from what they return.
 */
package de.seltarel.android.apps.argussearch.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.lvl_checker.Checker;

public class AppPrefs {
    public static final String TAG = AppPrefs.class.getName();

    /**
     * The same listener instance must be passed to unregisterPreferenceListener to remove it,
     * because registration is per instance.
     */
    public static void registerPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterPreferenceListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A key that was never written reads as false, so indexing has no charging requirement until
     * the user turns it on.
     */
    public static boolean isIndexingRequiresCharging(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_indexing_requires_charging_key), false);
    }

    public static boolean isIndexingRequiresDeviceIdle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_indexing_requires_device_idle_key), false);
    }

    /**
     * The fallback is true, so this stays true until clearFirstRun has written false under the
     * literal "first_run" key.
     */
    public static boolean isFirstRun(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("first_run", true);
    }

    /**
     * The write is skipped when the flag is already false, so repeated calls cost one read and no
     * edit.
     */
    public static void clearFirstRun(Context context) {
        if (isFirstRun(context)) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("first_run", false)
                    .apply();
        }
    }

    /**
     * This class can only switch this key on; nothing here writes false. IndexUtils reads it to
     * decide whether reindexing is allowed.
     */
    public static boolean isDevOptionsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dev_options_key", false);
    }

    public static void enableDevOptions(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_dev_options_key", true).apply();
    }

    public static boolean isSearchUseRegexMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_search_use_regex_mode_key), false);
    }

    public static boolean isSearchCaseSensitive(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_search_case_sensitive_key), false);
    }

    /**
     * Has the same effect as setIndexingEnabled(context, true).
     */
    public static void enableIndexing(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_indexing_key), true).apply();
    }

    public static boolean isIndexingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_indexing_key), false);
    }

    public static void setIndexingEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_indexing_key), enabled).apply();
    }

    /**
     * The preference holds a whole percentage from 0 to 100, and the method returns it as a
     * fraction. For example, a stored 35 gives 0.35. A stored 150 or -5 is first written back as
     * 10 and then gives 0.1.
     */
    public static double getSearchThreshold(Context context) {
        int threshold = PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.pref_search_threshold_key), 10);
        if (threshold > 100 || threshold < 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.pref_search_threshold_key), 10).apply();
            threshold = 10;
        }

        return threshold / 100d;
    }

    /**
     * Like the dev options flag, this literal key can only be set to true here, and it reads false
     * until then.
     */
    public static void enableLvlCheck(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("check_lvl", true).apply();
    }

    public static boolean isLvlCheckEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("check_lvl", false);
    }

    public static boolean isSearchUseKeywordSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_search_use_keyword_search_key), false);
    }

    public static void setSearchCaseSensitive(Context context, boolean caseSensitive) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context.getString(R.string.pref_search_case_sensitive_key), caseSensitive)
                .apply();
    }

    public static void setSearchUseRegexMode(Context context, boolean useRegexMode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context.getString(R.string.pref_search_use_regex_mode_key), useRegexMode)
                .apply();
    }

    public static void setSearchUseKeywordSearch(Context context, boolean useKeywordSearch) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(context.getString(R.string.pref_search_use_keyword_search_key), useKeywordSearch)
                .apply();
    }

    public static void setSelectiveSearch(Context context, boolean selectiveSearch) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("pref_selective_search", selectiveSearch)
                .apply();
    }

    public static boolean isSelectiveSearch(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_selective_search", false);
    }

    /**
     * The fallback is 1 when nothing is stored. Callers decide what each number means.
     */
    public static int getResultsLayoutType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_results_layout_type", 1);
    }

    public static void setResultsLayoutType(Context context, int resultsLayoutType) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("pref_results_layout_type", resultsLayoutType)
                .apply();
    }

    /**
     * The parameter name is shared with setResultsLayoutType, but the value goes to the device
     * folder key.
     */
    public static void setDeviceFolderLayoutType(Context context, int resultsLayoutType) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("pref_device_folder_layout_type", resultsLayoutType)
                .apply();
    }

    public static int getDeviceFolderLayoutType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_device_folder_layout_type", 1);
    }

    public static boolean isIndexingRequiresBatteryNotLow(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_indexing_requires_battery_not_low_key), false);
    }

    /**
     * The stored number is only read to decide whether to overwrite it, so the return value is
     * always worked out from the core count. With 8 cores, max(2, 8/2-1) = 3. With 4 cores it is
     * max(2, 1) = 2. With 2 cores it is max(2, 0) = 2, and with 1 core it is max(1, -1) = 1.
     */
    public static int getSearchThreadNumber(Context context) {
        int num = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_search_thread_number", 1);
        int max = Runtime.getRuntime().availableProcessors();
        // A single-core device gets 1 thread, and any other device gets at least 2.
        int recommended = Math.max(max > 1 ? 2 : 1, max / 2 - 1);
        if (num != recommended) {
            setSearchThreadNumber(context, recommended);
        }

        return recommended;
    }

    /**
     * Any value stored here is replaced on the next getSearchThreadNumber call unless it equals
     * the recommended count.
     */
    public static void setSearchThreadNumber(Context context, int num) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("pref_search_thread_number", num)
                .apply();
    }

    public static boolean isLicenseVerified(Context context) {
        // Answers from what the licensing library kept of the server's last answer, through the
        // same policy that Checker.check builds; no preference of the app's own can pass it.
        return Checker.policy(context).allowAccess();
    }

    public static void applyLaunchDefaults(Context context) {
        // Values the user already has are kept, only missing keys get their defaults. The three
        // files share one has-set flag, which the first call sets, so the other two read again.
        PreferenceManager.setDefaultValues(context, R.xml.pref_general, false);
        PreferenceManager.setDefaultValues(context, R.xml.pref_indexing, true);
        PreferenceManager.setDefaultValues(context, R.xml.pref_search, true);
    }

    /**
     * Written under the literal "setup_finished" key, which isConfigured reads with a fallback of
     * false.
     */
    public static void setSetupFinished(Context context, boolean finished) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("setup_finished", finished).apply();
    }

    public static boolean isConfigured(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("setup_finished", false);
    }
}
