/*
 * A concrete indexing service whose status key and service name are both its fully qualified class
 * name, the name BaseIndexService gives its indexer.
 */
package de.seltarel.android.apps.argussearch.data.indexing.service.multi;

import de.seltarel.android.apps.argussearch.data.indexing.service.BaseIndexService;

/**
 * {@link BaseIndexService} implementation
 */
public class Indexservice1 extends BaseIndexService
{
    /**
     * {@inheritDoc}
     */
    @Override
    public final String getStatusKey()
    {
        return Indexservice1.class.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getServiceName()
    {
        return Indexservice1.class.getName();
    }
}
