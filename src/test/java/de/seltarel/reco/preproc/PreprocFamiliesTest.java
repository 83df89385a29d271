/*
 * Exercises image preprocessing modules, alone and inside an ImagePreprocModules chain built from
 * a "key,Class;key,Class" string. The tests cover result height and storage size per precision,
 * slant measurement and correction, per-instance scaler settings, stroke thickening, Java
 * serialisation and parsing of the module string. Every module and chain follows the same order:
 * default ParamSet, optional overrides, setParamSet, init, then preProcess. A deserialised chain
 * goes through setParamSet and init again before use. Input images come from TextLineImages.line,
 * a 240 x 60 gray line that can be sheared.
 */
package de.seltarel.reco.preproc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmezo.misc.param.ParamSet;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.ocrtech.normalization.slant.GradientSlantDetector3;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.reco.ImagePreprocModules;
import de.seltarel.reco.RecoGlobals;
import de.seltarel.reco.RecoGlobals.Precision;
import de.seltarel.reco.SlantDetector3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PreprocFamiliesTest {

    /** bytes per pixel for BYTE, FLOAT, DOUBLE */
    private static final int[] BYTES = {1, 4, 8};

    /**
     * Chain with default parameters only, for tests that need no overrides.
     */
    private static ImagePreprocModules chain(String modules) {
        ImagePreprocModules chain = ImagePreprocModules.newInstance(modules);
        chain.setParamSet(chain.getDefaultParamSet(new ParamSet()));
        chain.init();
        return chain;
    }

    @Test
    public void familiesReachTargetHeightInEveryPrecision() {
        // Each precision builds its own chain, so settings from one pass cannot carry into the
        // next.
        for (Precision p : Precision.values()) {
            // contrast, size, shape, slant, crop and squash as a network's preprocessing; the
            // squash module sets the height: upper border 12 + (squash top 11 + 1 + squash bottom 12) + lower border 12
            ImagePreprocModules chain = ImagePreprocModules.newInstance("contrast,ContrastNormalizer2;size,SizeNormalizer;"
                    + "norm,BasicShapeNormalizer;slant,SlantNormalizer;crop,Cropper;squash,BasicMainBodyNormalizer");
            ParamSet params = chain.getDefaultParamSet(new ParamSet());
            // Inside a chain, a module's parameters are addressed as "key/name", where key is the
            // text before the comma in the module string.
            params.getParam("size/" + SizeNormalizer.P_SIZE_NORMALIZER_TARGET_SIZE).setInt(24);
            params.getParam("squash/" + BasicMainBodyNormalizer.P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_TOP).setInt(11);
            params.getParam("squash/" + BasicMainBodyNormalizer.P_BASIC_MAIN_BODY_NORMALIZER_SQUASH_BOTTOM).setInt(12);
            params.getParam("squash/" + BasicMainBodyNormalizer.P_BASIC_MAIN_BODY_NORMALIZER_UPPER_BORDER_SIZE).setInt(12);
            params.getParam("squash/" + BasicMainBodyNormalizer.P_BASIC_MAIN_BODY_NORMALIZER_LOWER_BORDER_SIZE).setInt(12);
            chain.setParamSet(params);
            chain.init();
            // The minimum precision is set after init, on the whole chain.
            chain.setMinimumPrecision(p);
            HybridImage out = chain.preProcess(HybridImage.fromDoubles(TextLineImages.line(0)));
            assertNotNull(p.name(), out);
            // 48 rows = upper border 12 + squash top 11 + 1 + squash bottom 12 + lower border 12.
            assertEquals(p.name(), 48, out.getHeight());
            // the result is held in the precision it was computed in
            assertEquals(p.name(), (long) out.getWidth() * out.getHeight() * BYTES[p.ordinal()], out.getByteCount());
            // each module's results come back under its key (a module that throws is skipped and leaves none)
            for (String key : new String[] {"PREPROC/contrast/low", "PREPROC/size/factor", "PREPROC/norm/median",
                    "PREPROC/slant/slant", "PREPROC/squash/rel_ypos"}) {
                assertNotNull(p + " " + key, out.getProperty(key));
            }

            // size normaliser: the quantile distance is scaled to 50 rows, the whole image by the reported factor
            SizeNormalizer size = new SizeNormalizer();
            size.setParamSet(size.getDefaultParamSet(new ParamSet()));
            size.init();
            size.setMinimumPrecision(p);
            HybridImage sized = size.preProcess(HybridImage.fromDoubles(TextLineImages.line(0)));
            // Run alone, the module reports under "SizeNormalizer" rather than under a chain key.
            double factor = ((Number) sized.getProperty("PREPROC/SizeNormalizer/factor")).doubleValue();
            assertTrue(p + " factor " + factor, factor > 1);
            // The 60-row input times the factor must match the output height to within one row of
            // rounding.
            assertEquals(p.name(), TextLineImages.HEIGHT * factor, sized.getHeight(), 1.0);
        }

        // the global override (set by the indexing engine) wins over a module's own precision
        boolean verbose = RecoGlobals.verbose;
        Precision global = RecoGlobals.defaultPrecision;
        try {
            RecoGlobals.verbose = true;
            RecoGlobals.defaultPrecision = Precision.BYTE;
            BasicMainBodyNormalizer body = new BasicMainBodyNormalizer();
            body.setParamSet(body.getDefaultParamSet(new ParamSet()));
            body.init();
            body.setMinimumPrecision(Precision.DOUBLE);
            HybridImage out = body.preProcess(HybridImage.fromDoubles(TextLineImages.line(0)));
            // Only one byte per pixel shows that the global BYTE override won over the DOUBLE the
            // module asked for.
            assertEquals((long) out.getWidth() * out.getHeight(), out.getByteCount());
        } finally {
            RecoGlobals.verbose = verbose;
            RecoGlobals.defaultPrecision = global;
        }

        SizeNormalizerSimple simple = new SizeNormalizerSimple();
        simple.setParamSet(simple.getDefaultParamSet(new ParamSet()));
        simple.init();
        // Without overrides, this normaliser brings the line to 50 rows.
        assertEquals(50, simple.preProcess(HybridImage.fromDoubles(TextLineImages.line(0))).getHeight());
    }

    @Test
    public void shearedLineIsDeslanted() {
        for (Precision p : Precision.values()) {
            SlantNormalizer slant = new SlantNormalizer();
            slant.setParamSet(slant.getDefaultParamSet(new ParamSet()));
            slant.init();
            slant.setMinimumPrecision(p);
            String key = "PREPROC/SlantNormalizer/slant";

            HybridImage upright = slant.preProcess(HybridImage.fromDoubles(TextLineImages.line(0)));
            // An upright line must read as slant 0, to within 0.05.
            assertEquals(p.name(), 0.0, ((Number) upright.getProperty(key)).doubleValue(), 0.05);

            for (double shear : new double[] {-0.4, 0.4}) {
                HybridImage corrected = slant.preProcess(HybridImage.fromDoubles(TextLineImages.line(shear)));
                double angle = ((Number) corrected.getProperty(key)).doubleValue();
                // The measured angle must share the sign of the shear and exceed 0.1 in size, so
                // shears of -0.4 and 0.4 cannot both pass with a fixed or zero answer.
                assertTrue(p + " " + shear + ": " + angle, Math.signum(angle) == Math.signum(shear) && Math.abs(angle) > 0.1);
                // the corrected line is wider and shows no slant any more
                assertTrue(p.name(), corrected.getWidth() > TextLineImages.WIDTH);
                // Running the module again on its own output measures the slant that remains,
                // which must be near zero.
                HybridImage again = slant.preProcess(corrected);
                assertEquals(p + " " + shear, 0.0, ((Number) again.getProperty(key)).doubleValue(), 0.05);
            }
        }

        // the gradient based variant widens a sheared line only
        SlantNormalizer2 slant2 = new SlantNormalizer2();
        slant2.setParamSet(slant2.getDefaultParamSet(new ParamSet()));
        slant2.init();
        // With no slant, this variant leaves the width at 240.
        assertEquals(TextLineImages.WIDTH, slant2.preProcess(HybridImage.fromDoubles(TextLineImages.line(0))).getWidth());
        assertTrue(slant2.preProcess(HybridImage.fromDoubles(TextLineImages.line(0.4))).getWidth() > TextLineImages.WIDTH);
    }

    @Test
    public void weightedMedianSlantFindsTheShear() {
        // Inverts the gray values in place, so the ink becomes bright and the background dark
        // before the values reach the detector.
        double[][] sheared = TextLineImages.line(0.4);
        for (double[] row : sheared) {
            for (int x = 0; x < row.length; x++) {
                row[x] = 1 - row[x];
            }
        }
        for (GradientSlantDetector3.Algorithm algorithm : new GradientSlantDetector3.Algorithm[] {
                GradientSlantDetector3.Algorithm.SLANT_WM, GradientSlantDetector3.Algorithm.ANGLE_WM}) {
            SlantDetector3 detector = new SlantDetector3();
            detector.setAlgorithm(algorithm);
            // the iteration limit is also the median's bin count
            detector.setMaxIterNum(100);
            // The expected slant is atan(0.4), about 0.38 rad, with 0.05 tolerance; both
            // weighted-median variants must find it.
            assertEquals(algorithm.name(), Math.atan(0.4), detector.detectSlant(sheared), 0.05);
        }
    }

    @Test
    public void sizeNormalizer2KeepsItsOwnScalerType() {
        // The bilinear result is taken first, so it can be compared after a second instance has
        // been set to nearest neighbour.
        SizeNormalizer2 bilinear = new SizeNormalizer2();
        bilinear.setParamSet(bilinear.getDefaultParamSet(new ParamSet()));
        bilinear.init();
        double[][] before = bilinear.preProcess(HybridImage.fromDoubles(TextLineImages.line(0))).getDoubleData();

        SizeNormalizer2 nearest = new SizeNormalizer2();
        ParamSet params = nearest.getDefaultParamSet(new ParamSet());
        params.setParam(SizeNormalizer2.P_SCALE_TYPE, "NN");
        nearest.setParamSet(params);
        nearest.init();
        // A differing result shows that "NN" actually changes the scaling.
        assertFalse(Arrays.deepEquals(before, nearest.preProcess(HybridImage.fromDoubles(TextLineImages.line(0))).getDoubleData()));
        // the second instance's scaler type leaves the first one's result unchanged
        assertTrue(Arrays.deepEquals(before, bilinear.preProcess(HybridImage.fromDoubles(TextLineImages.line(0))).getDoubleData()));
    }

    @Test
    public void thinStrokesAreThickened() {
        // Three one-pixel vertical strokes (rows 5 to 24 at x = 10, 20 and 30) and a horizontal
        // stroke on row 15 from x = 10 to 49. They share three pixels, giving 60 + 40 - 3 = 97 ink
        // pixels.
        double[][] img = new double[30][60];
        for (int y = 5; y < 25; y++) {
            img[y][10] = img[y][20] = img[y][30] = 1;
        }
        for (int x = 10; x < 50; x++) {
            img[15][x] = 1;
        }
        double[][] out = de.seltarel.ocrtech.normalization.stroke.StrokeThicknessNormalizer.normalizeStrokeThickness(img, 3, 0.5);
        // The output's summed ink must exceed 194, twice the input's 97.
        assertTrue(MatrixUtil.sum(out) > 2 * MatrixUtil.sum(img));
    }

    @Test
    public void everyModuleRunsAgainAfterSerialisation() throws Exception {
        // Each class gets its lower-cased name as key; for example, the string starts
        // "contrastnormalizer,ContrastNormalizer;contrastnormalizer2,ContrastNormalizer2". The
        // keys stay distinct, which the chain requires.
        String[] classes = {"ContrastNormalizer", "ContrastNormalizer2", "ContrastNormalizerGundram",
                "ContrastNormalizerGundramLocal", "OtsuBinarizer", "StrokeThicknessNormalizer", "SlantNormalizer",
                "SlantNormalizer2", "BasicShapeNormalizer", "Cropper", "SizeNormalizer", "SizeNormalizer2",
                "SimpleSizeNormalizer", "SizeNormalizerSimple", "BasicMainBodyNormalizer"};
        StringBuilder modules = new StringBuilder();
        for (String c : classes) {
            modules.append(modules.length() == 0 ? "" : ";").append(c.toLowerCase()).append(',').append(c);
        }
        ImagePreprocModules chain = chain(modules.toString());
        // Sizes are recorded before serialising, as the reference for the loaded copy.
        List<String> before = sizesOnLine(chain);

        // a model carries its preprocessing serialised; the loader hands it default params and calls init
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(chain);
        }
        ImagePreprocModules loaded;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            loaded = (ImagePreprocModules) in.readObject();
        }
        // After deserialising, the chain again receives default parameters and init before it is
        // run.
        loaded.setParamSet(loaded.getDefaultParamSet(new ParamSet()));
        loaded.init();
        // One size per listed class shows that each name yielded exactly one module.
        assertEquals(classes.length, before.size());
        assertEquals(before, sizesOnLine(loaded));
    }

    /**
     * Returns a deep copy made by a round trip through in-memory Java serialisation.
     */
    private static Object serialCopy(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }

    @Test
    public void loadedGundramNormalizerGivesDebugImages() throws Exception {
        ImagePreprocModules loaded = (ImagePreprocModules) serialCopy(chain("g,ContrastNormalizerGundram"));
        loaded.setParamSet(loaded.getDefaultParamSet(new ParamSet()));
        loaded.init();
        // The debug flag is set on the loaded chain after init and must reach its single module,
        // which then yields exactly one debug image.
        loaded.setDebugFlag(true);
        IImagePreProcess module = loaded.getModuleList().get(0);
        assertNotNull(module.preProcess(HybridImage.fromDoubles(TextLineImages.line(0))));
        assertEquals(1, module.getDebugImages().size());
    }

    @Test
    public void triangleKernelFallsOffFromItsCentre() throws Exception {
        Triangle tri = new Triangle(3);
        // The value must fall from the centre (0,0) to (0,1) and on to the diagonal (1,1).
        assertTrue(tri.value(0, 0) > tri.value(0, 1));
        assertTrue(tri.value(0, 1) > tri.value(1, 1));
        // Offsets +1 and -1 must give the same value, so the kernel is symmetric about its centre.
        assertEquals(tri.value(0, 1), tri.value(0, -1), 1e-12);
        // a kernel loaded with a model still sums to 1
        Triangle loaded = (Triangle) serialCopy(tri);
        double sum = 0;
        // Sums the 7 x 7 window of offsets -3 to 3 from the deserialised kernel.
        for (int y = -3; y <= 3; y++) {
            for (int x = -3; x <= 3; x++) {
                sum += loaded.value(y, x);
            }
        }
        assertEquals(1, sum, 1e-9);
    }

    /** each module on its own (the chain would skip a module that throws) */
    private static List<String> sizesOnLine(ImagePreprocModules chain) {
        List<String> sizes = new ArrayList<String>();
        for (IImagePreProcess module : chain.getModuleList()) {
            HybridImage out = module.preProcess(HybridImage.fromDoubles(TextLineImages.line(0)));
            sizes.add(module.getClass().getSimpleName() + " " + out.getWidth() + "x" + out.getHeight());
        }
        return sizes;
    }

    @Test
    public void chainIsBuiltFromKeyClassString() {
        // Mixes short class names with one fully qualified name from the preproc package.
        String modules = "cn,ContrastNormalizer2;crop,de.seltarel.reco.preproc.Cropper;size,SizeNormalizerSimple";
        ImagePreprocModules chain = ImagePreprocModules.newInstance(modules);
        ParamSet params = chain.getDefaultParamSet(new ParamSet());
        // Three modules in the order given; the second, under key "crop", must be the Cropper.
        assertEquals(3, chain.getModuleList().size());
        assertTrue(chain.getModuleList().get(1) instanceof Cropper);
        // classes of the search package are written back with their short name
        assertEquals(modules.replace("de.seltarel.reco.preproc.", ""),
                params.getParam(ImagePreprocModules.KEY_MODULES).getString());
        // each module's parameters live under its key
        assertTrue(params.hasParam("size/" + SizeNormalizerSimple.P_SIZE_NORMALIZER_SIMPLE_TARGET_SIZE));
        // Overrides the target height through the module's key; the chain output then has 40 rows.
        params.getParam("size/" + SizeNormalizerSimple.P_SIZE_NORMALIZER_SIMPLE_TARGET_SIZE).setInt(40);
        chain.setParamSet(params);
        chain.init();
        HybridImage out = chain.preProcess(HybridImage.fromDoubles(TextLineImages.line(0)));
        assertEquals(40, out.getHeight());

        // The first string names an unknown class; the second uses key "a" twice. Each must make
        // newInstance throw a RuntimeException.
        for (String bad : new String[] {"a,NoSuchModule", "a,Cropper;a,OtsuBinarizer"}) {
            try {
                ImagePreprocModules.newInstance(bad);
                fail(bad);
            } catch (RuntimeException expected) {
                // unknown class or repeated key
            }
        }
    }
}
