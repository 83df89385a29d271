package de.seltarel.android.ted_argusindex_android.indexing.base;

/**
 * Controllable indexing service
 */
public interface IndexingService extends ServiceControl
{
}
