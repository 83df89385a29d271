package de.seltarel.android.apps.argussearch.data.sync.mediastore2argusfile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.argusmedia.scanner.MediaStoreSync;

/**
 * Runs the MediaStore scan as queued work. Rapid calls to start collapse, so only the last queued
 * request does a scan.
 */
public class MS2AmSyncService extends JobIntentService {

    /**
     * Every enqueue for this class must use the same job id; the class name's hash stays the same
     * across processes.
     */
    private final static int jobId = MS2AmSyncService.class.getName().hashCode();

    /**
     * The stamp of the newest start call. It is static, so it resets to 0 when the process
     * restarts. The first request handled after that restart then takes over its stamp.
     */
    private static volatile long lastSyncTime = 0;

    public static void start(Context context, Intent intent) {

        lastSyncTime = System.currentTimeMillis();

        // Stamps the request so onHandleWork can tell whether a newer start has happened since.
        intent.putExtra("LAST", lastSyncTime);

        enqueueWork(context, MS2AmSyncService.class, jobId, intent);

    }

    @Override
    protected final void onHandleWork(Intent intent) {

        // only the most recently enqueued request runs the sync
        if (lastSyncTime == 0 && intent.hasExtra("LAST")) {
            lastSyncTime = intent.getLongExtra("LAST", -1L);
        }
        if (intent.hasExtra("LAST") && (Long.compare(lastSyncTime, intent.getLongExtra("LAST", -1L)) == 0)) {
            // Intents without the "LAST" extra never sync. Two starts in the same millisecond
            // share a stamp, so both run.
            syncTask.run();
        }

    }

    private final Runnable syncTask = new Runnable() {

        @Override
        public final void run() {

            // A fresh scanner is made for every run. It runs on the thread that calls
            // onHandleWork.
            MediaStoreSync mediaStoreSync = new MediaStoreSync();

            ArgusMediaDatabase database = ArgusMediaDatabase.getInstance(MS2AmSyncService.this);

            mediaStoreSync.scan(MS2AmSyncService.this, database);

        }

    };

}
