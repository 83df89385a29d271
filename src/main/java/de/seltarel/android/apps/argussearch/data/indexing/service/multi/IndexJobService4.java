/*
 * Job entry point for IndexService4: its start and stop callbacks hand the work to
 * BaseIndexService.startIndexing and stopIndexing with that class.
 */
package de.seltarel.android.apps.argussearch.data.indexing.service.multi;

import android.app.job.JobParameters;
import android.app.job.JobService;

import de.seltarel.android.apps.argussearch.data.indexing.service.BaseIndexService;

/**
 * Same as {@link IndexJobService1} but handles the {@link IndexService4}
 */
public class IndexJobService4 extends JobService
{
    private static final String TAG = IndexJobService4.class.getName();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onStartJob(JobParameters params)
    {
        BaseIndexService.startIndexing(getApplicationContext(), IndexService4.class);
        // Returning true signals that the work is still in progress when this method returns.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onStopJob(JobParameters params)
    {
        BaseIndexService.stopIndexing(getApplicationContext(), IndexService4.class);
        // Returning true has the scheduler reschedule the job after this stop.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
