/*
 * Lets the job scheduler drive Indexservice1: starting the job asks BaseIndexService to start that
 * service, and stopping the job asks it to stop the service.
 */
package de.seltarel.android.apps.argussearch.data.indexing.service.multi;

import android.app.job.JobParameters;
import android.app.job.JobService;

import de.seltarel.android.apps.argussearch.data.indexing.service.BaseIndexService;

/**
 * JobService for handling the {@link Indexservice1}.
 */
public class IndexJobService1 extends JobService
{
    private static final String TAG = IndexJobService1.class.getName();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onStartJob(JobParameters params)
    {
        BaseIndexService.startIndexing(getApplicationContext(), Indexservice1.class);
        // Returning true tells the scheduler the work goes on after this method returns.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onStopJob(JobParameters params)
    {
        BaseIndexService.stopIndexing(getApplicationContext(), Indexservice1.class);
        // Returning true asks the scheduler to reschedule the stopped job.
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
