/*
 * Checks that a disk-backed ConfMat cache keeps matrices in a temporary folder so that a new cache
 * instance over the same folder can read them back. It also checks that a second put under an
 * existing key leaves the stored value as it was. Each cache comes from cache(), which points the
 * directory parameter at the folder before init.
 */
package de.seltarel.reco.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfMatCachePersistentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call builds a new instance over the same temporary root, with a trailing slash appended
     * to the path. A later instance therefore only sees what earlier instances wrote out.
     */
    ConfMatCachePersistent cache() {
        ConfMatCachePersistent cache = new ConfMatCachePersistent();
        ParamSet ps = cache.getDefaultParamSet(new ParamSet());
        ps.getParam(ConfMatCachePersistent.P_CACHEDIRECTORY).setString(tmp.getRoot().getPath() + "/");
        cache.setParamSet(ps);
        cache.init();
        return cache;
    }

    /**
     * Builds a two-class matrix (NaC at index 0, 'a' at index 1) with v on the diagonal; for
     * example, v = 0.5 gives rows {0.5, 1} and {2, 0.5}.
     */
    static ConfMat confMat(double v) {
        CharMap<Integer> cm = new CharMap<>();
        cm.put(0, ConfMat.NaC);
        cm.put(1, 'a');
        ConfMat m = new ConfMat(cm);
        m.copyFrom(new double[][] {{v, 1}, {2, v}});
        return m;
    }

    @Test
    public void confMatsSurviveOnDiskAndFirstWriteWins() {
        ConfMat first = confMat(0.5);
        cache().put("img1_net", first);
        // This put uses v = 9, but the loaded rows below still hold 0.5, so the first entry stays.
        cache().put("img1_net", confMat(9));
        // the char map is kept by the caller's matrix, not stored
        assertTrue(first.getCharMap() != null);

        ConfMatCachePersistent other = cache();
        assertFalse(other.containsKey("img2_net"));
        assertNull(other.get("img2_net"));
        assertTrue(other.containsKey("img1_net"));
        ConfMat loaded = other.get("img1_net");
        // A repeated get returns the very object from the first load.
        assertSame(loaded, other.get("img1_net"));
        assertNull(loaded.getCharMap());
        assertArrayEquals(new double[] {0.5, 1}, loaded.getDoubleMat()[0], 0);
        assertArrayEquals(new double[] {2, 0.5}, loaded.getDoubleMat()[1], 0);
    }
}
