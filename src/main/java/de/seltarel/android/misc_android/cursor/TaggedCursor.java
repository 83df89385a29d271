/*
 * Adds only a TAG constant, holding the simple class name, to its parent's by-name column reading.
 */
package de.seltarel.android.misc_android.cursor;

import android.database.Cursor;

public class TaggedCursor extends CachedColumnCursor {

    public static final String TAG = TaggedCursor.class.getSimpleName();

    public TaggedCursor(final Cursor cursor) {
        super(cursor);
    }

}
