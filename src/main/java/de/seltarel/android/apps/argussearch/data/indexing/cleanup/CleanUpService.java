package de.seltarel.android.apps.argussearch.data.indexing.cleanup;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import de.seltarel.android.apps.argussearch.argusmedia.MediaRepository;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.argusmedia.data.MediaFileCursor;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexService2;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexService3;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexService4;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.Indexservice1;
import de.seltarel.android.misc_android.util.ServiceUtils;
import de.seltarel.android.ted_argusindex_android.factory.MobileIndexFactory;
import de.seltarel.ted_mobileindex.IndexService;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class CleanUpService extends JobIntentService
{
    /**
     * The class name's hash is the same in every process, so every enqueue of this class uses the
     * same job ID, as enqueueWork requires.
     */
    private final static int jobId = CleanUpService.class.getName().hashCode();
    /**
     * Holds only the newest start() time. Work queued by earlier calls sees a mismatch and
     * returns. It resets to 0 when the process restarts; the first request handled after that
     * restart then takes over its stamp.
     */
    private static volatile long lastRequestTime;

    public static void start(@NonNull final Context context) {

        lastRequestTime = System.currentTimeMillis();

        Intent intent = new Intent();
        intent.putExtra("LAST", lastRequestTime);
        JobIntentService.enqueueWork(context, CleanUpService.class, jobId, intent);
    }

    /**
     * Rethrows checked exceptions from the index calls without declaring them.
     */
    @SneakyThrows
    @Override
    protected final void onHandleWork(Intent intent) {
        // For example, starts at t=100 and t=105 queue two items, but only the one stamped 105
        // runs. Intents without the extra are skipped.
        if (lastRequestTime == 0 && intent.hasExtra("LAST")) {
            lastRequestTime = intent.getLongExtra("LAST", -1);
        }
        if (!intent.hasExtra("LAST") || Long.compare(lastRequestTime, intent.getLongExtra("LAST", -1)) != 0) {
            // skip if the information has expired in the meantime
            return;
        }

        final Context applicationContext = getApplicationContext();
        MediaRepository mediaRepository = MediaRepositoryImpl.getInstance(applicationContext);
        IndexService indexService = MobileIndexFactory.create(applicationContext);

        // clean up the MobileIndex
        List<String> indexUrisFromIndex = indexService.listFilenames();

        // Removes one occurrence per repository row. What remains are index entries with no
        // repository row.
        try (MediaFileCursor cursor = new MediaFileCursor(mediaRepository.openCursor())) {

            while (cursor.moveToNext()) {
                final String uriFromIndexAsString = cursor.getStringByName("media_file_uri");
                indexUrisFromIndex.remove(uriFromIndexAsString);
            }
        }

        // An empty array is passed when nothing is stale.
        indexService.removeImages(indexUrisFromIndex.toArray(new String[indexUrisFromIndex.size()]));


        // clean up the MediaRepository
        boolean isIndexingRunning = false;
        List<Class> indexServices = new ArrayList<>();

        indexServices.add(Indexservice1.class);
        indexServices.add(IndexService2.class);
        indexServices.add(IndexService3.class);
        indexServices.add(IndexService4.class);

        for (Class sIndexService : indexServices) {
            // |= evaluates all four services, so every one is checked.
            isIndexingRunning |= ServiceUtils.isServiceRunning(applicationContext, sIndexService);
        }

        mediaRepository = MediaRepositoryImpl.getInstance(applicationContext);
        // All worker claims are released only when no index service runs. Otherwise only the
        // claims of idle services are released, keyed by the service class name (the worker id).
        if (!isIndexingRunning) {
            mediaRepository.releaseAllWorkers();
        } else {
            for (Class sIndexService : indexServices) {
                // Checked again, so a service that changed state since the loop above is judged by
                // its current state.
                if (!ServiceUtils.isServiceRunning(applicationContext, sIndexService)) {
                    mediaRepository.releaseWorker(sIndexService.getName());
                }
            }
        }
    }
}
