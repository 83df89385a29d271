package de.seltarel.android.ted_argusindex_android.indexing.base;

/**
 * Keeps track of the index status of documents
 */
public interface IndexStatusTracker
{


    boolean hasPending();

    boolean isIndexed(String path);

    /**
     * Varargs, so any number of uris can be passed, including none.
     */
    boolean areIndexed(String... uris);

    /**
     * Return the status of a uri
     *
     * @param uri the uri
     */
    IndexStatus getStatus(String uri);

    void reset();
}
