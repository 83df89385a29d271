/*
 * Sets up the shared test fixture for the screen tests. The constructor first clears the database
 * singletons and routes Rx and arch executor work onto the calling thread. It then registers a
 * fake media store with one folder and two images and scans it into the media database. After
 * construction, database writes and LiveData or paging updates finish before the caller's next
 * statement. reset undoes the scheduler and executor overrides and is called from the tests'
 * tearDown. The singleton fields are not cleared by reset, only by the next constructor.
 */
package de.seltarel.android.apps.argussearch.ui.index;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.arch.core.executor.ArchTaskExecutor;
import android.arch.core.executor.TaskExecutor;
import android.database.Cursor;
import android.provider.MediaStore;

import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.argusmedia.FakeMediaStore;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.argusmedia.scanner.MediaStoreSync;
import de.seltarel.android.apps.argussearch.suggestion.SuggestionDatabase;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test fixture of the screen tests: a device media store holding folder DCIM (_id 10) with a.jpg (_id 11) and
 * b.png (_id 12), scanned into the media database, with Room, Rx and paging running on the calling thread.
 */
public final class ScannedMedia {

    /**
     * Obtained after the singletons are cleared, so it is bound to the current test's application.
     */
    public final ArgusMediaDatabase db;
    /**
     * Tests can add rows here and rescan with MediaStoreSync.
     */
    public final FakeMediaStore store;

    /**
     * Throws if any of the three classes lacks a declared field named instance.
     */
    public ScannedMedia(String imageDir) throws ReflectiveOperationException {
        // the database singletons of an earlier test hold that test's application
        for (Class<?> owner : new Class<?>[]{ArgusMediaDatabase.class, MediaRepositoryImpl.class, SuggestionDatabase.class}) {
            java.lang.reflect.Field field = owner.getDeclaredField("instance");
            field.setAccessible(true);
            // A null target sets the static field, so the next getInstance builds a fresh object.
            field.set(null, null);
        }
        // The trampoline runs work on the subscribing thread, so database work started by the
        // screens completes synchronously.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Disk IO and main-thread posts run inline. isMainThread answers true so main-thread
        // checks pass on the test thread.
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
        // Granted before the scan, which reads the media store.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // The folder row: media type 0, a null MIME type and the image directory as its path. The
        // two image rows name it as their parent.
        store.add(10, 0, null, "DCIM", 1, 10000, 64, 48, imageDir);
        store.add(11, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/jpeg", "a.jpg", 10, 11000, 64, 48, imageDir + "/a.jpg");
        store.add(12, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/png", "b.png", 10, 12000, 64, 48, imageDir + "/b.png");
        db = ArgusMediaDatabase.getInstance(context);
        // Copies the store rows into the database. The image ids used by the tests exist only
        // after this step.
        new MediaStoreSync().scan(context, db);
    }

    /** The media database id of the image with media-store id 11 or 12. */
    public String imageId(int storeId) {
        // Looks up the stored media by its content URI and returns its database id.
        return db.getCacheDao().loadMedia("content://media/external/file/" + storeId).id;
    }

    /**
     * Returns the number of rows the query yields, closing the cursor even if counting throws.
     */
    public int count(String sql, String... args) {
        Cursor cursor = db.query(sql, args);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    public static void reset() {
        // A null delegate restores the default executor, and the Rx resets remove every handler
        // set in the constructor.
        ArchTaskExecutor.getInstance().setDelegate(null);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }
}
