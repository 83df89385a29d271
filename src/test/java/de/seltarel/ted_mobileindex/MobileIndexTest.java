package de.seltarel.ted_mobileindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileIndexTest {

    private Context context;

    @After
    public void tearDown() {
        SqliteHelper.getInstance(context, "teddatastorage").close();
    }

    @Test
    public void listsLooksUpAndRemovesIndexedImages() throws Exception {
        for (Class<?> c : new Class<?>[]{SqliteHelper.class, StorageFactory.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DbStorage.filenameLength = Integer.MAX_VALUE;
        DbStorage.useStringIds = false;
        context = RuntimeEnvironment.getApplication();
        TedDocumentStore store = new TedDocumentStore(StorageFactory.getInstance(context, "teddatastorage"));
        String url = TedDocumentStoreTest.URL;
        TedDocumentStoreTest.page(store, url, " abc ");
        MobileIndex index = new MobileIndex(store, store, context.getFilesDir().getPath(), "net.tf");

        assertTrue(index.isIndexed(url));
        assertFalse(index.isIndexed("content://media/external/images/media/8"));
        assertEquals(Collections.singletonList(url), index.listFilenames());
        List<Polygon2DInt> polys = index.getPolygons(url);
        assertEquals(1, polys.size());
        assertEquals(10, polys.get(0).getBounds().x);

        assertTrue(index.removeImages(url));
        assertFalse(index.isIndexed(url));
        assertTrue(index.listFilenames().isEmpty());
    }
}
