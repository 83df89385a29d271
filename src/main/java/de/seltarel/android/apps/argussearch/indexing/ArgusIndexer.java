/*
 * Wires an indexing service for one worker from three parts: the worker id, an ImageIndexer over a
 * mobile index with the default options, and a MediaProcessQueue as its entry store, all built
 * from the application context.
 */
package de.seltarel.android.apps.argussearch.indexing;

import android.content.Context;

import de.seltarel.android.apps.argussearch.processing.MediaProcessQueue;
import de.seltarel.android.apps.argussearch.index.IndexUtils;
import de.seltarel.android.ted_argusindex_android.ImageIndexer;
import de.seltarel.android.ted_argusindex_android.factory.MobileIndexFactory;
import de.seltarel.android.ted_argusindex_android.indexing.service.IndexingService;

public final class ArgusIndexer {
    /**
     * Declared with the base package's IndexingService type while holding the service package's
     * IndexingService.
     */
    public de.seltarel.android.ted_argusindex_android.indexing.base.IndexingService serviceControl;

    public ArgusIndexer(final Context context, final String workerId) {
        final Context applicationContext = context.getApplicationContext();
        this.serviceControl = new IndexingService(
                workerId,
                new ImageIndexer(MobileIndexFactory.create(applicationContext), IndexUtils.getDefaultIndexOptions(applicationContext)),
                new MediaProcessQueue(applicationContext.getApplicationContext())
        );
    }
}
