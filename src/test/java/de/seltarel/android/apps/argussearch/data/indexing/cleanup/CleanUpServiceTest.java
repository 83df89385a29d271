/*
 * Drives CleanUpService once over a prepared state. Photos are scanned into the media database and
 * two claims are written by hand. The running-service list holds only Indexservice1, and the index
 * has an entry for a photo the media store lacks. After the service handles its work, the stray
 * entry must be gone, the running worker's claim kept and the stopped worker's claim cleared.
 */
package de.seltarel.android.apps.argussearch.data.indexing.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.argusmedia.scanner.MediaStoreSync;
import de.seltarel.android.apps.argussearch.data.indexing.service.IndexJobServiceTest;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexService2;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.Indexservice1;
import de.seltarel.android.apps.argussearch.index.IndexUtils;
import de.seltarel.android.ted_argusindex_android.factory.MobileIndexFactory;
import de.seltarel.ted_mobileindex.IndexService;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clean-up job: index entries of vanished photos go, idle workers' claims are released. */
@RunWith(RobolectricTestRunner.class)
public class CleanUpServiceTest {

    private static String workerOf(ArgusMediaDatabase db, String uri) {
        // Joins each default process row to its media file by id and returns the worker id of the
        // first row for the given URI.
        try (Cursor row = db.query("SELECT process_worker_id FROM ProcessEntity, MediaFileEntity WHERE media_file_uri=?"
                + " AND process_media_file_id=media_file_id AND process_process_type='default'", new Object[]{uri})) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    @Test
    public void cleanUpDropsVanishedPhotosAndReleasesIdleWorkers() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        IndexJobServiceTest.photos();
        ArgusMediaDatabase db = ArgusMediaDatabase.getInstance(context);
        // The scan creates the process rows that the claims below update.
        new MediaStoreSync().scan(context, db);
        // photo 11 claimed by the running Indexservice1, photo 12 by the stopped IndexService2
        String[][] claims = {{"11", Indexservice1.class.getName()}, {"12", IndexService2.class.getName()}};
        for (String[] claim : claims) {
            // The worker ids are service class names, and the row is matched by URI through a
            // sub-select on MediaFileEntity.
            db.getOpenHelper().getWritableDatabase().execSQL("UPDATE ProcessEntity SET process_worker_id=? WHERE"
                    + " process_media_file_id=(SELECT media_file_id FROM MediaFileEntity WHERE media_file_uri=?)",
                    new Object[]{claim[1], "content://media/external/file/" + claim[0]});
        }
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, Indexservice1.class);
        // The shadow ActivityManager reports only Indexservice1 as running, so the claim held by
        // IndexService2 counts as idle.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        // the index holds a photo the media store no longer has
        final String gone = "content://media/external/file/99";
        final byte[] png = IndexJobServiceTest.photo();
        // The resolver serves image bytes for the gone URI, so the index can read the photo even
        // though the media store has no such row.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(Uri.parse(gone), () -> new ByteArrayInputStream(png));
        IndexService index = MobileIndexFactory.create(context);
        assertTrue(index.initialize());
        index.indexImage(gone, IndexUtils.getDefaultIndexOptions(context));
        // The index is shut down before the check and before the clean-up makes its own instance
        // from the factory.
        index.shutdown();
        assertTrue(index.isIndexed(gone));

        CleanUpService.start(context);
        // lastRequestTime is static; its value after start is passed as the LAST extra, so the
        // work carries the stamp of the latest request.
        Field last = CleanUpService.class.getDeclaredField("lastRequestTime");
        last.setAccessible(true);
        // onHandleWork is called directly on a created service, so the work runs synchronously
        // inside the test.
        Robolectric.buildService(CleanUpService.class).create().get()
                .onHandleWork(new Intent().putExtra("LAST", (long) last.get(null)));

        // A new index instance is checked, so the removal must have reached the stored index.
        assertFalse(MobileIndexFactory.create(context).isIndexed(gone));
        assertEquals(Indexservice1.class.getName(), workerOf(db, "content://media/external/file/11"));
        // The stopped worker's claim is reset to the empty string, not to null.
        assertEquals("", workerOf(db, "content://media/external/file/12"));
    }
}
