package de.seltarel.android.ted_argusindex_android.indexing.base;

/**
 * Keeps track of the index status of documents
 */
public interface IndexStatusTracker
{


    boolean initialize();

    boolean isIndexed(String path);

    /**
     * Varargs, so any number of uris can be passed, including none.
     */
    boolean removeImages(String... uris);

    /**
     * Index a uri and return its status
     *
     * @param uri the uri
     */
    IndexStatus indexImage(String uri);

    void shutdown();
}
