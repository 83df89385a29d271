/*
 * Builds and submits JobScheduler jobs for the indexing job services, and lists those services.
 * scheduleJob creates a persisted job for the given id and class. With a charging or idle
 * requirement it applies those, adding battery-not-low from API 26. With neither requirement it
 * sets a zero override deadline, so the job is due at once. It returns true only on
 * RESULT_SUCCESS; getJobServiceClasses returns a new list of four classes in a fixed order, which
 * IndexingManager indexes by position.
 */
package de.seltarel.android.apps.argussearch.data.indexing.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexJobService1;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexJobService2;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexJobService3;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexJobService4;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@TargetApi(21)
final class JobScheduling
{
    //=== JOB MANAGEMENT ===
    synchronized static boolean scheduleJob(@NonNull final Context context, final int jobId,
                                            @NonNull final Class sJobClass,
                                            final boolean requiresCharging, final boolean requiresDeviceIdle, final boolean requiresNotNull) {

        // Synchronized on the class, so concurrent calls from the preference listener and the Rx
        // size subscriber build and submit one job at a time.
        final ComponentName serviceName = new ComponentName(context, sJobClass);
        final JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName).setPersisted(true);

        // requiresNotNull, which the caller fills from the battery-not-low preference, is applied
        // only in this branch; when neither charging nor idle is required it is ignored.
        if (requiresCharging || requiresDeviceIdle) {
            builder.setRequiresCharging(requiresCharging);
            builder.setRequiresDeviceIdle(requiresDeviceIdle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setRequiresBatteryNotLow(requiresNotNull);
            }
        } else {
            builder.setOverrideDeadline(TimeUnit.SECONDS.toMillis(0));
        }

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (scheduler != null) {
            // Any result other than RESULT_SUCCESS counts as failure, and a missing scheduler
            // service also returns false.
            switch (scheduler.schedule(builder.build())) {
                case JobScheduler.RESULT_SUCCESS:
                    return true;
                case JobScheduler.RESULT_FAILURE:
                default:
                    return false;
            }

        }

        return false;
    }

    static List<Class<? extends JobService>> getJobServiceClasses() {

        List<Class<? extends JobService>> result = new ArrayList<>();
        result.add(IndexJobService1.class);
        result.add(IndexJobService2.class);
        result.add(IndexJobService3.class);
        result.add(IndexJobService4.class);

        return result;
    }
}
