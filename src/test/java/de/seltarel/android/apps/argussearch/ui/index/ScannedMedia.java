package de.seltarel.android.apps.argussearch.ui.index;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.argusmedia.scanner.MediaStoreSync;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test fixture of the screen tests: a device media store holding folder DCIM (_id 10) with a.jpg (_id 11) and
 * b.png (_id 12), scanned into the media database, with Room, Rx and paging running on the calling thread.
 */
public final class ScannedMedia {

    /** The media store: one table with the MediaStore.Files columns the scan reads. */
    public static final class Store extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, media_type INTEGER, mime_type TEXT, _display_name TEXT,"
                    + " title TEXT, date_modified INTEGER, parent INTEGER, datetaken INTEGER, bucket_id INTEGER, width INTEGER,"
                    + " height INTEGER, orientation INTEGER, _data TEXT)");
            return true;
        }

        void add(long id, int mediaType, String mime, String name, long parent, String data) {
            db.execSQL("INSERT INTO files VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{id, mediaType, mime, name, name, 100, parent, 1000 * id, parent, 64, 48, 0, data});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        /** Serves a file's bytes from its _data path. */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            Cursor cursor = db.query("files", new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()},
                    null, null, null);
            try {
                cursor.moveToFirst();
                return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
            } finally {
                cursor.close();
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
            return 0;
        }
    }

    public final ArgusMediaDatabase db;

    public ScannedMedia(String imageDir) throws ReflectiveOperationException {
        // the database singletons of an earlier test hold that test's application
        for (Class<?> owner : new Class<?>[]{ArgusMediaDatabase.class, MediaRepositoryImpl.class}) {
            java.lang.reflect.Field field = owner.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                runnable.run();
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                runnable.run();
            }

            @Override
            public boolean isMainThread() {
                return true;
            }
        });
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Store store = Robolectric.setupContentProvider(Store.class, "media");
        store.add(10, 0, null, "DCIM", 1, imageDir);
        store.add(11, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", "a.jpg", 10, imageDir + "/a.jpg");
        store.add(12, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/png", "b.png", 10, imageDir + "/b.png");
        db = ArgusMediaDatabase.getInstance(context);
        new MediaStoreSync().scan(context, db);
    }

    /** The media database id of the image with media-store id 11 or 12. */
    public String imageId(int storeId) {
        return db.getCacheDao().loadMedia("content://media/external/file/" + storeId).id;
    }

    public int count(String sql, String... args) {
        Cursor cursor = db.query(sql, args);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public static void reset() {
        ArchTaskExecutor.getInstance().setDelegate(null);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }
}
