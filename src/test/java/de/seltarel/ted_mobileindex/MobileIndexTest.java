/*
 * Tests MobileIndex directly over a TedDocumentStore on the Robolectric SQLite database. The first
 * test stores a page with TedDocumentStoreTest's helper, then checks listing, lookup, polygons and
 * removal. The second test renders "hello world" to a PNG and serves it through the shadow content
 * resolver. It indexes that image with a classifier file loaded from the app's assets, after first
 * feeding an image that cannot be read. Each test builds its store through store(), which needs
 * context to be set first; tearDown closes the database.
 */
package de.seltarel.ted_mobileindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.belmezo.misc.util.ResourceLoader;

import de.seltarel.android.io.AssetStreamOpener;
import de.seltarel.android.io.ContentUriReader;
import de.seltarel.imaging.io.ImageSourceRegistry;

import de.seltarel.android.storage.SqliteHelper;
import de.seltarel.android.storage.StorageFactory;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.storage.TedDocumentStore;
import de.seltarel.storage.TedDocumentStoreTest;
import de.seltarel.ted_storage.storage.DbStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MobileIndexTest {

    /**
     * Assigned at the start of each test, before store() and tearDown use it.
     */
    private Context context;

    @After
    public void tearDown() {
        SqliteHelper.getInstance(context, "teddatastorage").close();
    }

    /**
     * Clears both singletons so StorageFactory opens a new database for the test. The DbStorage
     * statics are set before the storage is created.
     */
    private TedDocumentStore store() throws Exception {
        for (Class<?> c : new Class<?>[]{SqliteHelper.class, StorageFactory.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DbStorage.filenameLength = Integer.MAX_VALUE;
        DbStorage.useStringIds = false;
        return new TedDocumentStore(StorageFactory.getInstance(context, "teddatastorage"));
    }

    @Test
    public void listsLooksUpAndRemovesIndexedImages() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TedDocumentStore store = store();
        String url = TedDocumentStoreTest.URL;
        TedDocumentStoreTest.page(store, url, " abc ");
        // The one store fills both of the first two parameters.
        MobileIndex index = new MobileIndex(store, store, context.getFilesDir().getPath(), "net.tf");

        assertTrue(index.isIndexed(url));
        // A URL that was never stored is not indexed.
        assertFalse(index.isIndexed("content://media/external/images/media/8"));
        assertEquals(Collections.singletonList(url), index.listFilenames());
        List<Polygon2DInt> polys = index.getPolygons(url);
        assertEquals(1, polys.size());
        // The page helper places its part at x = 10.
        assertEquals(10, polys.get(0).getBounds().x);

        assertTrue(index.removeImages(url));
        assertFalse(index.isIndexed(url));
        // Removal leaves the listing empty, since only one page was stored.
        assertTrue(index.listFilenames().isEmpty());
    }

    @Test
    public void indexesAnImageWithTheShippedEngine() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TedDocumentStore store = store();
        // A grey 400 x 120 image with 40 px text on baseline 70, starting at x = 20.
        BufferedImage img = new BufferedImage(400, 120, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 120);
        g.setColor(Color.BLACK);
        g.setFont(new Font("SansSerif", Font.PLAIN, 40));
        g.drawString("hello world", 20, 70);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        String url = "content://media/external/images/media/5";
        Shadows.shadowOf(context.getContentResolver()).registerInputStream(Uri.parse(url), new ByteArrayInputStream(png.toByteArray()));
        // Registers a reader for content URLs, so the indexer can open the image through the
        // content resolver.
        ImageSourceRegistry.register(new ContentUriReader(context));
        // The classifier path given below is resolved through this asset loader.
        ResourceLoader.setExternalLoader(new AssetStreamOpener(context.getAssets()));

        MobileIndex index = new MobileIndex(store, store, context.getFilesDir().getPath(), "data/classify/mega_fast_euro_vb_mvn.tf");
        assertTrue(index.initialize());
        // a first image that yields no page leaves the new index usable for the next one
        String broken = "content://media/external/images/media/6";
        // Three bytes are not a decodable image, so indexing throws IOException.
        Shadows.shadowOf(context.getContentResolver()).registerInputStream(Uri.parse(broken), new ByteArrayInputStream(new byte[]{1, 2, 3}));
        assertThrows(IOException.class, () -> index.indexImage(broken, null));
        assertTrue(index.indexImage(url, null));
        assertTrue(index.isIndexed(url));
        Rectangle2DInt text = index.getPolygons(url).get(0).getBounds();
        // The box must start within 15..30 around the drawn x = 20, and lie vertically within
        // 30..85 around baseline 70.
        assertTrue(text.x >= 15 && text.x <= 30 && text.y >= 30 && text.y + text.h <= 85);
        index.shutdown();
    }
}
