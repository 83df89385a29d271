package de.evdetix.citlab.roi_core.itrtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belmezo.misc.param.ParamSet;

import de.evdetix.citlab.roi_core.blockprocessing.LineProcessingBasic;
import de.evdetix.citlab.roi_core.energyregionprocessor.EnergyRegionProcessorBasic;
import de.evdetix.citlab.roi_core.finefinder.FineFinderRR;
import de.evdetix.citlab.roi_core.lineprocessing.LineGrowingARLS;
import de.evdetix.citlab.roi_core.lineprocessing.LineRefiningSeam;
import de.evdetix.citlab.roi_core.prefinder.PreFinderRR;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.line.LineFinder;
import de.seltarel.itrtech.roi.RoiFinder;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformShift;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text-line finding through ITRFinder (the indexing job) on a made page with three text lines. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ITRFinderTest {

    private static final int W = 640, H = 360;
    /** baselines of the three lines; the glyphs reach about 25 px above and 8 px below */
    private static final int[] BASE = {80, 180, 280};

    /** Gray page: antialiased black text on white (not binary, so the canny path runs). */
    private static HybridImage page() {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, W, H);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 30));
        g.drawString("The quick brown fox jumps", 40, BASE[0]);
        g.drawString("over the lazy dog again and", 40, BASE[1]);
        g.drawString("then sleeps in the warm sun", 40, BASE[2]);
        g.dispose();
        byte[][] rows = new byte[H][W];
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                rows[y][x] = (byte) img.getRaster().getSample(x, y, 0);
        return HybridImage.fromByteImage(new ByteImage(rows));
    }

    /** The page turned by 90 degrees (text running bottom to top). */
    private static HybridImage turned(HybridImage img) {
        byte[][] p = img.getByteImage().planes[0];
        byte[][] r = new byte[W][H];
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                r[W - 1 - x][y] = p[y][x];
        return HybridImage.fromByteImage(new ByteImage(r));
    }

    /** ITRFinder set up as the engine does: defaults, overridden by the given key/value pairs. */
    private static ITRFinder finder(String... keyValues) {
        ITRFinder f = new ITRFinder();
        ParamSet ps = new ParamSet();
        for (int i = 0; i < keyValues.length; i += 2) {
            ps.setParam(keyValues[i], keyValues[i + 1]);
        }
        ps = f.getDefaultParamSet(ps);
        f.setParamSet(ps);
        f.init();
        return f;
    }

    private static String[] rr(String... more) {
        String[] base = {"finder/preFin", PreFinderRR.class.getName(), "finder/fineFin", FineFinderRR.class.getName(),
            "finder/fF/genName", LineGrowingARLS.class.getName()};
        String[] all = new String[base.length + more.length];
        System.arraycopy(base, 0, all, 0, base.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    /** The single roi the finder returns, and its lines. */
    private static List<LineFinder.Line2> lines(ITRFinder f, HybridImage img, RoiFinder.Roi[] roiOut) {
        List<RoiFinder.Roi> rois = f.findROIs(img);
        assertNotNull(rois);
        assertEquals(1, rois.size());
        roiOut[0] = rois.get(0);
        List<LineFinder.Line2> lines = f.findLines(img, rois.get(0));
        assertNotNull(lines);
        return lines;
    }

    private static void assertThreeLinesInReadingOrder(List<LineFinder.Line2> lines) {
        assertEquals(3, lines.size());
        for (int i = 0; i < 3; i++) {
            Rectangle2DInt b = lines.get(i).getPolygon().getBounds();
            // in page coordinates, around the i-th text line, and as long as the text
            assertTrue(b.toString(), b.y >= BASE[i] - 35 && b.y + b.h <= BASE[i] + 15);
            assertTrue(b.toString(), b.x >= 30 && b.x <= 50 && b.w > 350 && b.w < 500);
            assertEquals(1, lines.get(i).getRegions().size());
        }
    }

    @Test
    public void rrChainFindsThreeLinesInReadingOrder() {
        HybridImage img = page();
        RoiFinder.Roi[] roi = new RoiFinder.Roi[1];
        assertThreeLinesInReadingOrder(lines(finder(rr()), img, roi));

        // the fuller chain: edge cleaning, seam refining, line filtering, two threads
        ITRFinder full = finder(rr("finder/fF/procName", EnergyRegionProcessorBasic.class.getName(),
            "finder/fF/refName", LineRefiningSeam.class.getName(),
            "finder/fF/filtName", LineProcessingBasic.class.getName(),
            "finder/fF/parallel", "2"));
        assertThreeLinesInReadingOrder(lines(full, img, roi));
    }

    @Test
    public void defaultStagesGiveOneRegionOverThePage() {
        HybridImage img = page();
        RoiFinder.Roi[] roi = new RoiFinder.Roi[1];
        // FinderBase's defaults, then PreFinderRR + FineFinderRR with their default stages
        for (ITRFinder f : new ITRFinder[] {finder(), finder("finder/preFin", PreFinderRR.class.getName(),
                "finder/fineFin", FineFinderRR.class.getName())}) {
            List<LineFinder.Line2> lines = lines(f, img, roi);
            Rectangle2DInt b = roi[0].getPolygon().getBounds();
            assertEquals(0, b.x);
            assertEquals(0, b.y);
            assertEquals(W, b.w);
            assertEquals(H, b.h);
            assertEquals(1, lines.size());
        }
    }

    @Test
    public void pageScaledForFindingKeepsItsTransform() {
        // wider than desW: the finder works on a scaled copy and gives the page its own transform back
        HybridImage img = page();
        ITransform t = new TransformShift(5, 7);
        img.setTransform(t);
        assertNotNull(finder("finder/desW", "320").findROIs(img));
        assertSame(t, img.getTransform());
    }

    @Test
    public void turnedBlockIsFoundWithItsOrientation() {
        // line mode 2 with the histogram check: the generator finds the lines turned by 90 degrees
        RoiFinder.Roi[] roi = new RoiFinder.Roi[1];
        List<LineFinder.Line2> lines = lines(finder(rr("finder/fF/mode", "2", "finder/fF/lG/histC", "true")),
            turned(page()), roi);
        assertEquals(Math.PI / 2, roi[0].getScore(), 1e-9);
        assertEquals(3, lines.size());
        for (LineFinder.Line2 l : lines) {
            Rectangle2DInt b = l.getPolygon().getBounds();
            assertTrue(b.toString(), b.h > 350 && b.w < 45);
        }
    }
}
