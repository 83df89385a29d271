package de.seltarel.android.ted_argusindex_android.indexing.base;

/**
 * Indexing state of a document, as returned by IndexStatusTracker.indexImage.
 */
public enum IndexStatus
{
    UNKNOWN,
    INDEXING,

    /**
     * Document is fully indexed
     */
    INDEXED,
    /**
     * Document could not get indexed
     */
    ERROR,
    IO_ERROR,
    UNSUPPORTED
}
