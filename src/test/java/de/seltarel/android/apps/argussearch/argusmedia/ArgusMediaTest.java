/*
 * Tests the media side of the app against real SQLite under Robolectric, with
 * ManifestProvidersShadow registered as a shadow. It covers Room schema checks for the media and
 * suggestion databases, media-store scans into the media database, the provider's claim of
 * unhandled images, the index-status interactors and the suggestion store. Each test starts from a
 * ScannedMedia built on "/sdcard/DCIM" and reads its db, its store and its image ids. valueOf
 * reads a LiveData's current value, and count reads a cursor's row count.
 */
package de.seltarel.android.apps.argussearch.argusmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import de.seltarel.android.apps.argussearch.argusmedia.model.ProcessEntity;
import de.seltarel.android.apps.argussearch.argusmedia.provider.ArgusMediaProvider;
import de.seltarel.android.apps.argussearch.argusmedia.scanner.MediaStoreSync;
import de.seltarel.android.apps.argussearch.data.AppExecutors;
import de.seltarel.android.apps.argussearch.data.SuggestionDataStore;
import de.seltarel.android.apps.argussearch.data.sync.mediastore2argusfile.MS2AmSyncService;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageCountQuery;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageCountSource;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.images.ImageStatsRepository;
import de.seltarel.android.apps.argussearch.domain.interactor.images.IndexStatusInteractor;
import de.seltarel.android.apps.argussearch.domain.interactor.images.SearchLimitStore;
import de.seltarel.android.apps.argussearch.domain.interactor.images.status.IndexStatus2;
import de.seltarel.android.apps.argussearch.suggestion.SuggestionDatabase;
import de.seltarel.android.apps.argussearch.suggestion.SuggestionEntity;
import de.seltarel.android.apps.argussearch.ui.index.ScannedMedia;
import de.seltarel.android.misc_android.util.ManifestProvidersShadow;

import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The media database, the media-store scan, the provider's claim and the count interactors (real SQLite). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManifestProvidersShadow.class)
public class ArgusMediaTest {

    private Application context;
    private ScannedMedia scanned;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Every test gets its own ScannedMedia, which already holds the scanned media database
        // that the tests read through scanned.db.
        scanned = new ScannedMedia("/sdcard/DCIM");
    }

    @After
    public void tearDown() {
        // reset is static, so it runs after each test and before the next setUp creates a new
        // ScannedMedia.
        ScannedMedia.reset();
    }

    /**
     * observeForever delivers a value that is already set at once on this thread, so the holder is
     * filled before the method returns; if there is no value yet, the method returns null. The
     * observer is never removed, so the LiveData stays observed afterwards.
     */
    private static <T> T valueOf(LiveData<T> liveData) {
        final Object[] holder = new Object[1];
        liveData.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T value) {
                holder[0] = value;
            }
        });
        @SuppressWarnings("unchecked") T value = (T) holder[0];
        return value;
    }

    /**
     * Closes the cursor even when getCount throws, so callers can pass a query result straight in.
     */
    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Does nothing in migrate; its from and to versions only tell Room which version step it
     * covers.
     */
    private static class NoOp extends Migration {
        NoOp(int from, int to) {
            super(from, to);
        }

        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    }

    @Test
    public void bothDatabasesOpenAndPassRoomsSchemaCheck() {
        // Room creates the schema; a no-op migration then makes Room validate the created tables
        RoomDatabase media = Room.databaseBuilder(context, ArgusMediaDatabase.class, "check.db").build();
        // Setting user_version to 3 makes the next open find version 3 and upgrade through NoOp(3,
        // 4), so the opened file must then report version 4.
        media.getOpenHelper().getWritableDatabase().execSQL("PRAGMA user_version = 3");
        media.close();
        media = Room.databaseBuilder(context, ArgusMediaDatabase.class, "check.db").addMigrations(new NoOp(3, 4)).build();
        assertEquals(4, media.getOpenHelper().getWritableDatabase().getVersion());
        media.close();

        RoomDatabase suggestions = Room.databaseBuilder(context, SuggestionDatabase.class, "check2.db").build();
        suggestions.getOpenHelper().getWritableDatabase().execSQL("PRAGMA user_version = 2");
        suggestions.close();
        // The suggestion database goes the other way: user_version 2 lies above the target 1, so
        // Room runs NoOp(2, 1) as a downgrade and the file ends at version 1.
        suggestions = Room.databaseBuilder(context, SuggestionDatabase.class, "check2.db").addMigrations(new NoOp(2, 1)).build();
        assertEquals(1, suggestions.getOpenHelper().getWritableDatabase().getVersion());
        suggestions.close();
    }

    @Test
    public void mediaStoreScanFillsTheMediaDatabase() {
        ArgusMediaDatabase db = scanned.db;
        String files = MediaStore.Files.getContentUri("external").toString();
        // Two image rows must come from the scan that ScannedMedia ran in setUp.
        assertEquals(2, count(db.getCacheDao().openCursor(files, "image")));
        Cursor folder = db.getCacheDao().openCursor(files, "asset_collection");
        folder.moveToFirst();
        String folderId = folder.getString(folder.getColumnIndexOrThrow("media_file_id"));
        folder.close();
        // The folder row's id looks up its descendants in the history table, which must be the two
        // images.
        assertEquals(2, db.getHistoryDao().findDescendants(folderId).size());
        // Three default process rows match the three media file rows checked below: two images
        // plus one folder.
        assertEquals(3, count(db.query("SELECT * FROM ProcessEntity WHERE process_process_type='default'", null)));

        // a second scan of the unchanged store adds nothing
        new MediaStoreSync().scan(context, db);
        assertEquals(3, count(db.query("SELECT * FROM MediaFileEntity", null)));
    }

    @Test
    public void aFolderModifiedInTheMediaStoreIsUpdatedByTheNextScan() {
        // the folder's stored date is its file's modification time in milliseconds
        Uri files = MediaStore.Files.getContentUri("external");
        ContentValues values = new ContentValues();
        // Row 10 is pointed at the real cache directory, so the first scan stores that directory's
        // modification time for the folder.
        values.put("_data", context.getCacheDir().getPath());
        context.getContentResolver().update(files, values, "_id=10", null);
        new MediaStoreSync().scan(context, scanned.db);

        // the media store gives its modification dates in seconds
        values = new ContentValues();
        values.put("title", "Camera");
        // Sixty seconds past the current time in seconds. Scaled to milliseconds, it is later than
        // the directory's stored time, so the second scan sees the folder as modified and takes
        // the new title.
        values.put("date_modified", System.currentTimeMillis() / 1000 + 60);
        context.getContentResolver().update(files, values, "_id=10", null);
        new MediaStoreSync().scan(context, scanned.db);
        assertEquals("Camera", scanned.db.getCacheDao().loadMedia("content://media/external/file/10").displayName);
    }

    @Test
    public void syncWorkRedeliveredToANewProcessStillScans() throws Exception {
        // Adds image 13 under parent 10 to the media store; the database filled in setUp does not
        // have it yet, so only a new scan can store it.
        scanned.store.add(13, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/png", "c.png", 10, 13000, 64, 48,
                "/sdcard/DCIM/c.png");
        MS2AmSyncService service = Robolectric.buildService(MS2AmSyncService.class).create().get();
        // a new process has no stamp of its own when the queued work of the killed one arrives
        Field last = MS2AmSyncService.class.getDeclaredField("lastSyncTime");
        last.setAccessible(true);
        // lastSyncTime is static, so it is written with a null target.
        last.set(null, 0L);
        Method onHandleWork = MS2AmSyncService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        // onHandleWork is invoked by reflection with a LAST stamp of 1234, which differs from the
        // process's 0. The scan must still run and store file 13.
        onHandleWork.invoke(service, new Intent().putExtra("LAST", 1234L));
        assertNotNull(scanned.db.getCacheDao().loadMedia("content://media/external/file/13"));
    }

    @Test
    public void providerClaimsTheNextUnhandledImageForAWorkerAndUpdatesItsStatus() {
        ArgusMediaDatabase db = scanned.db;
        MediaRepositoryImpl repository = MediaRepositoryImpl.getInstance(context);
        // setCollectionFlag sets 250 for "default", and the folder that holds image 11 gets flag
        // 1.
        repository.setCollectionFlag("default", 250);
        String folderId = db.getHistoryDao().findAncestors(scanned.imageId(11)).get(0);
        repository.updateCollectionFlag(folderId, 1);

        Robolectric.setupContentProvider(ArgusMediaProvider.class);
        // The claim URI carries the worker id and the process type as query parameters. A query on
        // it returns the claimed row, or null once no row is left.
        Uri claim = ArgusMediaProvider.getArgusFileUri(context).buildUpon()
                .appendQueryParameter("process_worker_id", "worker1")
                .appendQueryParameter("process_process_type", "default").build();
        Cursor cursor = context.getContentResolver().query(claim, null, null, null, null);
        assertNotNull(cursor);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String fileId = cursor.getString(cursor.getColumnIndexOrThrow("media_file_id"));
        // The first claim yields file 12, not 11, and records worker1 on that file's process row.
        assertEquals("content://media/external/file/12", cursor.getString(cursor.getColumnIndexOrThrow("media_file_uri")));
        cursor.close();
        ProcessEntity process = db.getFavoriteDao().findProcessing(fileId);
        assertEquals("worker1", process.workerId);

        // the other image goes to the next worker, then nothing is left
        Cursor second = context.getContentResolver().query(claim.buildUpon().build(), null, null, null, null);
        assertEquals(1, second.getCount());
        second.close();
        assertNull(context.getContentResolver().query(claim, null, null, null, null));

        ContentValues values = new ContentValues();
        values.put("process_process_status", 2);
        // Status 2, written through the provider's process URI for the claimed row, must update
        // exactly one row and count as one processed image.
        assertEquals(1, context.getContentResolver().update(ArgusMediaProvider.getProcessUri(context), values,
                "process_id=?", new String[]{process.id}));
        assertEquals(Integer.valueOf(1), db.getFavoriteDao().getProcessedCount("image"));
    }

    @Test
    public void indexStatusAndLimitInteractorsReportTheRows() {
        ArgusMediaDatabase db = scanned.db;
        MediaRepositoryImpl repository = MediaRepositoryImpl.getInstance(context);
        // The limit is set through SearchLimitStore; then image 11's folder is marked and image 11
        // gets status 2 for "default".
        new SearchLimitStore(repository).setLimit(250);
        String imageId = scanned.imageId(11);
        repository.updateCollectionFlag(db.getHistoryDao().findAncestors(imageId).get(0), 1);
        db.getFavoriteDao().setStatus(imageId, "default", 2);

        // Trampoline schedulers run the interactor's work on the calling thread, so valueOf sees
        // the combined status at once.
        IndexStatusInteractor interactor = new IndexStatusInteractor(Schedulers.trampoline(), Schedulers.trampoline(),
                new ImageCountQuery(repository), new ImageCountSource(repository),
                new ImageRepository(repository), new ImageStatsRepository(repository));
        LiveData<IndexStatus2> status = interactor.observeIndexStatus();
        // one of two selected images indexed, limit 250
        assertEquals(new IndexStatus2(1, 250, 2, 1), valueOf(status));

        new SearchLimitStore(repository).setLimit(1000);
        // After the limit changes, status already holds the new value without a new observer,
        // because valueOf left its observer registered.
        assertEquals(new IndexStatus2(1, 1000, 2, 1), status.getValue());
        // ImageCountQuery reads the same stored limit, 1000.
        assertEquals(Integer.valueOf(1000), valueOf(new ImageCountQuery(repository).observeCountFor("default")));
    }

    @Test
    public void suggestionsAreStoredAndQueried() throws Exception {
        SuggestionDatabase database = SuggestionDatabase.getInstance(context);
        SuggestionDataStore store = new SuggestionDataStore(database);
        store.insert("invoice 2017");
        store.insert("invitation");
        store.insert("receipt");
        store.insert("invoice 2017");
        final CountDownLatch done = new CountDownLatch(1);
        // A no-op task is queued on the disk IO executor and awaited for up to 10 seconds, so the
        // query runs after that executor has reached it. The result of await is not checked.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);

        // "inv" matches "invoice 2017" and "invitation" but not "receipt", giving 2.
        List<SuggestionEntity> found = valueOf(database.suggestionDao().searchLive("inv"));
        assertEquals(2, found.size());
        // the repeated expression was updated, not added
        assertEquals(3, count(database.query("SELECT * FROM SuggestionEntity", null)));
    }
}
