/*
 * Starts the app after filling the preferences with every setting the app writes, plus a licence
 * flag written by hand. The launch must still end in the not-licensed dialog, and clicking its
 * positive button must finish the launcher activity. The printed lines report the Application
 * class, the launcher activity and the dialog text.
 */
package de.seltarel.android.apps.argussearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.utils.version.VersionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program as a device does: the Application named in the manifest, then the Activity the package
 * manager names for the launch intent; prints what the screen shows. README: "Start the program".
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startEndsInTheLicenceDialogWhoseButtonFinishesWhateverIsStored() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A stored preference must not pass the licence check: every key the app writes, and one it never writes.
        AppPrefs.applyLaunchDefaults(app);
        VersionChecker.updateLatestVersion(app);
        AppPrefs.clearFirstRun(app);
        AppPrefs.enableDevOptions(app);
        AppPrefs.enableIndexing(app);
        AppPrefs.enableLvlCheck(app);
        AppPrefs.setSelectiveSearch(app, true);
        AppPrefs.setSearchCaseSensitive(app, true);
        AppPrefs.setSearchUseRegexMode(app, true);
        AppPrefs.setSearchUseKeywordSearch(app, true);
        AppPrefs.setResultsLayoutType(app, 1);
        AppPrefs.setDeviceFolderLayoutType(app, 1);
        AppPrefs.setSearchThreadNumber(app, 2);
        AppPrefs.setSetupFinished(app, true);
        AppPrefs.getPreferences(app).edit().putBoolean("license_verified", true).commit();
        // The launcher class is read from the package manager's launch intent rather than named
        // here, so the test follows whatever the manifest declares.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Class<? extends Activity> cls =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs the posted work, so the dialog exists before it is looked up.
        final Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The title comes from the appcompat alertTitle view because the dialog is a support
        // AlertDialog; the message uses the platform message id.
        final String title = ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
        final String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        final TextView button = (TextView) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher:    " + cls.getName());
        System.out.println("dialog:      " + title + " | " + message + " | [" + button.getText() + "]");

        assertEquals(MainApp.class, app.getClass());
        assertEquals(app.getString(R.string.lvl_not_licensed_title), title);
        assertEquals(app.getString(R.string.lvl_not_licensed_message), message);
        button.performClick();
        // The looper is idled again so that work queued by the click runs before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        System.out.println("after OK:    finishing=" + activity.isFinishing());
    }
}
