package de.seltarel.android.apps.argussearch.ui.settings;

import android.content.Context;

import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;

/**
 * Settings navigation used by the home list.
 */
public final class SettingsUtil {

    private SettingsUtil() {
    }

    /**
     * Opens the plan settings, where the index limit is raised ("upgrade" on the limit card).
     */
    public static void open(final Context context) {
        IntentFactory.startPlanActivity(context);
    }
}
