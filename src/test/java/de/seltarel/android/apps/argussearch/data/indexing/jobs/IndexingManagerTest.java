/*
 * These tests run against a fresh Robolectric application whose start, once the plans have set the
 * "default" limit to 250, schedules or cancels the index job according to the indexing preference.
 * The start is asynchronous, so each test waits for it through await, which keeps draining the
 * main looper. The tests then change preferences, call IndexingManager.start and write the media
 * database directly. The first test follows the job through the indexing preference. The second
 * fills the index up to its limit and checks the notification and its action. The singletons are
 * cleared after each test, so each test builds its own database and repositories.
 */
package de.seltarel.android.apps.argussearch.data.indexing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.argusmedia.scanner.MediaStoreSync;
import de.seltarel.android.apps.argussearch.billing.PurchaseRepository;
import de.seltarel.android.apps.argussearch.data.indexing.service.IndexJobServiceTest;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexJobService1;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexJobService2;
import de.seltarel.android.apps.argussearch.domain.interactor.images.SearchLimitStore;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.onboard.SplashActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the application start sets going: the index job's scheduling and the limit notification. */
@RunWith(RobolectricTestRunner.class)
public class IndexingManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadowed scheduler keeps the pending jobs, so getPendingJob shows what the application
     * has scheduled or cancelled.
     */
    private final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    private static final int JOB_ID = IndexJobService1.class.getName().hashCode();

    /**
     * Polls the condition every 50 ms for at most 10 seconds and returns false on timeout, so
     * assertTrue(await(...)) fails instead of hanging.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // The main looper is idled before each check so that posted callbacks, such as
            // preference listeners and observers, have run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The next test's application start builds its own databases and billing. */
    @After
    public void dropSingletons() throws Exception {
        // field.set(null, null) clears a static field. getDeclaredField throws if one of these
        // classes has no field named "instance", and that fails the teardown.
        for (Class<?> owner : new Class<?>[]{ArgusMediaDatabase.class, MediaRepositoryImpl.class, PurchaseRepository.class}) {
            Field field = owner.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void startSchedulesTheIndexJobWhenIndexingIsEnabledAndCancelsItWhenNot() throws Exception {
        // indexing is off by default: the start (once the plans have set the limit) schedules nothing
        assertTrue(await(() -> ArgusMediaDatabase.getInstance(context).getPlaylistDao().getProcessingCount("default") == 250));
        // A late scheduling after the limit appears would slip past an immediate null check, so
        // the test waits and drains the looper before asserting that nothing is pending.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(scheduler.getPendingJob(JOB_ID));
        // an indexing condition switched on while indexing stays off schedules nothing either
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_indexing_requires_charging_key), true).commit();
        // The preference change reaches its listeners through the main looper, so the looper is
        // drained before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(scheduler.getPendingJob(JOB_ID));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_indexing_requires_charging_key), false).commit();

        // enabled: a start schedules IndexJobService1 (persisted, to run at once)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_indexing_key), true).commit();
        // cancelAll clears anything left over, so the await below can only be satisfied by this
        // start call.
        scheduler.cancelAll();
        IndexingManager.start(context);
        assertTrue(await(() -> scheduler.getPendingJob(JOB_ID) != null));
        JobInfo job = scheduler.getPendingJob(JOB_ID);
        assertEquals(IndexJobService1.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());
        // one index job only: IndexJobService2..4 stay unscheduled
        assertNull(scheduler.getPendingJob(IndexJobService2.class.getName().hashCode()));

        // switched off in the settings: the job is cancelled
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pref_indexing_key), false).commit();
        // No start call precedes this wait: the preference change alone has to remove the pending
        // job.
        assertTrue(await(() -> scheduler.getPendingJob(JOB_ID) == null));
    }

    @Test
    public void limitNotificationShowsWhenTheIndexIsFull() throws Exception {
        ArgusMediaDatabase db = ArgusMediaDatabase.getInstance(context);
        MediaRepositoryImpl repository = MediaRepositoryImpl.getInstance(context);
        // the unpaid plans set the base limit 250 at the start
        assertTrue(await(() -> db.getPlaylistDao().getProcessingCount("default") == 250));
        // the start's observers outlive garbage collections
        for (int i = 0; i < 10; i++) {
            // Each round idles the looper, sleeps and requests a collection. If the start's
            // observers were only weakly held, they would be collected here and the notification
            // below would never appear.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            System.gc();
        }

        // two photos selected, one of them indexed; the limit drops to 1
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device store gets folder 10 holding photos 11 and 12, and scan copies them into the
        // app database.
        IndexJobServiceTest.photos();
        new MediaStoreSync().scan(context, db);
        String image = db.getCacheDao().loadMedia("content://media/external/file/11").id;
        // Flag 1 goes on the first ancestor of image 11. Both photos sit in folder 10, which is
        // what the comment above calls two photos selected.
        repository.updateCollectionFlag(db.getHistoryDao().findAncestors(image).get(0), 1);
        // Status 2 is the indexed status that IndexJobServiceTest checks after a real run, so one
        // of the two photos now counts as indexed.
        db.getFavoriteDao().setStatus(image, "default", 2);
        // With one indexed photo and a limit of 1, the index is full (1 of 1), which should make
        // the application post notification 2.
        new SearchLimitStore(repository).setLimit(1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting is asynchronous, so the test waits for notification id 2 rather than reading it
        // at once.
        assertTrue(await(() -> shadowOf(manager).getNotification(2) != null));
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals(context.getString(R.string.notification_content_title_index_limit_reached),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.notification_action_change_plan), notification.actions[0].title.toString());

        // its "change plan" action opens the app through its launcher and closes the notification
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(manager).getNotification(2));
    }
}
