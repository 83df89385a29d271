package de.seltarel.android.apps.argussearch.data.sync.mediastore;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import de.seltarel.android.logging.Logger2;

public class MediaStoreChangeJobService extends JobService
{
    private static final int JOB_ID = MediaStoreChangeJobService.class.getName().hashCode();
    private static final String CLASS_NAME = MediaStoreChangeJobService.class.getName();
    /**
     * Root of the MediaStore authority, watched without descendants, so only changes reported on
     * the root itself trigger.
     */
    private static final Uri MEDIA_URI = Uri.parse("content://" + MediaStore.AUTHORITY + "/");

    /**
     * Schedules a job that triggers {@code MediaStoreChangeReceiver} on media changes (Android N and up)
     * or every 60 seconds regardless of media changes (older versions).
     *
     * @param context current application context
     */
    public static void scheduleJob(Context context)
    {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null)
        {

            ComponentName serviceComponent = new ComponentName(context, MediaStoreChangeJobService.class.getName());
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceComponent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // Image changes count anywhere below the images URI.
                builder.addTriggerContentUri(
                        new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                        .addTriggerContentUri(
                                new JobInfo.TriggerContentUri(MEDIA_URI, 0))
                        // content triggers are available since Android N
                        .setTriggerContentMaxDelay(0)
                        .setTriggerContentUpdateDelay(0);
            }
            else
            {
                // content triggers are not available before Android N:
                // regardless of a media change the job will run every minute
                builder.setPersisted(true) // persist after reboot
                        .setPeriodic(1000 * 60);
            }

            // Only a failure is logged; there is no retry here.
            switch (jobScheduler.schedule(builder.build()))
            {
                case JobScheduler.RESULT_FAILURE:
                    Logger2.log(CLASS_NAME, "schedule -> RESULT_FAILURE");
                    break;
                case JobScheduler.RESULT_SUCCESS:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onStartJob(final JobParameters jobParameters)
    {
        // Every run requests a sync, whether or not media actually changed.
        MediaStoreChangeReceiver.requestUpdate(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // Android 7 and up - schedule the job again, triggered only on media change
            scheduleJob(this);
            // Content-trigger jobs run once per change, so the job schedules itself again under
            // the same JOB_ID to keep watching.
            jobFinished(jobParameters, false);
        }
        else
        {
            // Android 6 and lower only - let the periodic job be rescheduled
            jobFinished(jobParameters, true);
        }
        // All work is done before returning, so the job is not held open.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onStopJob(final JobParameters jobParameters)
    {
        // Returning false means a stopped run is not rescheduled.
        return false;
    }
}
