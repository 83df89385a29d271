/*
 * Two Robolectric tests of SettingsActivity. The first enables indexing, checks that one indexing
 * job is pending and opens the indexing tab. It then clicks that tab's switch and expects the
 * preference off and the job gone. The second stores one search suggestion, opens the search tab,
 * clicks delete history and confirms the dialog. It then expects the suggestion table to be empty.
 * Helpers count pending indexing jobs, look up a tab fragment inside SettingsTabsFragment and
 * count suggestion rows.
 */
package de.seltarel.android.apps.argussearch.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;

import de.seltarel.android.apps.argussearch.data.AppExecutors;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.data.SuggestionDataStore;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.suggestion.SuggestionDatabase;
import de.seltarel.android.misc_android.util.ManifestProvidersShadow;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManifestProvidersShadow.class)
public class SettingsScreenTest {

    /**
     * Counts only pending jobs whose service class name ends in ".IndexJobService1"; other jobs
     * are ignored, so a result of 1 means exactly one such job.
     */
    private static int indexingJobs(JobScheduler scheduler) {
        int count = 0;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().endsWith(".IndexJobService1")) {
                count++;
            }
        }
        return count;
    }

    /** Turning the indexing switch of the settings' indexing tab off cancels the scheduled indexing job. */
    @Test
    public void turningIndexingOffCancelsTheJob() {
        final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Idling afterwards lets any scheduling that was posted in reaction to this change run
        // before the job count is read.
        AppPrefs.setIndexingEnabled(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, indexingJobs(scheduler));

        final ViewPager pager = activity.findViewById(R.id.view_pager);
        // Page 2 is the indexing tab in this pager, and page 1 is the search tab. Selecting a page
        // creates its fragment, and the idle lets it attach so tab() can find it.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        final IndexingSettingsFragment indexing = tab(activity, IndexingSettingsFragment.class);
        final SwitchPreference indexingSwitch =
                (SwitchPreference) indexing.findPreference(activity.getString(R.string.pref_indexing_key));
        assertEquals(true, indexingSwitch.isChecked());

        // Clicking toggles the switch from checked to unchecked and fires its change handling,
        // which the idle then lets finish.
        indexingSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppPrefs.isIndexingEnabled(activity));
        assertEquals(0, indexingJobs(scheduler));
    }

    /**
     * Looks only at fragments already attached to SettingsTabsFragment's child manager, so the
     * pager must first be moved to the wanted page. If no fragment of the type is attached, it
     * fails with an AssertionError naming the class.
     */
    private static <T extends Fragment> T tab(SettingsActivity activity, Class<T> type) {
        final Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag(SettingsTabsFragment.TAG);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static int suggestions(SuggestionDatabase database) {
        // Counts every row of SuggestionEntity; try-with-resources closes the cursor even if
        // getCount throws.
        try (android.database.Cursor cursor = database.query("SELECT * FROM SuggestionEntity", null)) {
            return cursor.getCount();
        }
    }

    /** The search tab's "delete search history" empties the stored search suggestions once confirmed. */
    @Test
    public void deleteHistoryClearsTheSuggestions() throws Exception {
        // Both the IO and the main-thread Rx schedulers become trampoline, which runs Rx work
        // synchronously on the calling thread, so the delete is done before the final count.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            final SuggestionDatabase database = SuggestionDatabase.getInstance(activity);
            new SuggestionDataStore(database).insert("invoice");
            // Queues a marker task on the disk IO executor and waits up to 10 seconds for it. The
            // await result is ignored, so a timeout only shows up as the row-count assertion
            // failing.
            final CountDownLatch written = new CountDownLatch(1);
            AppExecutors.getInstance().diskIO().execute(written::countDown);
            written.await(10, TimeUnit.SECONDS);
            assertEquals(1, suggestions(database));

            ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            tab(activity, SearchSettingsFragment.class)
                    .findPreference(activity.getString(R.string.pref_search_delete_search_history_key)).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the click handling posted by the dialog's positive button before the table is
            // counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, suggestions(database));
        } finally {
            // Resetting in finally restores the default schedulers for later tests, even when an
            // assertion above fails.
            RxJavaPlugins.reset();
            RxAndroidPlugins.reset();
        }
    }
}
