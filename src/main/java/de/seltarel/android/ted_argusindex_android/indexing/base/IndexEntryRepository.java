package de.seltarel.android.ted_argusindex_android.indexing.base;

/**
 * Repository to store the index information of items
 */
public interface IndexEntryRepository
{
    /**
     * Looks up an entry by path. saveEntry and updateEntryStatus take the entry object itself.
     */
    IndexEntry findEntry(String path);

    void saveEntry(final IndexEntry entry);

    /**
     * Update the status of an entry
     *
     * @param entry  The entry to be updated
     * @param status The new status
     */
    void updateEntryStatus(final IndexEntry entry, IndexStatus status);
}
