/*
 * Checks that a refineLines call that fails does not leak results into the next call on the same
 * LineRefinePool. The nested Refiner returns each seed unchanged and throws for any seed named
 * "bad". seeds() builds one roi per name, each with the same small rectangle as its points. The
 * test first runs a region of only failing seeds and expects the error to come back as a
 * RuntimeException. It then reuses the pool for a second region and expects exactly that region's
 * lines.
 */
package de.evdetix.citlab.roi_core.finefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.ParamSetHandlerAbstract;

import de.evdetix.citlab.roi_core.contour.ImageCache;
import de.evdetix.citlab.roi_core.interfaces.BoundingBox;
import de.evdetix.citlab.roi_core.interfaces.Roi;
import de.evdetix.citlab.roi_core.interfaces.RoiTransformer;
import de.evdetix.citlab.roi_core.roi.RoiBase;
import de.evdetix.citlab.roi_core.shape.PolygonShape;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.Test;

/** Line refining on two threads (FineFinderRR's "parallel" setting). */
public class LineRefinePoolTest {

    /** Gives each seed back as its line; a seed named "bad" fails. */
    public static final class Refiner extends ParamSetHandlerAbstract implements RoiTransformer {
        @Override
        public ParamSet getDefaultParamSet(ParamSet ps) {
            return ps;
        }

        @Override
        public void init() {
        }

        @Override
        public Roi process(ImageCache ic, Roi roi, double value, String name, int label, ArrayList<Polygon2DInt> ext) {
            // Failing by name lets one seed list decide which calls throw, with no other state in
            // the refiner.
            if (roi.getName().equals("bad")) {
                throw new IllegalStateException("refiner failed");
            }
            // Handing the seed back keeps its name, so every line can be traced to the seed and
            // the call it came from.
            return roi;
        }
    }

    private static ArrayList<Roi> seeds(String... names) {
        ArrayList<Roi> seeds = new ArrayList<>();
        for (String n : names) {
            RoiBase r = new RoiBase(0.0, n, null);
            ArrayList<BoundingBox> pts = new ArrayList<>();
            // Every seed gets the same 10x5 box at the origin; the shape does not matter to this
            // refiner.
            pts.add(new PolygonShape(new Rectangle2DInt(0, 0, 10, 5).getPolygon()));
            r.setPoints(pts);
            seeds.add(r);
        }
        return seeds;
    }

    @Test
    public void failedCallLeavesNoRepliesForTheNext() {
        RoiTransformer[] refiners = {new Refiner(), new Refiner()};
        LineRefinePool pool = new LineRefinePool(new Refiner(), refiners);
        try {
            // All six seeds are "bad", so every refiner call made for this region throws.
            pool.refineLines(refiners, 0, null, seeds("bad", "bad", "bad", "bad", "bad", "bad"), 1.0, "r", 0, null);
            fail("the refiner's error is passed on");
        } catch (RuntimeException expected) {
        }
        // the next region's lines, and only they
        ArrayList<Roi> lines = pool.refineLines(refiners, 0, null, seeds("a", "b"), 1.0, "r", 0, null);
        TreeSet<String> names = new TreeSet<>();
        for (Roi l : lines) {
            names.add(l.getName());
        }
        // The set ignores the order in which the lines come back, but it would merge duplicates,
        // so the size check is what catches a leftover or repeated line.
        assertEquals(2, lines.size());
        assertEquals("[a, b]", names.toString());
    }
}
