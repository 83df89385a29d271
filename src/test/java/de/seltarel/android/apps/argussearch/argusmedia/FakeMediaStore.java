/*
 * Stands in for the device media store in tests: a content provider over one in-memory SQLite
 * table. Tests fill it with add and change rows through update, while the scan reads it through
 * query and openFile. Every method ignores the URI except openFile, which takes the row id from
 * its last path segment.
 */
package de.seltarel.android.apps.argussearch.argusmedia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** A device media store for tests: one in-memory table with the MediaStore.Files columns the scan reads. */
public final class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so the rows live only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media_type INTEGER, mime_type TEXT, _display_name TEXT,"
                + " title TEXT, date_modified INTEGER, parent INTEGER, datetaken INTEGER, bucket_id INTEGER, width INTEGER,"
                + " height INTEGER, orientation INTEGER, _data TEXT)");
        return true;
    }

    /** Adds a row; title is the name, bucket_id the parent, date_modified 100, orientation 0. */
    public void add(long id, int mediaType, String mime, String name, long parent, long dateTaken,
            int width, int height, String data) {
        // The thirteen values follow the column order of CREATE TABLE, so a new column has to be
        // added in both places.
        db.execSQL("INSERT INTO files VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{id, mediaType, mime, name, name, 100, parent, dateTaken, parent, width, height, 0, data});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Projection, selection, arguments and sort order go straight to SQLite, with no grouping.
        return db.query("files", projection, selection, args, null, null, sortOrder);
    }

    /** Serves a file's bytes from its _data path. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI's last segment is the row id, so .../file/10 reads row 10. A missing row throws
        // FileNotFoundException, and try-with-resources closes the cursor after the descriptor is
        // opened.
        try (Cursor cursor = db.query("files", new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()},
                null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The descriptor is read-only whatever mode the caller asks for.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates every row that matches the selection, for example "_id=10", and returns how many
        // rows changed.
        return db.update("files", values, selection, args);
    }
}
