/*
 * Indexes rendered text images and searches them with the engine files the app ships, under
 * Robolectric. The first test draws text lines into PNGs with Java2D and serves them through the
 * shadow content resolver. It indexes them through MobileIndexFactory, counts the stored SQLite
 * rows, then searches them with an engine from SearchEngineFactory. The second test skips
 * recognition: it loads the networks' char maps from assets, builds a matrix for known text,
 * stores a page as indexing does, and checks where the hit lands. Both tests use the database
 * "teddatastorage", so singletons are cleared before each test and the helper is closed after it.
 */
package de.seltarel.ted_mobileindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.CharMapStore;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.ResourceLoader;
import com.belmezo.misc.util.Serializer;

import de.seltarel.android.apps.argussearch.data.AppPrefs;
import de.seltarel.android.io.AssetStreamOpener;
import de.seltarel.android.search.SearchEngineFactory;
import de.seltarel.android.storage.LockingStorage;
import de.seltarel.android.storage.SqliteHelper;
import de.seltarel.android.storage.StorageFactory;
import de.seltarel.android.ted_argusindex_android.factory.MobileIndexFactory;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDtexttype;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.reco.types.SNetwork;
import de.seltarel.storage.TedDocumentStore;
import de.seltarel.ted.types.Block;
import de.seltarel.ted.types.Document;
import de.seltarel.ted.types.ImageOnDemand;
import de.seltarel.ted.types.Line;
import de.seltarel.ted.types.Page;
import de.seltarel.ted.types.Part;
import de.seltarel.ted_mobilesearch.api.SearchHit;
import de.seltarel.ted_mobilesearch.api.SearchEngine;
import de.seltarel.ted_mobilesearch.model.SearchDefinitionBuilder;
import de.seltarel.ted_storage.storage.DbStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/** The engine files the app ships, used as the app uses them: index a made photo, then search it. */
@RunWith(RobolectricTestRunner.class)
public class EngineAssetsTest {

    /**
     * The first test appends the photo's index, giving ".../420", ".../421" and ".../422"; the
     * second test uses the value unchanged.
     */
    static final String URL = "content://media/external/images/media/42";
    /** baselines of the text lines of the made photos */
    static final int[] BASE = {80, 180, 280};

    /**
     * Set in setUp and used again by tearDown, rows and find.
     */
    private Context context;

    /**
     * Clears a static field called "instance" by reflection, so the next getInstance builds a new
     * object; it throws NoSuchFieldException if the class has no such field.
     */
    private static void reset(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * The three singletons are cleared before each test, so the test opens its storage anew
     * instead of reusing objects left from the previous test.
     */
    @Before
    public void setUp() throws Exception {
        reset(SqliteHelper.class);
        reset(StorageFactory.class);
        reset(LockingStorage.class);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Closing the database here lets the next test's reset start from a closed connection.
        SqliteHelper.getInstance(context, "teddatastorage").close();
    }

    /** a photo (PNG) of printed text: black DejaVu Sans on white, one line at each of BASE */
    static byte[] photo(String... lines) throws Exception {
        // The 640 x 360 canvas holds only three lines, one per BASE entry; passing a fourth line
        // makes BASE[3] throw ArrayIndexOutOfBoundsException.
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 360);
        // Antialiasing gives the glyphs grey edge pixels instead of hard black and white steps.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        // AWT falls back to a default font when this family is not installed, so the glyph shapes
        // can differ between machines.
        g.setFont(new Font("DejaVu Sans", Font.PLAIN, 30));
        for (int i = 0; i < lines.length; i++) {
            // drawString takes the baseline as y, so capitals rise above BASE[i] and descenders
            // drop below it; the polygon check allows for both.
            g.drawString(lines[i], 40, BASE[i]);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the indexer reads exactly the rendered pixels.
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * count(*) always yields one row, but the cursor starts before it, so moveToNext must run
     * before getInt. The table name is concatenated into the SQL and is only ever given as a fixed
     * literal here.
     */
    private int rows(String table) {
        SQLiteDatabase db = SqliteHelper.getInstance(context, "teddatastorage").getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null)) {
            c.moveToNext();
            return c.getInt(0);
        }
    }

    /** the photos a word finds, searched as the search tab does with its default settings */
    private Set<String> find(SearchEngine engine, Set<String> urls, String word) {
        // mediaUrls restricts the search to the given photos, and the limit of 10000 keeps any hit
        // from being cut off; threshold and thread count come from the app's preferences.
        SearchDefinitionBuilder builder = new SearchDefinitionBuilder();
        builder.mediaUrls = urls;
        builder.threshold(AppPrefs.getSearchThreshold(context));
        builder.maxNumResults(10000);
        builder.maxNumThreads(AppPrefs.getSearchThreadNumber(context));
        Set<String> found = new TreeSet<>();
        // The search runs without a terminate control.
        for (SearchHit hit : engine.search(builder.build(word), null, null).getHits()) {
            // the "Printed only" filter of the search tab keeps the machine-written hits
            assertEquals(word, TEDtexttype.TYPE.MACHINEWRITTEN, hit.getTextType().type);
            // The TreeSet collapses several hits on one photo into one URL, so the result compares
            // as a set of photos.
            found.add(hit.getMediaUrl());
        }
        return found;
    }

    @Test
    public void indexedPhotosAreFoundByTheWordsOnThem() throws Exception {
        // Seven lines in all (2 + 2 + 3), which the row counts below depend on.
        String[][] texts = {
            {"Invoice number 4711", "total amount due"},
            {"hello world, good morning", "see you tomorrow"},
            {"Grocery list", "milk bread apples", "coffee and sugar"}};
        IndexService index = MobileIndexFactory.create(context);
        assertTrue(index.initialize());
        Set<String> urls = new TreeSet<>();
        for (int p = 0; p < texts.length; p++) {
            String url = URL + p;
            final byte[] png = photo(texts[p]);
            // The supplier makes a new stream on each open, so the indexer can read the same URL
            // more than once.
            shadowOf(context.getContentResolver()).registerInputStreamSupplier(Uri.parse(url), () -> new ByteArrayInputStream(png));
            assertTrue(index.indexImage(url, null));
            urls.add(url);
        }
        // Compared as sets, so the order of listFilenames does not matter.
        assertEquals(urls, new TreeSet<>(index.listFilenames()));
        // the parts sit on the drawn lines; per part the recogniser's and the text classifier's matrix
        List<Polygon2DInt> polys = index.getPolygons(URL + 2);
        assertEquals(3, polys.size());
        for (int i = 0; i < 3; i++) {
            Rectangle2DInt b = polys.get(i).getBounds();
            // Each box must lie at most 35 px above and 15 px below its baseline and be wider than
            // 150 px. For the third line (base 280) that means y >= 245 and y + h <= 295. The
            // polygons are expected in top-to-bottom order.
            assertTrue(b.toString(), b.y >= BASE[i] - 35 && b.y + b.h <= BASE[i] + 15 && b.w > 150);
        }
        // One part per drawn line gives 7 rows; two matrices per part gives 14.
        assertEquals(7, rows("ds_part"));
        assertEquals(14, rows("confmats"));

        SearchEngine engine = SearchEngineFactory.create(context);
        engine.initialize();
        // Each word is on exactly one photo; "invoice" finds "Invoice" because the default search
        // ignores case, and "zebra" is on none.
        assertEquals(Collections.singleton(URL + 0), find(engine, urls, "invoice"));
        assertEquals(Collections.singleton(URL + 1), find(engine, urls, "morning"));
        assertEquals(Collections.singleton(URL + 2), find(engine, urls, "bread"));
        assertEquals(Collections.emptySet(), find(engine, urls, "zebra"));
        engine.shutdown();

        // Removing one photo leaves the others indexed; only the removed URL is checked.
        assertTrue(index.removeImages(URL + 0));
        assertFalse(index.isIndexed(URL + 0));
        index.shutdown();
    }

    /** matrices of the recogniser's shape, one frame per character of the text */
    public static ConfMat confMat(CharMap<Integer> cm, String text) {
        // Each frame puts log 0.88 on the character's key and shares 0.12 evenly over the other c
        // - 1 keys, so each row sums to probability 1. With c = 101, each other key gets log
        // 0.0012.
        int c = cm.keySet().size();
        double[][] m = new double[text.length()][c];
        for (int f = 0; f < text.length(); f++) {
            int hit = cm.getKey(text.charAt(f));
            for (int k = 0; k < c; k++) {
                m[f][k] = Math.log(k == hit ? 0.88 : 0.12 / (c - 1));
            }
        }
        // The matrix carries the same char map, which the search needs in order to read its
        // columns.
        ConfMat res = new ConfMat(cm);
        res.copyFrom(m);
        return res;
    }

    /** stores, as indexing does, a page of the image at url with one part (x 10..209) whose matrix is conf */
    public static boolean storePage(Context context, String url, ConfMat conf) throws Exception {
        // Builds the tree Document, Page, Block, Line, Part, with all four levels on the same
        // rectangle 10, 20, 200, 30.
        TedDocumentStore store = new TedDocumentStore(StorageFactory.getInstance(context, "teddatastorage"));
        Document doc = new Document(store, null, null, store.nextDocumentId());
        // The net id "net1" must match the suffix of the matrix cache key set below.
        doc.property(true, null, false, "net.id", "net1");
        store.insertDocument(doc);
        Page page = new Page(new ImageOnDemand(null, null, "md5", null), doc, store.nextPageId(doc.getLocalID()), false, true, true);
        // user.filename holds the URL that hits report through getMediaUrl and that mediaUrls
        // filters on.
        page.property(true, null, false, "user.filename", url);
        Polygon2DInt poly = new Rectangle2DInt(10, 20, 200, 30).getPolygon();
        Block block = new Block(page.getID() + ".B0", page, poly, 0.0);
        Line line = new Line(block.getID() + ".L0", block, poly, 0.0, TEDline.Orientation.HORIZONTAL);
        line.addChildren(new Part(line.getID() + ".P0", line, poly, 0.0));
        block.addChildren(line);
        page.addChildren(block);
        // The key joins the page ID, a coordinate string and "net1"; the matrix has to be in the
        // page's cache before storePage runs.
        page.getConfMatCache().put(page.getID() + "_10.20.201.31_net1", conf);
        store.insertPage(page);
        return store.storePage(page);
    }

    @Test
    public void shippedCharMapsServeTheNetworksAndTheSearch() throws Exception {
        // These are static settings, so they stay in effect for later tests in the same JVM; they
        // are set before the engine opens storage.
        DbStorage.filenameLength = Integer.MAX_VALUE;
        DbStorage.useStringIds = false;
        SearchEngine engine = SearchEngineFactory.create(context);
        engine.initialize();

        // the store holds the recogniser's map as number 0 and the text classifier's ('m', 'h') as 1
        ResourceLoader.setExternalLoader(new AssetStreamOpener(context.getAssets()));
        CharMap<Integer> reco = ((SNetwork) Serializer.loadObject(EngineAssets.NETWORK)).getNet().getCharmap();
        CharMap<Integer> classes = ((SNetwork) Serializer.loadObject(EngineAssets.CLASSIFIER)).getNet().getCharmap();
        // register returns the next number, so the order matters: registering the classifier first
        // would give it 0.
        assertEquals(0, CharMapStore.register(reco));
        assertEquals(1, CharMapStore.register(classes));
        assertTrue(classes.containsValue('m') && classes.containsValue('h'));

        // a page whose part's matrices were made from known text, stored as indexing stores it
        assertTrue(storePage(context, URL, confMat(reco, "  Invoice No. 2024 paid  ")));

        SearchDefinitionBuilder builder = new SearchDefinitionBuilder();
        builder.mediaUrls.add(URL);
        List<SearchHit> hits = engine.search(builder.build("2024"), null, null).getHits();
        assertEquals(1, hits.size());
        assertEquals(URL, hits.get(0).getMediaUrl());
        // "2024" covers frames 14..17 of 25 across the part's 200 px from x = 10
        Rectangle2DInt box = hits.get(0).getBoundingPolygon().getBounds();
        // 200 px over 25 frames is 8 px per frame. Frame 14 starts at 10 + 14 × 8 = 122 and frame
        // 17 ends at 10 + 18 × 8 = 154, inside the allowed 115..130 and 145..160.
        assertTrue(box.toString(), box.x >= 115 && box.x <= 130 && box.x + box.w >= 145 && box.x + box.w <= 160);
        assertEquals(0, engine.search(builder.build("zebra"), null, null).getHits().size());
        engine.shutdown();
    }
}
