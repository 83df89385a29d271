/*
 * Developer options are tested by clicking each button of the activity in turn and checking its
 * effect. Each step checks that the files, cache and shared-preference files the other buttons own
 * are still there. The io scheduler is made synchronous, so each click's work has finished when
 * performClick returns. Snackbar messages are found by searching the view tree for their text. A
 * fake running test thread is set to check that the test button refuses a second run. Moving the
 * seek bar is then checked against the stored limit row. tearDown clears both the static thread
 * and the Rx hooks so they cannot affect later tests.
 */
package de.seltarel.android.apps.argussearch.ui.devoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.devoptions.threadtest.ThreadTestRunner;
import de.seltarel.android.apps.argussearch.ui.navigation.IntentFactory;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevOptionsActivityTest {

    @After
    public void tearDown() {
        ThreadTestRunner.testThread = null;
        // Removes the trampoline io handler, so later tests use the normal io scheduler again.
        RxJavaPlugins.reset();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string
     * exactly; returns false if none is found.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * createNewFile returns false if the file already exists, so the assertion fails on leftovers
     * from an earlier run instead of testing a stale file.
     */
    private static File touch(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    /** Each button of the developer options does its own job and no other; the limit seek bar sets the limit. */
    @Test
    public void eachButtonRunsItsOwnAction() throws Exception {
        AppPrefs.setSetupFinished(RuntimeEnvironment.getApplication(), true);
        // The trampoline runs io work at once on the calling thread, so each button's deletion has
        // happened before the next line.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        final DevOptionsActivity activity = Robolectric.buildActivity(DevOptionsActivity.class).setup().get();
        IntentFactory.startDevOptionsActivity(activity);
        assertEquals(DevOptionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        final File file = touch(activity.getFilesDir(), "f.txt");
        final File cached = touch(activity.getCacheDir(), "c.txt");
        // shared_prefs sits in the app data folder, which is the parent of the files folder.
        final File prefs = touch(new File(activity.getFilesDir().getParent(), "shared_prefs"), "p.xml");

        activity.findViewById(R.id.button_clear_internal_cache).performClick();
        assertFalse(cached.exists());
        // Clearing the cache must leave the files folder and the shared_prefs folder untouched.
        assertTrue(file.exists() && prefs.exists());

        activity.findViewById(R.id.button_clear_internal_shared_preferences).performClick();
        assertFalse(prefs.exists());
        assertTrue(file.exists());

        activity.findViewById(R.id.button_clear_internal_files).performClick();
        assertFalse(file.exists());

        activity.findViewById(R.id.button_show_file_storage).performClick();
        // The storage button opens the document picker for a result.
        final Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());

        final View root = activity.findViewById(R.id.coordinator_layout);
        activity.findViewById(R.id.button_clear_index_data).performClick();
        // The snackbar is added through the main looper, so the looper is idled before the view
        // tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(root, "not implemented yet"));

        // a test already running: the test button refuses to start a second one
        ThreadTestRunner.testThread = new Thread();
        activity.findViewById(R.id.button_start_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(root, "test already running"));
        // The refusal must leave the existing thread in place rather than clear or replace it.
        assertNotNull(ThreadTestRunner.testThread);

        // the index limit seek bar stores the limit
        ((SeekBar) activity.findViewById(R.id.index_limit_seek_bar)).setProgress(700);
        try (Cursor limit = MediaRepositoryImpl.getInstance(activity).database.query(
                "SELECT process_limit_limit FROM ProcessLimitEntity WHERE process_limit_process_type = 'default'", null)) {
            assertTrue(limit.moveToFirst());
            assertEquals(700, limit.getInt(0));
        }
    }
}
