/*
 * A concrete indexing service that answers both getStatusKey and getServiceName with its own fully
 * qualified class name, which BaseIndexService passes to its indexer.
 */
package de.seltarel.android.apps.argussearch.data.indexing.service.multi;

import de.seltarel.android.apps.argussearch.data.indexing.service.BaseIndexService;

/**
 * Same as {@link Indexservice1} but handles different Index-Data
 */
public class IndexService4 extends BaseIndexService
{
    /**
     * {@inheritDoc}
     */
    @Override
    public final String getStatusKey()
    {
        return IndexService4.class.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getServiceName()
    {
        return IndexService4.class.getName();
    }
}
