package de.seltarel.decoding;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.TerminateControl;
import com.belmezo.misc.util.TextUtils2;
import de.seltarel.api.types.TEDxresults;
import de.seltarel.search.model.DecodingOptions;
import de.seltarel.search.model.SearchPattern;
import de.seltarel.ted_storage.storage.Storage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SearcherTest {

    private static final String CHARS = "\u0000abcdx ";

    /** One frame per char of path ('_' = NaC): that channel gets p, the others share the rest. */
    private static ConfMat confMat(String path, double p, int line) {
        CharMap<Integer> cm = new CharMap<Integer>();
        for (int i = 0; i < CHARS.length(); i++) {
            cm.put(i, CHARS.charAt(i));
        }
        double[][] m = new double[path.length()][CHARS.length()];
        for (int f = 0; f < path.length(); f++) {
            char c = path.charAt(f) == '_' ? ConfMat.NaC : path.charAt(f);
            for (int k = 0; k < CHARS.length(); k++) {
                m[f][k] = Math.log(CHARS.charAt(k) == c ? p : (1 - p) / (CHARS.length() - 1));
            }
        }
        ConfMat res = new ConfMat(cm);
        res.copyFrom(m);
        res.setAdditionalStreamData(TextUtils2.toShorts("Ddoc.P1.B1.L" + line + ".P1_10_" + (20 * line) + "_30_15_M:900_0.0_s"));
        return res;
    }

    /** A storage whose one page streams the given matrices, as DbStorage.renderPages hands them out. */
    private static Storage storage(ConfMat... mats) throws IOException {
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        for (ConfMat mat : mats) {
            mat.toShortStream(page);
        }
        final byte[] bytes = page.toByteArray();
        return (Storage) Proxy.newProxyInstance(Storage.class.getClassLoader(), new Class[]{Storage.class}, (proxy, method, args) -> {
            if (method.getName().equals("renderPages")) {
                List<byte[]> pages = new ArrayList<>();
                if ((Integer) args[2] == 0) {
                    pages.add(bytes);
                }
                return pages;
            }
            if (method.getName().equals("countPagesMatching")) {
                return mats.length;
            }
            throw new UnsupportedOperationException(method.getName());
        });
    }

    private static DecodingOptions options() {
        DecodingOptions options = new DecodingOptions();
        options.caseSensitive = true;
        options.pageMap.addPage("doc", 1);
        return options;
    }

    private static TEDxresults search(Searcher searcher, String text, TerminateControl control, List<Double> progress) {
        return searcher.search(new SearchPattern(text, false, true, false), options(), control, progress::add);
    }

    private static class Control implements TerminateControl {
        boolean terminated;

        public void setTerminate(boolean terminate) {
            terminated = terminate;
        }

        public boolean isTerminated() {
            return terminated;
        }
    }

    @Test
    public void findsRankedRegexHitsWithOneAndTwoWorkers() throws IOException {
        Storage storage = storage(confMat("x ab_dc_ x", 0.7, 1), confMat("dd_ x", 0.9, 2), confMat("abdc", 0.95, 3));
        for (int threads = 1; threads <= 2; threads++) {
            Searcher searcher = new Searcher(storage);
            searcher.threadCount = threads;
            searcher.resetWorkers();
            List<Double> progress = Collections.synchronizedList(new ArrayList<Double>());
            List<TEDxresults.TEDxresult> hits = search(searcher, "abdc", new Control(), progress).getXresults();
            assertEquals(2, hits.size());
            // the clearer line ranks first; a hit names its line and carries the line's box
            assertEquals("Ddoc.P1.B1.L3.P1", hits.get(0).getText());
            assertEquals("Ddoc.P1.B1.L1.P1", hits.get(1).getText());
            assertEquals(60, hits.get(0).getPolygon2().getBounds().y);
            assertTrue(hits.get(0).getScore() > hits.get(1).getScore());
            assertEquals(3, progress.size());
            assertEquals(1.0, Collections.max(progress), 1e-9);
            searcher.executor.shutdown();
        }
    }

    @Test
    public void findsHitsOnTiltedParts() throws IOException {
        ConfMat tilted = confMat("abdc", 0.95, 1);
        tilted.setAdditionalStreamData(TextUtils2.toShorts("Ddoc.P1.B1.L1.P1_10_20_30_15_M:900_-0.05_s"));
        Searcher searcher = new Searcher(storage(tilted));
        searcher.resetWorkers();
        List<TEDxresults.TEDxresult> hits = search(searcher, "abdc", new Control(), new ArrayList<Double>()).getXresults();
        assertEquals(1, hits.size());
        assertEquals("Ddoc.P1.B1.L1.P1", hits.get(0).getText());
        searcher.executor.shutdown();
    }

    @Test
    public void zeroThreadsAndZeroLimitFindAllHits() throws IOException {
        Searcher searcher = new Searcher(storage(confMat("x ab_dc_ x", 0.7, 1), confMat("abdc", 0.95, 2)));
        searcher.threadCount = 0;
        searcher.resetWorkers();
        DecodingOptions options = options();
        options.maxResults = 0;
        List<TEDxresults.TEDxresult> hits = searcher.search(new SearchPattern("abdc", false, true, false), options, new Control(), null).getXresults();
        assertEquals(2, hits.size());
        searcher.executor.shutdown();
    }

    @Test(timeout = 60000)
    public void storageFailureFailsTheSearch() {
        Storage broken = (Storage) Proxy.newProxyInstance(Storage.class.getClassLoader(), new Class[]{Storage.class}, (proxy, method, args) -> {
            throw new IllegalStateException("storage closed");
        });
        Searcher searcher = new Searcher(broken);
        searcher.resetWorkers();
        try {
            searcher.search(new SearchPattern("abdc", false, true, false), options(), new Control(), null);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("storage closed", expected.getCause().getMessage());
        }
        searcher.executor.shutdown();
    }

    @Test
    public void stopsWhenTerminated() throws IOException {
        Searcher searcher = new Searcher(storage(confMat("abdc", 0.95, 1), confMat("x ab_dc_ x", 0.7, 2), confMat("abdc", 0.9, 3)));
        searcher.resetWorkers();
        final Control control = new Control();
        List<Double> progress = new ArrayList<Double>() {
            @Override
            public boolean add(Double value) {
                // ask to stop while the second matrix is being searched
                control.setTerminate(size() == 1);
                return super.add(value);
            }
        };
        List<TEDxresults.TEDxresult> hits = search(searcher, "abdc", control, progress).getXresults();
        assertEquals(1, hits.size());
        assertEquals("Ddoc.P1.B1.L1.P1", hits.get(0).getText());
        assertEquals(2, progress.size());
        searcher.executor.shutdown();
    }
}
