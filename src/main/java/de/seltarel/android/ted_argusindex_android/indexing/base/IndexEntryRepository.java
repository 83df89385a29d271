package de.seltarel.android.ted_argusindex_android.indexing.base;

/**
 * Repository to store the index information of items
 */
public interface IndexEntryRepository
{
    /**
     * Claims the next entry for the worker. releaseEntry and updateEntryStatus take the entry object itself.
     */
    IndexEntry claimNextEntry(String workerId);

    void releaseEntry(final IndexEntry entry);

    /**
     * Update the status of an entry
     *
     * @param entry  The entry to be updated
     * @param status The new status
     */
    void updateEntryStatus(final IndexEntry entry, IndexStatus status);
}
