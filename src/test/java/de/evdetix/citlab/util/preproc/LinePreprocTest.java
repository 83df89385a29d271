package de.evdetix.citlab.util.preproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.PolygonUtil;
import de.seltarel.reco.types.RecoTrainMode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LinePreprocTest {

    private static final int W = 240;
    private static final int H = 60;

    /** A text line: gray level {@code ink} on gray level {@code bg}; glyphs sheared, the line rotated. */
    private static HybridImage line(String text, double shear, double rot, double ink, double bg) {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, W, H);
        g.setColor(Color.BLACK);
        g.rotate(rot, W / 2.0, H / 2.0);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26).deriveFont(AffineTransform.getShearInstance(shear, 0)));
        g.drawString(text, 20, 40);
        g.dispose();
        double[][] d = new double[H][W];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // double images hold darkness: 0 is white, 1 black
                d[y][x] = 1 - (ink + (bg - ink) * img.getRaster().getSample(x, y, 0) / 255.0);
            }
        }
        return HybridImage.fromDoubles(d);
    }

    private static HybridImage withMask(HybridImage img, Polygon2DInt poly) {
        List<Polygon2DInt> mask = new ArrayList<>();
        mask.add(poly);
        img.setProperty(ImagePropertyIDs.MASK.toString(), mask);
        return img;
    }

    private static <T extends IImagePreProcess> T ready(T p) {
        p.setParamSet(p.getDefaultParamSet(new ParamSet()));
        p.init();
        return p;
    }

    private static byte[][] bytes(HybridImage img) {
        return img.getByteImage().planes[0];
    }

    /** ink-weighted mean row of the columns x0..x1-1 */
    private static double inkRow(byte[][] m, int x0, int x1) {
        double sum = 0;
        double weight = 0;
        for (int y = 0; y < m.length; y++) {
            for (int x = x0; x < x1; x++) {
                int ink = 255 - (m[y][x] & 255);
                sum += ink * y;
                weight += ink;
            }
        }
        return sum / weight;
    }

    /** number of columns holding a dark pixel */
    private static int inkColumns(byte[][] m) {
        int n = 0;
        for (int x = 0; x < m[0].length; x++) {
            for (byte[] row : m) {
                if ((row[x] & 255) < 128) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void familiesBringALineToTheirTargetSize() {
        // size: fixed height keeps the aspect ratio and scales the mask along
        HybridImage masked = withMask(line("Hello quick", 0, 0, 0, 1), PolygonUtil.parse("[[20,10];[200,10];[200,50];[20,50]]"));
        HybridImage sized = ready(new SizeNormalizerFixedHeightByte(30, true)).preProcess(masked);
        assertEquals(30, sized.getHeight());
        assertEquals(W / 2, sized.getWidth());
        Polygon2DInt scaled = ((List<Polygon2DInt>) sized.getProperty(ImagePropertyIDs.MASK.toString())).get(0);
        assertEquals(10, scaled.getBounds().x, 1);
        assertEquals(5, scaled.getBounds().y, 1);
        assertEquals(100, scaled.getBounds().x + scaled.getBounds().w - 1, 1);
        // the main-body normaliser squashes to ascender + main body + descender rows
        assertEquals(64, ready(new MainBodyNormalizerByte()).preProcess(line("Hello quick", 0, 0, 0, 1)).getHeight());

        // contrast: a faint gray line is spread over the full range, the size stays
        for (IImagePreProcess contrast : new IImagePreProcess[] {new ContrastNormalizer6(), new ContrastNormalizerLocalQuantilByte()}) {
            HybridImage out = ready(contrast).preProcess(line("Hello quick", 0, 0, 0.45, 0.75));
            assertEquals(H, out.getHeight());
            assertEquals(W, out.getWidth());
            int min = 255;
            int max = 0;
            for (byte[] row : bytes(out)) {
                for (byte b : row) {
                    min = Math.min(min, b & 255);
                    max = Math.max(max, b & 255);
                }
            }
            String name = contrast.getClass().getSimpleName();
            assertTrue(name + " " + min + ".." + max, min < 50 && max > 230);
        }

        // in-painting: the background under the text is estimated and divided out, so uneven
        // lighting (left dark, right bright) becomes white and the ink stays darker
        double[][] lit = line("Hello quick", 0, 0, 0, 1).getDoubleData();
        for (double[] row : lit) {
            for (int x = 0; x < W; x++) {
                row[x] = 1 - (1 - row[x]) * (0.5 + 0.4 * x / W);
            }
        }
        for (ContrastNormalizerInPainting inpainting : new ContrastNormalizerInPainting[] {new ContrastNormalizerInPainting(),
            new ContrastNormalizerInPainting(31, 0.6)}) {
            byte[][] flat = bytes(ready(inpainting).preProcess(HybridImage.fromDoubles(lit)));
            for (int x = 0; x < W; x += 10) {
                assertTrue(x + ": " + (flat[5][x] & 255), (flat[5][x] & 255) > 240);
            }
            assertTrue("" + (flat[30][22] & 255), (flat[30][22] & 255) < 128);
        }

        // crop: the white margins go, the ink box stays; the mask croppers cut the MASK polygon's box
        HybridImage cropped = ready(new CropperByte()).preProcess(line("Hello quick", 0, 0, 0, 1));
        assertTrue("" + cropped.getHeight(), cropped.getHeight() >= 15 && cropped.getHeight() < 35);
        assertTrue("" + cropped.getWidth(), cropped.getWidth() < W - 30);
        Polygon2DInt box = PolygonUtil.parse("[[20,10];[200,10];[200,49];[20,49]]");
        HybridImage byMask = ready(new CropperMask()).preProcess(withMask(line("Hello quick", 0, 0, 0, 1), box));
        assertEquals(181, byMask.getWidth());
        assertEquals(40, byMask.getHeight());
        // moved up by 10% of the height, then grown by as much on every side
        HybridImage grown = ready(new AnwreshCropper()).preProcess(withMask(line("Hello quick", 0, 0, 0, 1), box));
        assertEquals(189, grown.getWidth());
        assertEquals(48, grown.getHeight());

        // skew: a rotated line is bent back, so both ends sit on the same rows; it grows by the shift
        HybridImage rotated = line("Hello quick brown", 0, 0.06, 0, 1);
        double before = inkRow(bytes(rotated), 20, 70) - inkRow(bytes(rotated), 170, 220);
        assertTrue("" + before, Math.abs(before) > 6);
        for (IImagePreProcess skew : new IImagePreProcess[] {new SkewNormalizerByte(), new SkewNormalizerByteHist(), new SkewNormalizerMapper(60, 20, 0.6, 0, 0)}) {
            HybridImage out = ready(skew).preProcess(rotated);
            double after = inkRow(bytes(out), 20, 70) - inkRow(bytes(out), 170, 220);
            String name = skew.getClass().getSimpleName();
            assertTrue(name + " " + after, Math.abs(after) < Math.abs(before) / 3);
            assertTrue(name, out.getHeight() > H && out.getWidth() == W);
        }

        // slant: sheared upright strokes stand up again and cover fewer columns
        HybridImage sheared = line("lll III lll", -0.5, 0, 0, 1);
        HybridImage upright = line("lll III lll", 0, 0, 0, 1);
        HybridImage deslanted = ready(new SlantNormalizerByte()).preProcess(sheared);
        assertEquals(H, deslanted.getHeight());
        int cols = inkColumns(bytes(deslanted));
        assertTrue(cols + " vs " + inkColumns(bytes(sheared)), cols < inkColumns(bytes(sheared)) - 10);
        assertTrue(cols + " vs " + inkColumns(bytes(upright)), cols <= inkColumns(bytes(upright)) + 6);
    }

    @Test
    public void mainBodyNormalizerLogsItsDebugImages() {
        // at the lowest level the normaliser hands its calculation matrix and input to the log as frame appender contents
        Logger2 log = Logger2.forTag(MainBodyNormalizer.class.getName());
        int level = log.level;
        log.level = Logger2.TRACE;
        try {
            assertEquals(80, ready(new MainBodyNormalizer()).preProcess(line("Hello quick", 0, 0, 0, 1)).getHeight());
        } finally {
            log.level = level;
        }
    }

    @Test
    public void seamCarvedMaskWhitensWhatLiesOffTheLine() {
        // a speck at the top border, apart from the text line
        double[][] d = line("Hello quick", 0, 0, 0, 1).getDoubleData();
        for (int y = 0; y < 4; y++) {
            for (int x = 100; x < 112; x++) {
                d[y][x] = 1;
            }
        }
        // seam carving on (default): the band between the seams above and below the line is kept
        byte[][] carved = bytes(ready(new ContrastNormalizerLocalQuantilByte()).preProcess(HybridImage.fromDoubles(d)));
        // seam carving off
        byte[][] plain = bytes(ready(new ContrastNormalizerLocalQuantilByte(30, 0.99, 0.6, 4, 3, -1)).preProcess(HybridImage.fromDoubles(d)));
        for (int x = 100; x < 112; x++) {
            assertEquals(255, carved[1][x] & 255);
            assertTrue((plain[1][x] & 255) < 50);
        }
        // the line itself stays: the 'H' stem at the left
        assertTrue((carved[30][22] & 255) < 50);
    }

    @Test
    public void modulesRunAgainAfterSerialisation() throws Exception {
        IImagePreProcess[] modules = {new SizeNormalizerFixedHeightByte(32, false), new MainBodyNormalizerByte(),
            new MainBodyNormalizer(), new ContrastNormalizer3(), new ContrastNormalizer6(), new ContrastNormalizer7(),
            new ContrastNormalizerInPainting(), new ContrastNormalizerInPainting(31, 0.6), new ContrastNormalizerLocalQuantil(),
            new ContrastNormalizerLocalQuantilByte(), new ContrastNormalizerSimple2(), new NormMeanVar(), new Edge(),
            new CropperByte(), new CropperMask(), new AnwreshCropper(), new SkewNormalizerByte(), new SkewNormalizerByteHist(),
            new SkewNormalizerMapper(), new SlantNormalizer(), new SlantNormalizerByte(), new SlantNormalizerReco()};
        Polygon2DInt box = PolygonUtil.parse("[[20,10];[200,10];[200,49];[20,49]]");
        for (IImagePreProcess module : modules) {
            String name = module.getClass().getSimpleName();
            ready(module);
            byte[][] first = bytes(module.preProcess(withMask(line("Hello quick", 0.2, 0.03, 0.1, 0.9), box)));

            // a network file carries its preprocessing serialised; the loader hands it params and calls init
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(data)) {
                out.writeObject(module);
            }
            IImagePreProcess copy;
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data.toByteArray()))) {
                copy = ready((IImagePreProcess) in.readObject());
            }
            byte[][] again = bytes(copy.preProcess(withMask(line("Hello quick", 0.2, 0.03, 0.1, 0.9), box)));
            assertEquals(name, first.length, again.length);
            for (int y = 0; y < first.length; y++) {
                assertArrayEquals(name + " row " + y, first[y], again[y]);
            }
        }
    }

    @Test
    public void blankLineStaysBlank() {
        // one gray value everywhere: nothing to stretch
        double[][] d = new double[H][W];
        for (double[] row : d) {
            Arrays.fill(row, 0.3);
        }
        for (double[] row : ready(new ContrastNormalizerLocalQuantil()).preProcess(HybridImage.fromDoubles(d)).getDoubleData()) {
            for (double v : row) {
                assertEquals(0.0, v, 0.0);
            }
        }
    }

    @Test
    public void edgeOperatorGivesNothingOnAFlatArea() {
        double[][] d = new double[H][W];
        for (double[] row : d) {
            Arrays.fill(row, 0.3);
        }
        double[][] out = ready(new Edge()).preProcess(HybridImage.fromDoubles(d)).getDoubleData();
        // the zero padding answers at the two outer rows and columns only
        for (int y = 2; y < H - 2; y++) {
            for (int x = 2; x < W - 2; x++) {
                assertEquals(y + "," + x, 0.0, out[y][x], 1e-9);
            }
        }
    }

    @Test
    public void skewMapperMovesTheInkWithoutLosingAny() {
        // the top row and a rising stroke two pixels thick
        double[][] d = new double[H][W];
        Arrays.fill(d[0], 1);
        for (int x = 0; x < W; x++) {
            d[10 + x / 10][x] = 1;
            d[11 + x / 10][x] = 1;
        }
        double[][] out = ready(new SkewNormalizerMapper(60, 20, 0.6, 0, 0)).preProcess(HybridImage.fromDoubles(d)).getDoubleData();
        double ink = 0;
        for (double[] row : out) {
            for (double v : row) {
                ink += v;
            }
        }
        assertEquals(3 * W, ink, 1e-6);
    }

    @Test
    public void slantNormalizerTakesModes() {
        SlantNormalizer slant = ready(new SlantNormalizer());
        slant.activateModes(RecoTrainMode.NOISE);
        assertTrue(slant.isModeActive(RecoTrainMode.NOISE));
    }
}
