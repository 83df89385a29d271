/*
 * The index job is driven end to end, from the scheduled job service through the foreground
 * service and the indexer thread to the engine's index, using a fake device media store and
 * generated PNG data. photos() and photo() build that device data; photos() is public so
 * IndexingManagerTest can reuse it. The first test runs a real indexing pass over two photos,
 * gathering every progress text the notification shows until the service stops itself. It then
 * checks the database rows and the engine's file list. The second test drives IndexingService
 * directly with stub indexer and queue objects to check that KILL ends the thread through
 * shutdown.
 */
package de.seltarel.android.apps.argussearch.data.indexing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import de.seltarel.android.apps.argussearch.argusmedia.ArgusMediaDatabase;
import de.seltarel.android.apps.argussearch.argusmedia.FakeMediaStore;
import de.seltarel.android.apps.argussearch.argusmedia.MediaRepositoryImpl;
import de.seltarel.android.apps.argussearch.argusmedia.provider.ArgusMediaProvider;
import de.seltarel.android.apps.argussearch.argusmedia.scanner.MediaStoreSync;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.IndexJobService1;
import de.seltarel.android.apps.argussearch.data.indexing.service.multi.Indexservice1;
import de.seltarel.android.apps.argussearch.production.R;
import de.seltarel.android.apps.argussearch.ui.onboard.SplashActivity;
import de.seltarel.android.misc_android.util.ManifestProvidersShadow;
import de.seltarel.android.ted_argusindex_android.factory.MobileIndexFactory;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexEntry;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexEntryRepository;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexStatus;
import de.seltarel.android.ted_argusindex_android.indexing.base.IndexStatusTracker;
import de.seltarel.android.ted_argusindex_android.indexing.base.ServiceControl;
import de.seltarel.android.ted_argusindex_android.indexing.service.IndexingService;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowService;

/** The index job: job service, foreground index service, indexer thread, provider queue and the engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManifestProvidersShadow.class)
public class IndexJobServiceTest {

    /** Sets up a device media store holding a folder (_id 10) with two photos (_id 11, 12). */
    public static void photos() {
        FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        store.add(10, 0, null, "DCIM", 1, 0, 0, 0, "/sdcard/DCIM");
        for (int id = 11; id <= 12; id++) {
            // The 320 and 120 passed for each photo match the size that photo() draws. Each photo
            // also gets its own 1000 * id value, which is 11000 and 12000.
            store.add(id, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "image/png", id + ".png", 10, 1000 * id, 320, 120,
                    "/sdcard/DCIM/" + id);
        }
    }

    /** A white photo with three dark text-like bars. */
    public static byte[] photo() throws Exception {
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 120);
        g.setColor(Color.BLACK);
        // Draws twelve black 14×20 bars, at x = 20, 44, … 284 and y 40 to 60, across the white
        // 320×120 image.
        for (int x = 20; x < 300; x += 24) {
            g.fillRect(x, 40, 14, 20);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is encoded as PNG into memory; nothing is written to disk.
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void jobServiceIndexesTheSelectedImagesAndPostsProgress() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        photos();
        // The app's own media provider has to be registered before the scan and the indexer can
        // reach it.
        Robolectric.setupContentProvider(ArgusMediaProvider.class);
        final byte[] png = photo();
        for (int id = 11; id <= 12; id++) {
            // The supplier builds a new stream from the same bytes on every open, so each photo
            // can be read more than once.
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(
                    Uri.parse("content://media/external/file/" + id), () -> new ByteArrayInputStream(png));
        }
        ArgusMediaDatabase db = ArgusMediaDatabase.getInstance(context);
        new MediaStoreSync().scan(context, db);
        MediaRepositoryImpl repository = MediaRepositoryImpl.getInstance(context);
        // Stores 250 for the "default" type, the same figure as the unpaid base limit in
        // IndexingManagerTest, so two photos stay well under it.
        repository.setCollectionFlag("default", 250);
        String image11 = db.getCacheDao().loadMedia("content://media/external/file/11").id;
        String image12 = db.getCacheDao().loadMedia("content://media/external/file/12").id;
        // Flags the first ancestor of image 11 with 1. Since both photos are in folder 10, this
        // selects both for indexing.
        repository.updateCollectionFlag(db.getHistoryDao().findAncestors(image11).get(0), 1);

        // the scheduler runs the job: it starts the foreground index service
        Robolectric.buildService(IndexJobService1.class).create().get().onStartJob(null);
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(Indexservice1.class.getName(), start.getComponent().getClassName());
        // Builds the started service from the very intent the job service sent, then creates it
        // and delivers one start command with flags 0 and start id 1.
        Indexservice1 service = Robolectric.buildService(Indexservice1.class, start).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        Notification progress = shadow.getLastForegroundNotification();
        assertNotNull(progress);
        assertEquals(context.getString(R.string.indexing_notification_title),
                progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // a tap on it opens the app through its launcher, which runs the licence check
        assertEquals(SplashActivity.class.getName(),
                shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());

        // the indexer thread claims both images, runs the engine on each and stops the service; the progress
        // reaches the foreground notification
        Set<String> shown = new HashSet<>();
        // The engine runs on its own thread at real speed, so the deadline is generous: 300
        // seconds.
        long end = System.currentTimeMillis() + 300_000;
        // The foreground notification is replaced on each update. Sampling it every 20 ms and
        // collecting every text keeps the "2 / 2" value even if later updates replace it.
        while (!(shadow.isStoppedBySelf() && shown.contains("2 / 2")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification shownNow = shadow.getLastForegroundNotification();
            if (shownNow != null) {
                shown.add(String.valueOf(shownNow.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
            Thread.sleep(20);
        }
        assertTrue(shown.toString(), shown.contains("2 / 2"));
        assertTrue(shadow.isStoppedBySelf());
        // both images indexed (status 2) and released by the worker
        for (String image : new String[]{image11, image12}) {
            // Reads the status and worker id that the queue left on each image's row for the
            // "default" type.
            try (Cursor row = db.query("SELECT process_process_status, process_worker_id FROM ProcessEntity"
                    + " WHERE process_media_file_id=? AND process_process_type='default'", new Object[]{image})) {
                assertTrue(row.moveToFirst());
                assertEquals(2, row.getInt(0));
                // An empty worker id means the indexer released the row after finishing it.
                assertEquals("", row.getString(1));
            }
        }
        // and the engine's index holds both photos
        List<String> indexed = MobileIndexFactory.create(context).listFilenames();
        assertTrue(indexed.toString(), indexed.containsAll(Arrays.asList(
                "content://media/external/file/11", "content://media/external/file/12")));
    }

    /** KILL ends the indexer thread through its shut-down, so the status returns to STOPPED, which a new START needs. */
    @Test
    public void killStopsTheIndexerThread() throws Exception {
        // A real temporary file gives the queue a path that exists on disk.
        final File image = File.createTempFile("photo", ".png");
        image.deleteOnExit();
        final AtomicInteger shutdowns = new AtomicInteger();
        // The stub indexer reports every image as indexed and counts the calls to shutdown, which
        // the test expects exactly once.
        IndexStatusTracker indexer = new IndexStatusTracker() {
            public boolean initialize() { return true; }
            public boolean isIndexed(String path) { return false; }
            public boolean removeImages(String... uris) { return true; }
            public IndexStatus indexImage(String uri) { return IndexStatus.INDEXED; }
            public void shutdown() { shutdowns.incrementAndGet(); }
        };
        // a queue that never runs dry: only a command ends the run
        IndexEntryRepository queue = new IndexEntryRepository() {
            // Every claim returns a new entry for the same file, so the run never ends for lack of
            // work.
            public IndexEntry claimNextEntry(String workerId) { return new IndexEntry("1", image.getPath()); }
            public void releaseEntry(IndexEntry entry) { }
            public void updateEntryStatus(IndexEntry entry, IndexStatus status) { }
        };
        IndexingService service = new IndexingService("worker", indexer, queue);
        service.sendCommand(ServiceControl.Command.START);
        // One 10-second deadline covers both waits, the one for RUNNING and the one for STOPPED.
        long end = System.currentTimeMillis() + 10_000;
        while (service.getStatus() != ServiceControl.Status.RUNNING && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // KILL is sent only once the thread reports RUNNING, so it is tested on a live run rather
        // than before the start.
        service.sendCommand(ServiceControl.Command.KILL);
        while (service.getStatus() != ServiceControl.Status.STOPPED && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(ServiceControl.Status.STOPPED, service.getStatus());
        assertEquals(1, shutdowns.get());
    }
}
