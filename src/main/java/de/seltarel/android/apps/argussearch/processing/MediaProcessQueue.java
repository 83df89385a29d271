/*
 * Implements the indexer's entry store on top of ArgusMediaProvider. claimNextEntry queries the
 * provider's file URI with this worker's id to receive the next file, and the status and release
 * methods write process_process_status and process_worker_id of the matching ProcessEntity row
 * through the process URI. A worker takes an entry with claimNextEntry, reports progress through
 * updateEntryStatus and gives it up with releaseEntry. Animated files, matched by MIME type, are
 * marked unsupported and released inside the claim loop instead of being returned.
 */
package de.seltarel.android.apps.argussearch.processing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import de.seltarel.android.apps.argussearch.argusmedia.data.MediaFileCursor;
import de.seltarel.android.apps.argussearch.argusmedia.provider.ArgusMediaProvider;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexEntry;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexEntryRepository;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexStatus;

public final class MediaProcessQueue implements IndexEntryRepository {

    /**
     * Substrings checked against the file's MIME type; for example "image/gif" contains "gif", so
     * such a file is skipped.
     */
    private static final String[] ANIMATED_MIME_TYPES = new String[] { "gif" };
    private final Context context;

    public MediaProcessQueue(final Context context) {
        this.context = context;
    }


    @Override
    public final IndexEntry claimNextEntry(final String workerId) {
        // Each pass opens a fresh query, and try-with-resources closes the previous cursor before
        // the next one; the loop ends only by returning an entry or null.
        nextEntry:
        while (true) {
            try (final Cursor cursor = context.getContentResolver().query(
                    ArgusMediaProvider
                            .getArgusFileUri(context)
                            .buildUpon()
                            .appendQueryParameter("process_worker_id", workerId)
                            .appendQueryParameter("process_process_type", "default")
                            .build(),
                    null, null, null, null)) {
                // Only the first row is read; a null or empty cursor means no work and yields
                // null.
                if (cursor != null && cursor.moveToNext()) {
                    final MediaFileCursor mediaFileCursor = new MediaFileCursor(cursor);
                    IndexEntry entry = null;

                    // process_id is read from the raw cursor, while the file columns go through
                    // MediaFileCursor.
                    final String id = cursor.getString(cursor.getColumnIndexOrThrow("process_id"));
                    final String mimeType = mediaFileCursor.getStringByName("media_file_mime_type");

                    for (final String mime: ANIMATED_MIME_TYPES) {
                        if (mimeType.contains(mime.toLowerCase())) {
                            // The file is marked unsupported and its worker id cleared before the
                            // next query, so the claim it was given is dropped.
                            updateProcessStatus(id, 5); // unsupported = 5
                            updateWorkerId(id, "");
                            // skip the unsupported file and take the next one
                            continue nextEntry;
                        }
                    }

                    // The entry carries the process id and the file's URI.
                    entry = new IndexEntry(id,
                            mediaFileCursor.getStringByName("media_file_uri")
                    );
                    return entry;
                } else {
                    return null;
                }
            }
        }
    }

    @Override
    public final void updateEntryStatus(final IndexEntry entry, final IndexStatus entryStatus) {
        // These numbers are what process_process_status holds, and 5 must stay in step with the
        // literal in claimNextEntry. Any other status is stored as 0.
        int type;
        switch (entryStatus){
            case INDEXING:
                type = 1;
                break;
            case INDEXED:
                type = 2;
                break;
            case ERROR:
                type = 3;
                break;
            case IO_ERROR:
                type = 4;
                break;
            case UNSUPPORTED:
                type = 5;
                break;
            default:
                type = 0;
                break;
        }
        // entry.path is used as the process_id in the update's selection.
        updateProcessStatus(entry.path, type);
    }

    @Override
    public final void releaseEntry(final IndexEntry entry) {
        // This only releases the claim by clearing the worker id; the status is written
        // separately through updateEntryStatus.
        updateWorkerId(entry.path, "");
    }

    /**
     * Goes through the provider's PROCESS branch, which notifies observers only when a row matched
     * process_id.
     */
    private void updateProcessStatus(final String id, final int status) {
        final Uri uri = ArgusMediaProvider.getProcessUri(context);
        final ContentValues values = new ContentValues();
        values.put("process_process_status", status);
        final String selection = "process_id=?";
        final String[] args = new String[] { id };
        context.getContentResolver().update(uri, values, selection, args);
    }

    /**
     * Writing an empty string here is how this class releases a claim.
     */
    private void updateWorkerId(final String id, final String workerId) {
        final Uri uri = ArgusMediaProvider.getProcessUri(context);
        final ContentValues values = new ContentValues();
        values.put("process_worker_id", workerId);
        final String selection = "process_id=?";
        final String[] args = new String[] { id };
        context.getContentResolver().update(uri, values, selection, args);
    }
}
