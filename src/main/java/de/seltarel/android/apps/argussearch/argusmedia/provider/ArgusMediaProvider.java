/*
 * Exposes a content provider over the app's media database with two paths: "argusfile", which
 * hands a worker the next file to process, and "process", which writes rows of the ProcessEntity
 * table. The static URI builders and onCreate use the same cached authority, so the URIs callers
 * build are the ones the UriMatcher registers. A query on the file path passes the worker id and
 * process type to the repository and returns a cursor for the file it gives back. Inserts, updates
 * and deletes on the process path go straight to the writable database, bulkInsert and applyBatch
 * wrap their writes in one transaction, and successful writes notify content observers.
 */
package de.seltarel.android.apps.argussearch.argusmedia.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.argusmedia.model.files.MediaFileItem;
import de.seltarel.android.logging.Logger2;
import de.seltarel.android.misc_android.util.ProviderAuthority;

import java.util.ArrayList;

/**
 * This content provider serves access to media file entities and their processing state.
 */
public class ArgusMediaProvider extends ContentProvider {

    private static final String TAG = ArgusMediaProvider.class.getName();
    /**
     * Match codes returned by the UriMatcher; any unregistered URI yields UriMatcher.NO_MATCH and
     * falls to the default branches.
     */
    private static final int FILE = 0x2;
    private static final int PROCESS = 0x1;

    /**
     * Resolved once per process and shared by all instances; reads and writes happen under the
     * class lock in getAuthority.
     */
    private static String authority = null;

    private ArgusMediaDatabase database;
    private MediaRepositoryImpl repository;
    private UriMatcher uriMatcher;

    //////////////////////////////////////////////////// Factory ////////////////////////////////////////////////////
    private static synchronized String getAuthority(Context context) {
        // The first caller's context resolves the authority; later calls return the cached value
        // whatever context they pass.
        if (authority == null) {
            authority = ProviderAuthority.getProviderAuthority(context, ArgusMediaProvider.class);
        }
        return authority;
    }

    private static synchronized Uri buildBaseUri(Context context) {
        return Uri.parse("content://" + getAuthority(context));
    }

    public static synchronized Uri getArgusFileUri(Context context) {
        // This path segment, like "process" below, must stay equal to the one registered in
        // onCreate, or requests on the built URI reach only the default branches.
        return buildBaseUri(context).buildUpon().appendPath("argusfile").build();
    }

    public static synchronized Uri getProcessUri(Context context) {
        return buildBaseUri(context).buildUpon().appendPath("process").build();
    }
    ///////////////////////////////////////////////// End Factory /////////////////////////////////////////////////

    @Override
    public boolean onCreate() {
        database = ArgusMediaDatabase.getInstance(getContext());
        repository = MediaRepositoryImpl.getInstance(getContext());

        // NO_MATCH is the code for the root, so the bare base URI matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(getContext()), "process", PROCESS);
        uriMatcher.addURI(getAuthority(getContext()), "argusfile", FILE);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case FILE:
                // Without a worker id the query returns null, which MediaProcessQueue reads as no
                // work.
                if (uri.getQueryParameter("process_worker_id") != null) {
                    final String workerId = String.valueOf(
                            uri.getQueryParameter("process_worker_id"));
                    // If process_process_type is absent, String.valueOf turns the null into the
                    // text "null".
                    final String processType = String.valueOf(
                            uri.getQueryParameter("process_process_type"));
                    // A null result here leaves the cursor null.
                    final MediaFileItem mediaFile = repository.takeOldestUnhandledFileAndAssign(
                            workerId, processType);
                    if (mediaFile != null) {
                        final String fileId = mediaFile.mediaFile.id;
                        // processId stays null when the file has no process of the requested type.
                        final String processId = mediaFile.findProcess(processType) == null
                                ? null : mediaFile.findProcess(processType).id;
                        cursor = repository.getFileIdByUriCursor(fileId, processId);
                    }
                }
                break;
            default:
                break;
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        long id = 0;
        switch (uriMatcher.match(uri)) {
            case PROCESS:
                id = database.getOpenHelper().getWritableDatabase().insert("ProcessEntity", SQLiteDatabase.CONFLICT_NONE, values);
                break;
            default:
                break;
        }

        // A non-PROCESS URI leaves id at 0, so it fails like a rejected insert; for example,
        // inserting on the argusfile URI throws SQLException.
        if (id <= 0) {
            throw new SQLException("Failed to add a record into " + uri);
        } else {
            final Context anyGlobalContext = getContext();
            // Without a context no change is announced and null is returned, although the row was
            // written.
            if (anyGlobalContext != null) {
                anyGlobalContext.getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, id);
            }
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        switch (uriMatcher.match(uri)) {
            case PROCESS:
                // The second argument is the conflict algorithm; selection and selectionArgs pass
                // through unchanged, so a null selection updates every row.
                affectedRows = database.getOpenHelper().getWritableDatabase().update(
                        "ProcessEntity", SQLiteDatabase.CONFLICT_NONE, values, selection, selectionArgs);
                if (affectedRows > 0) {
                    // Observers hear of the base URI, not the process URI that was passed in.
                    notifyUriChanged();
                }
                break;
            default:
                break;
        }

        return affectedRows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int affectedRows = 0;
        switch (uriMatcher.match(uri)) {
            case PROCESS:
                // A null selection deletes every row of ProcessEntity.
                affectedRows = database.getOpenHelper().getWritableDatabase().delete("ProcessEntity", selection, selectionArgs);
                if (affectedRows > 0) {
                    notifyUriChanged();
                }
                break;
            default:
                break;
        }

        return affectedRows;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        this.database.getOpenHelper().getWritableDatabase().beginTransaction();
        try {
            // Rows are written here rather than through insert, so observers hear of them only
            // after the commit; a non-PROCESS URI throws on the first row and lands in the catch.
            for (ContentValues value : values) {
                if (uriMatcher.match(uri) != PROCESS) {
                    throw new SQLException("Failed to add a record into " + uri);
                }
                final long id = this.database.getOpenHelper().getWritableDatabase().insert(
                        "ProcessEntity", SQLiteDatabase.CONFLICT_NONE, value);
                if (id <= 0) {
                    throw new SQLException("Failed to add a record into " + uri);
                }
                count++;
            }
            this.database.getOpenHelper().getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logError(TAG, e.getMessage(), e);
            // the transaction is rolled back, so no row is stored
            count = 0;
        } finally {
            this.database.getOpenHelper().getWritableDatabase().endTransaction();
        }
        final Context anyGlobalContext = getContext();
        // An empty array or a rolled-back batch leaves count at 0, so no notification is sent.
        if (count > 0 && anyGlobalContext != null) {
            anyGlobalContext.getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(
            final ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        database.getOpenHelper().getWritableDatabase().beginTransaction();
        try {
            // The base implementation calls this provider's insert, update and delete on this
            // thread, so their writes join this transaction and an exception rolls back every
            // earlier operation.
            final ContentProviderResult[] result = super.applyBatch(operations);
            database.getOpenHelper().getWritableDatabase().setTransactionSuccessful();
            return result;
        } catch (OperationApplicationException | RuntimeException e) {
            Logger2.logError(TAG, e.getMessage(), e);
            // The failure is logged and rethrown; the rollback happens in finally.
            throw e;
        } finally {
            database.getOpenHelper().getWritableDatabase().endTransaction();
            // Runs on every outcome, including the failure path.
            notifyUriChanged();
        }
    }

    /**
     * Announces a change on the provider's root URI; update, delete and applyBatch use this rather
     * than the URI they were given.
     */
    private void notifyUriChanged() {
        getContext().getContentResolver().notifyChange(buildBaseUri(getContext()), null);
    }
}
