package de.seltarel.android.ted_argusindex_android.indexing.base;

/**
 * Mutable pair of path and label. Both fields are public and the constructor accepts null for
 * either.
 */
public final class IndexEntry
{
    /**
     * @param path  path
     * @param label label
     */
    public IndexEntry(String path, String label)
    {
        this.path = path;
        this.label = label;
    }

    public String path;
    public String label;
}
