package de.seltarel.android.apps.argussearch.argusmedia.data;

import android.database.Cursor;

import de.seltarel.android.misc_android.cursor.CachedColumnCursor;

/**
 * Implementation of a media file cursor
 */
public final class MediaFileCursor extends CachedColumnCursor {

    /**
     * Constructor
     *
     * @param cursor the backing cursor
     */
    public MediaFileCursor(final Cursor cursor) {
        // Wraps the cursor unchanged; fromCursor accepts only this type.
        super(cursor);
    }
}
