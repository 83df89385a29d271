/*
 * Drives SearchEngineImpl over pages stored with TedDocumentStoreTest's helper in the Robolectric
 * SQLite database. The char maps registered while storing are served as the asset
 * "etc/charMaps.store". Then the test checks a hit's position, case handling, a two-thread search
 * over two pages, and termination. The steps build on each other: the builder is reused, and its
 * fields are changed and reset between searches.
 */
package de.seltarel.ted_mobilesearch.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmezo.misc.types.CharMapStore;
import com.belmezo.misc.types.TerminateControl;
import com.belmezo.misc.util.ResourceLoader;

import de.seltarel.android.storage.SqliteHelper;
import de.seltarel.android.storage.StorageFactory;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.storage.TedDocumentStore;
import de.seltarel.storage.TedDocumentStoreTest;
import de.seltarel.ted.types.Page;
import de.seltarel.ted_mobilesearch.api.SearchHit;
import de.seltarel.ted_mobilesearch.api.SearchResults;
import de.seltarel.ted_mobilesearch.model.SearchDefinitionBuilder;
import de.seltarel.ted_storage.storage.DbStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchEngineImplTest {

    /**
     * A second image, stored and added to the search halfway through the test.
     */
    static final String OTHER = "content://media/external/images/media/9";

    private Context context;

    @After
    public void tearDown() {
        SqliteHelper.getInstance(context, "teddatastorage").close();
    }

    @Test
    public void findsTheStoredTextAtItsPlace() throws Exception {
        // Clears the singletons so the test opens a new database; the DbStorage statics are set
        // before storage is created.
        for (Class<?> c : new Class<?>[]{SqliteHelper.class, StorageFactory.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DbStorage.filenameLength = Integer.MAX_VALUE;
        DbStorage.useStringIds = false;
        context = RuntimeEnvironment.getApplication();
        TedDocumentStore store = new TedDocumentStore(StorageFactory.getInstance(context, "teddatastorage"));
        // The text has 17 characters; "quick" sits at indices 6 to 10.
        Page page = TedDocumentStoreTest.page(store, TedDocumentStoreTest.URL, "  the quick fox  ");
        assertTrue(store.storePage(page));

        // the char map store the app ships as an asset: here the maps registered while storing
        final byte[] charMaps = String.join("\n", CharMapStore.listEntries()).getBytes("UTF-8");
        ResourceLoader.setExternalLoader(name -> name.equals("etc/charMaps.store") ? new ByteArrayInputStream(charMaps) : null);
        SearchEngineImpl engine = new SearchEngineImpl(store, context.getFilesDir().getPath());
        engine.initialize();
        SearchDefinitionBuilder builder = new SearchDefinitionBuilder();
        builder.mediaUrls.add(TedDocumentStoreTest.URL);

        SearchResults res = engine.search(builder.build("quick"), null, null);
        assertEquals(1, res.getHits().size());
        SearchHit hit = res.getHits().get(0);
        assertEquals(TedDocumentStoreTest.URL, hit.getMediaUrl());
        Rectangle2DInt box = hit.getBoundingPolygon().getBounds();
        // "quick" covers frames 6..10 of 17 across the part's 100 px from x = 10
        assertEquals(20, box.y);
        assertEquals(30, box.h);
        // 100 px over 17 frames is about 5.88 px per frame. Frame 6 starts near 10 + 35.3 = 45.3
        // and frame 10 ends near 10 + 64.7 = 74.7.
        assertTrue(box.x >= 40 && box.x <= 50 && box.x + box.w >= 70 && box.x + box.w <= 80);

        assertEquals(0, engine.search(builder.build("zebra"), null, null).getHits().size());
        // without case the upper-cased stream answers either spelling; with case only the stored one
        assertEquals(1, engine.search(builder.build("QUICK"), null, null).getHits().size());
        builder.caseSensitive = true;
        assertEquals(1, engine.search(builder.build("quick"), null, null).getHits().size());
        assertEquals(0, engine.search(builder.build("QUICK"), null, null).getHits().size());
        // Reset so the following searches ignore case again.
        builder.caseSensitive = false;

        // two workers share the one stream of matrices
        Page other = TedDocumentStoreTest.page(store, OTHER, " quack quick ");
        assertTrue(store.storePage(other));
        builder.mediaUrls.add(OTHER);
        builder.maxNumThreads(2);
        List<SearchHit> hits = engine.search(builder.build("quick"), null, null).getHits();
        // One hit per page, so "quack" does not add a hit.
        assertEquals(2, hits.size());
        // Hits come back with the higher score first.
        assertTrue(hits.get(0).getScore() >= hits.get(1).getScore());

        // a terminated search stops before the first matrix
        TerminateControl stop = new TerminateControl() {
            public void setTerminate(boolean terminate) {
            }

            public boolean isTerminated() {
                return true;
            }
        };
        // With the search stopped before any matrix is read, no hits come back.
        assertEquals(0, engine.search(builder.build("quick"), stop, null).getHits().size());
        engine.shutdown();
    }
}
