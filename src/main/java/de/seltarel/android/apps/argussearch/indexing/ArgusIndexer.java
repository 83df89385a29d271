package de.seltarel.android.apps.argussearch.indexing;

import android.content.Context;

import de.seltarel.android.apps.argussearch.processing.MediaProcessQueue;
import de.seltarel.android.apps.argussearch.processing.converter.ImageFeatureConverter;
import de.seltarel.android.ted_argusindex_android.ImageIndexer;
import de.seltarel.android.ted_argusindex_android.factory.MobileIndexFactory;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexingService;
import de.seltarel.android.ted_argusindex_android.indexing.impl.IndexingServiceImpl;

public final class ArgusIndexer {
    public IndexingService indexer;

    /**
     * The workerId is handed to the indexing service. Only the application context reaches the
     * index factory and the queue, so an Activity passed in is not kept by them.
     */
    public ArgusIndexer(final Context context, final String workerId) {
        final Context applicationContext = context.getApplicationContext();
        this.indexer = new IndexingServiceImpl(
                workerId,
                new ImageIndexer(MobileIndexFactory.create(applicationContext), new ImageFeatureConverter()),
                new MediaProcessQueue(applicationContext.getApplicationContext())
        );
    }
}
