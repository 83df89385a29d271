/*
 * Checks that with the storage permission already granted, setup opens on the folder selection
 * page and its done button finishes setup. The test verifies that done starts the main screen as a
 * fresh task, that the first-run flag is cleared, and that the app is marked configured.
 */
package de.seltarel.android.apps.argussearch.ui.onboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.argus.ArgusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /** With the storage permission granted, setup shows the folder selection and its done button opens the main screen. */
    @Test
    public void setupWalksToTheMainScreen() {
        // Granted before the activity is built, and with it the pager starts on page 1 rather than
        // page 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = setup.findViewById(R.id.view_pager);
        final View done = setup.findViewById(R.id.done_button);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, done.getVisibility());
        // Still a first run before done is pressed.
        assertTrue(AppPrefs.isFirstRun(setup));

        done.performClick();
        // Advances the looper clock by 2 s so delayed work queued by the click runs before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final Intent main = shadowOf(setup).getNextStartedActivity();
        assertEquals(ArgusActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly new task and clear task, which start the main screen in a
        // fresh task with the setup screen removed.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // Pressing done clears the first-run flag and marks the app as configured.
        assertFalse(AppPrefs.isFirstRun(setup));
        assertTrue(AppPrefs.isConfigured(setup));
    }
}
