/*
 * Keeps background indexing set up for the life of the process and reacts to anything that changes
 * it. start builds one instance whose constructor registers a preference listener, an Rx
 * subscription on the repository size and forever-observers on plan and index-status live data.
 * These in turn call rescheduleJobs, write the search limit, or post or cancel a quota
 * notification. rescheduleJobs reads the indexing preferences and either schedules job services
 * through JobScheduling or cancels all of them. The constructor also schedules the media store
 * change job and requests an initial update of both media sources. cleanUpAndReschedule enqueues
 * CleanUpService and then reschedules.
 */
package de.seltarel.android.apps.argussearch.data.indexing.jobs;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import de.seltarel.android.logging.Logger2;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.factory.InteractorFactory;
import de.seltarel.android.apps.argussearch.billing.ProductIds;
import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.apps.argussearch.data.indexing.cleanup.CleanUpService;
import de.seltarel.android.apps.argussearch.data.indexing.service.BaseIndexService;
import de.seltarel.android.apps.argussearch.data.sync.argusmedia.ArgusMediaChangeReceiver;
import de.seltarel.android.apps.argussearch.data.sync.mediastore.MediaStoreChangeJobService;
import de.seltarel.android.apps.argussearch.data.sync.mediastore.MediaStoreChangeReceiver;
import de.seltarel.android.apps.argussearch.domain.QuotaChecks;
import de.seltarel.android.apps.argussearch.domain.interactor.images.SearchLimitStore;
import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;
import de.seltarel.android.apps.argussearch.domain.interactor.media.ImageSource;
import de.seltarel.android.apps.argussearch.domain.interactor.repositories.model.Plan;
import de.seltarel.android.apps.argussearch.notification.NotificationActionReceiver;
import de.seltarel.android.apps.argussearch.notification.NotificationConstants;
import de.seltarel.android.apps.argussearch.notification.NotificationHelper;
import de.seltarel.android.apps.argussearch.production.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class IndexingManager
{
    private static final String TAG = IndexingManager.class.getName();
    /**
     * Number of job service classes that rescheduleJobs schedules, taken from the front of
     * JobScheduling's list; 0 or less means all of them. Both the initializer and the constructor
     * set 1, so only the first class is scheduled, and a value above the list size would make
     * get(i) throw.
     */
    private static int jobCount = 1;

    private static void rescheduleJobs(@NonNull final Context context) {

        boolean result = true;

        // configure indexing jobs
        if (AppPrefs.isIndexingEnabled(context)) {

            // configure device state conditions
            final boolean isChargingRequired = AppPrefs.isIndexingRequiresCharging(context);
            final boolean isDeviceIdle = AppPrefs.isIndexingRequiresDeviceIdle(context);
            final boolean isBatteryNotLow = AppPrefs.isIndexingRequiresBatteryNotLow(context);

            List<Class<? extends JobService>> jobServices = JobScheduling.getJobServiceClasses();
            // Example: jobCount 1 schedules only the first class, jobCount 0 schedules all four.
            int jobs = jobCount > 0 ? jobCount : jobServices.size();

            for (int i = 0; i < jobs; i++) {
                Class<? extends JobService> sJobService = jobServices.get(i);
                // The id comes from the class name, so it is the same on every call: scheduling
                // again replaces that class's existing job instead of adding one, and the cancel
                // branch reaches the same job.
                int jobId = sJobService.getName().hashCode();

                // Once one scheduleJob call returns false, the && short-circuits and the remaining
                // classes are not scheduled in this pass.
                result = result && JobScheduling.scheduleJob(context, jobId, sJobService,
                                                        isChargingRequired, isDeviceIdle, isBatteryNotLow);
            }

        } else {
            // cancel active jobs
            for (Class<? extends JobService> sJobService : JobScheduling.getJobServiceClasses()) {
                // Every class in the list is cancelled, whatever jobCount is, so every id this
                // class could have scheduled is removed; a missing scheduler service only skips
                // the cancel.
                int jobId = sJobService.getName().hashCode();
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (scheduler != null) {
                    scheduler.cancel(jobId);
                }
            }
        }
    }

    /**
     * Each call builds a new manager, whose constructor registers its listener, subscription,
     * observers and receiver again; the earlier instance is only dropped from the static field.
     */
    public static void start(@NonNull final Context context) {
        instance = new IndexingManager(context);
    }

    /**
     * Keeps the manager, and with it the live data it observes, for the life of the process: Room
     * holds the observers of its live data only weakly.
     */
    private static IndexingManager instance;
    /**
     * Held here so the live data objects stay reachable for as long as the instance does.
     */
    private LiveData<List<Plan>> plans;
    private LiveData<IndexStatus2> indexStatus;

    private Context context;
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

            // Only the enable flag and the three device-condition keys trigger a reschedule; the
            // listener fires after the value is stored, so rescheduleJobs reads the new settings.
            if (key.equals(context.getString(R.string.pref_indexing_key)) ||
                key.equals(context.getString(R.string.pref_indexing_requires_device_idle_key)) ||
                key.equals(context.getString(R.string.pref_indexing_requires_charging_key)) ||
                key.equals(context.getString(R.string.pref_indexing_requires_battery_not_low_key))) {
                rescheduleJobs(context);
            }
        }
    };

    /**
     * Last size value that triggered a reschedule; it starts at 0, so a first emission of 0 does
     * nothing.
     */
    private int lastLimit;
    
    private IndexingManager(@NonNull final Context context) {
        this.context = context;

        // Resets the static count on every construction, overriding any value set before.
        jobCount = 1;

        AppPrefs.registerPreferenceListener(context, preferenceListener);

        //=== Argus >
        new ImageSource(MediaRepositoryImpl.getInstance(context)).repository.observeSize("default")
               .observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
               .debounce(1, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.computation())
               .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<Integer>() {
                    // The debounce passes on only the last value after one quiet second and emits
                    // on the computation scheduler, so onNext runs on a computation thread.
                    // rescheduleJobs can therefore run here and from the preference listener at
                    // once; JobScheduling.scheduleJob serializes the actual scheduling.
                    @Override
                    public void onNext(final Integer limit) {
                        // Example: values 0, 12, 12, 13 arriving a second apart reschedule only at
                        // 12 and at 13.
                        if (limit != lastLimit) {
                            lastLimit = limit;
                            rescheduleJobs(context);
                        }
                    }

                    @Override
                    public void onError(final Throwable t) {
                        // An error ends the Rx stream, so after this log no later size change
                        // triggers rescheduling.
                        Logger2.logError(TAG, t.getMessage(), t);
                    }

                    @Override
                    public void onComplete() {}
               });

        //=== Argus | Index Monitoring >
        SearchLimitStore searchLimitStore = InteractorFactory.getSearchLimitStore(context);
        
        plans = InteractorFactory.getPlanListLoader(context).loadPlans();
        // observeForever has no lifecycle owner, so this observer stays active for as long as the
        // live data exists.
        plans.observeForever(new Observer<List<Plan>>() {
            @Override
            public void onChanged(final List<Plan> plans) {

                // The limit is rebuilt from the base on every change, so a plan that is no longer
                // purchased drops out. Example: with the +1000 and +5000 plans purchased, the
                // limit is itemLimit + 6000.
                int newLimit = ProductIds.itemLimit;

                // A null list leaves the base limit.
                if (plans != null) {
                    for (Plan plan : plans) {
                        // Each plan id is checked on its own, so a purchased plan that appears
                        // twice in the list adds its amount twice.
                        if (plan.id.equals("de.seltarel.android.apps.argussearch_index_contingent_plus_1000") && plan.purchased) {
                            newLimit += 1000;
                        }

                        if (plan.id.equals("de.seltarel.android.apps.argussearch_index_contingent_plus_5000") && plan.purchased) {
                            newLimit += 5000;
                        }

                        if (plan.id.equals("de.seltarel.android.apps.argussearch_index_contingent_plus_10000") && plan.purchased) {
                            newLimit += 10000;
                        }

                        if (plan.id.equals("de.seltarel.android.apps.argussearch_index_contingent_plus_evaluation_voucher_1") && plan.purchased) {
                            newLimit += 500;
                        }
                    }
                }

                // Written on every change, even when the value is unchanged.
                searchLimitStore.setLimit(newLimit);
            }
        });

        //=== Argus | Notifications >
        indexStatus = InteractorFactory.getIndexStatusInteractor(context).observeIndexStatus();
        indexStatus.observeForever(new Observer<IndexStatus2> () {
            // Memory of the last status acted on, kept per observer; it starts null, so the first
            // non-null status always goes through.
            IndexStatus2 lastStatus;

            @Override
            public void onChanged(final IndexStatus2 indexStatus) {

                // An unchanged status is detected with IndexStatus2.equals; a null status is
                // dropped without touching lastStatus.
                if (indexStatus == null || (lastStatus != null && lastStatus.equals(indexStatus))) {

                    // don't send out duplicate notifications
                    return;

                } else {


                    lastStatus = indexStatus; // cache for next call

                    // The progress broadcast goes out for every new status, whichever notification
                    // branch follows.
                    BaseIndexService.broadcastProgress(context, indexStatus);


                    final boolean nearlyFull = QuotaChecks.isNearlyFull(indexStatus);
                    final boolean overlimit = QuotaChecks.isOverLimit(indexStatus);

                    // The branches are tested in order and only one runs. The limit-reached check
                    // comes first, so a full index shows that notification even when nearlyFull or
                    // overlimit also hold. Example: limit 1000, indexed 1000 and leftToIndex 20
                    // give the limit-reached title with a count of 20.
                    if (indexStatus.indexed >= indexStatus.limit) {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), NotificationConstants.CHANNEL_ID).setSmallIcon(R.drawable.ic_sync_white_24dp)
                                                         .setContentTitle(context.getString(R.string.notification_content_title_index_limit_reached))
                                                         .setAutoCancel(true);

                        builder.setContentIntent(NotificationHelper.createClosePendingIntent(context));
                        builder = builder.addAction(NotificationHelper.createChangePlanAction(context));

                        // A negative leftToIndex is clamped to 0, and at 0 the notification shows
                        // only its title.
                        final int leftToIndex = Math.max(0, indexStatus.leftToIndex);
                        if (leftToIndex > 0) {
                            builder = builder.setContentText(context.getResources().getQuantityString(R.plurals.notification_content_text_index_limit_reached, leftToIndex, leftToIndex));
                        }

                        NotificationHelper.showNotification(context, builder.build());
                    } else if (nearlyFull) {
                        // notification when we are close to the limit

                        final int slotsLeft = Math.max(0, indexStatus.limit - indexStatus.indexed);
                        // In this branch indexed is below limit, so the count is positive; for
                        // example, limit 1000 and indexed 950 give 50 slots left.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), NotificationConstants.CHANNEL_ID).setSmallIcon(R.drawable.ic_sync_white_24dp)
                                                         .setContentTitle(context.getString(R.string.notification_content_title_index_limit_almost_reached))
                                                         .setContentText(context.getResources().getQuantityString(R.plurals.notification_content_text_index_limit_almost_reached, slotsLeft, slotsLeft))
                                                         .setAutoCancel(true);


                        builder.setContentIntent(NotificationHelper.createClosePendingIntent(context));
                        builder = builder.addAction(NotificationHelper.createChangePlanAction(context));
                        NotificationHelper.showNotification(context, builder.build());
                    } else if (overlimit) {

                        // Example: toIndex 1200 and limit 1000 give 200; a smaller toIndex is
                        // clamped to 0.
                        final int slotsExceeded = Math.max(0, indexStatus.toIndex - indexStatus.limit);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), NotificationConstants.CHANNEL_ID).setSmallIcon(R.drawable.ic_sync_white_24dp)
                                                         .setContentTitle(context.getString(R.string.item_title_index_selection_overflow))
                                                         .setContentText(context.getResources().getQuantityString(R.plurals.item_content_index_selection_overflow, slotsExceeded, slotsExceeded))
                                                         .setAutoCancel(true);

                        builder.setContentIntent(NotificationHelper.createClosePendingIntent(context));
                        builder = builder.addAction(NotificationHelper.createChangePlanAction(context));
                        NotificationHelper.showNotification(context, builder.build());

                    } else {
                        // cancel notification otherwise
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // When no quota case applies, the notification with NOTIFICATION_ID is
                        // cancelled; a missing notification service skips this.
                        if (manager != null) manager.cancel(NotificationConstants.NOTIFICATION_ID);
                    }


                    // Runs after whichever notification branch was taken, for each new status that
                    // still has items to index.
                    if (indexStatus.toIndex > 0) {
                        ArgusMediaChangeReceiver.requestUpdate(context);
                    }
                }
            }
        });
        //=== < Argus ^


        //=== Mediastore >
        // always run
        MediaStoreChangeJobService.scheduleJob(context);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri mediaUri = Uri.parse("content://media/");

            // new Handler() binds to the calling thread's Looper, so on these versions start must
            // be called on a thread that has one.
            context.getContentResolver().registerContentObserver(mediaUri, true, new ContentObserver(new Handler()) {
                @Override
                public void onChange(final boolean selfChange) {
                    MediaStoreChangeReceiver.requestUpdate(context);
                }
            });
        }
        //=== < Mediastore ^

        context.registerReceiver(new NotificationActionReceiver(), new IntentFilter("ACTION_UPDATE_NOTIFICATION"));
        // Requests one update of each media source at startup, without waiting for a change.
        MediaStoreChangeReceiver.requestUpdate(context);
        ArgusMediaChangeReceiver.requestUpdate(context);
        //=== < Argus ^
    }

    /**
     * The clean-up is only enqueued, so rescheduleJobs runs before it and does not wait for it to
     * finish.
     */
    public static void cleanUpAndReschedule(@NonNull final Context context) {

        CleanUpService.start(context);
        rescheduleJobs(context);

    }
}
