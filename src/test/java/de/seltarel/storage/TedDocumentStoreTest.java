package de.seltarel.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.param.ParamSet;

import de.seltarel.android.storage.SqliteHelper;
import de.seltarel.android.storage.StorageFactory;
import de.seltarel.ted_storage.storage.DbStorage;
import de.seltarel.api.types.TEDline;
import de.seltarel.api.types.TEDpage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.ted.types.Block;
import de.seltarel.ted.types.Document;
import de.seltarel.ted.types.ImageOnDemand;
import de.seltarel.ted.types.Line;
import de.seltarel.ted.types.Page;
import de.seltarel.ted.types.Part;
import de.seltarel.writingdecoder.WritingDecoderDev;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TedDocumentStoreTest {

    public static final String URL = "content://media/external/images/media/7";
    static final String CHARS = "\u0000 abcdefghijklmnopqrstuvwxyz";

    private Context context;
    private TedDocumentStore store;

    private static void reset(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        DbStorage.filenameLength = Integer.MAX_VALUE;
        DbStorage.useStringIds = false;
        reset(SqliteHelper.class);
        reset(StorageFactory.class);
        context = RuntimeEnvironment.getApplication();
        store = new TedDocumentStore(StorageFactory.getInstance(context, "teddatastorage"));
    }

    @After
    public void tearDown() throws Exception {
        SqliteHelper.getInstance(context, "teddatastorage").close();
    }

    public static ConfMat confMat(String text) {
        CharMap<Integer> cm = new CharMap<Integer>();
        for (int i = 0; i < CHARS.length(); i++) {
            cm.put(i, i == 0 ? ConfMat.NaC : CHARS.charAt(i));
        }
        double[][] m = new double[text.length()][CHARS.length()];
        for (int f = 0; f < text.length(); f++) {
            for (int k = 0; k < CHARS.length(); k++) {
                m[f][k] = Math.log(CHARS.charAt(k) == text.charAt(f) ? 0.88 : 0.12 / (CHARS.length() - 1));
            }
        }
        ConfMat res = new ConfMat(cm);
        res.copyFrom(m);
        return res;
    }

    /** a document with one page holding one part, and its ConfMat under the part's cache key */
    public static Page page(TedDocumentStore store, String url, String text) {
        Document doc = new Document(store, null, null, store.nextDocumentId());
        doc.property(true, null, false, "net.id", "net1");
        store.insertDocument(doc);
        Page page = new Page(new ImageOnDemand(null, null, "md5", null), doc, store.nextPageId(doc.getLocalID()), false, true, true);
        page.property(true, null, false, "user.filename", url);
        Polygon2DInt poly = new Rectangle2DInt(10, 20, 100, 30).getPolygon();
        Block block = new Block(page.getID() + ".B0", page, poly, 0.0);
        Line line = new Line(block.getID() + ".L0", block, poly, 0.0, TEDline.Orientation.HORIZONTAL);
        line.addChildren(new Part(line.getID() + ".P0", line, poly, 0.0));
        block.addChildren(line);
        page.addChildren(block);
        Rectangle2DInt b = poly.getBounds();
        page.getConfMatCache().put(page.getID() + "_" + b.x + "." + b.y + "." + (b.w + 1) + "." + (b.h + 1) + "_net1", confMat(text));
        store.insertPage(page);
        return page;
    }

    private int rows(String sql) {
        SQLiteDatabase db = SqliteHelper.getInstance(context, "teddatastorage").getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToNext();
            return c.getInt(0);
        }
    }

    @Test
    public void helperCreatesTheSchema() {
        assertEquals(13, rows("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'"));
    }

    @Test
    public void copiedPageOwnsItsBlocks() {
        Page source = page(store, URL, "hello");
        Page copy = ((Document) source.getParent()).createPage(source);
        assertSame(copy, copy.getChildren().iterator().next().getPage());
    }

    @Test
    public void blockPropertySetWithStoreIsSaved() {
        Page page = page(store, URL, "hello");
        page.getChildren().iterator().next().property(true, null, false, "user.note", "kept");
        TEDpage loaded = store.getPage(page.getParent().getLocalID(), page.getLocalID());
        assertEquals("kept", loaded.getChildren().iterator().next().getProperty("user.note"));
    }

    @Test
    public void pagesRoundTripAndAreDeleted() throws Exception {
        int d0 = store.nextDocumentId();
        int d1 = store.nextDocumentId();
        assertEquals(d0 + 1, d1);
        assertEquals(0, store.nextPageId(d1));
        assertEquals(1, store.nextPageId(d1));

        Page page = page(store, URL, "hello");
        int doc = page.getParent().getLocalID();
        assertTrue(store.storePage(page));

        TEDpage loaded = store.getPage(doc, page.getLocalID());
        assertNotNull(loaded);
        Part part = (Part) loaded.getChildren().iterator().next().getChildren().iterator().next().getChildren().iterator().next();
        assertEquals(new Rectangle2DInt(10, 20, 100, 30).getPolygon().getBounds().w, part.getPolygon().getPolygon().getBounds().w);

        Map<String, String> meta = store.getMetadata();
        assertEquals(URL, meta.get(page.getID()));
        assertEquals(2, rows("SELECT count(*) FROM streams WHERE doc_id = " + doc));

        store.removeAll(Arrays.asList("x=1", "y=2"));
        store.removeAll(Arrays.asList("z=3"));
        assertEquals(1, rows("SELECT count(*) FROM charmaps"));

        // data persists after reopening
        SqliteHelper.getInstance(context, "teddatastorage").close();
        assertEquals(URL, store.getMetadata().get(page.getID()));

        assertEquals(1, store.deletePage("" + doc, page.getLocalID()));
        assertFalse(store.getMetadata().containsKey(page.getID()));
        assertEquals(0, rows("SELECT count(*) FROM ds_page WHERE doc_id = " + doc + " AND page_id = " + page.getLocalID()));
    }

    @Test
    public void partWithOnlyADecoderMakesTokens() {
        Page page = page(store, URL, "hello");
        Part part = (Part) page.getChildren().iterator().next().getChildren().iterator().next().getChildren().iterator().next();
        page.getConfMatCache().put(part.getPartImage().getUniqueId() + "_30656930975615", confMat("hello world"));
        WritingDecoderDev wd = new WritingDecoderDev();
        wd.setParamSet(wd.getDefaultParamSet(new ParamSet()));
        wd.init();
        part.setWritingDecoder(wd);
        assertEquals(3, part.size());
    }
}
