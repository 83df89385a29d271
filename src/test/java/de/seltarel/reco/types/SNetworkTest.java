/*
 * Tests SNetwork, which turns a line image into a ConfMat through either a sprnn SNet or a CRX
 * pipeline. The tests use a hand-built one-chain pipeline, file round trips through Serializer,
 * conversion of sprnn nets to CRX and CRX-AI graphs, and a network that answers only from a cache.
 * Conversion and precision are chosen by static flags read when init runs; restoreGlobals resets
 * them after every test. recognise clears the cache, sets the input, updates and reads the
 * ConfMat, in that order.
 */
package de.seltarel.reco.types;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.Serializer;

import de.nortetro.sprnn.SLayer;
import de.nortetro.sprnn.SNet;
import de.nortetro.sprnn.SNetTest;
import de.nortetro.sprnn.cell.CellDft;
import de.nortetro.sprnn.unit.SUnitDft;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.planet_ai.crx5.geom.Index;
import de.seltarel.planet_ai.crx5.geom.IndexMapping;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.crx5.ops.AddBiasCellOp;
import de.seltarel.planet_ai.crx5.ops.MatrixMultiply;
import de.seltarel.planet_ai.crx5.ops.TanHGradCellOp;
import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.CrxPipeline;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.reco.cache.ConfMatCacheTransient;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SNetworkTest {

    /**
     * H is the input height the pipeline expects; C is the number of output channels, matching the
     * four entries of charMap().
     */
    static final int H = 8;
    static final int C = 4;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These flags are static, so a value left set by one test would change how later tests build
     * their networks.
     */
    @After
    public void restoreGlobals() {
        CRXGlobals.precision = CRXGlobals.Precision.DOUBLE;
        SNetwork.CRXCONVERSION = false;
        SNetwork.CRXAICONVERSION = false;
    }

    static CharMap<Integer> charMap() {
        CharMap<Integer> cm = new CharMap<>();
        cm.put(0, ConfMat.NaC);
        cm.put(1, 'a');
        cm.put(2, 'b');
        cm.put(3, 'c');
        return cm;
    }

    /**
     * Tensor 0 is the H x W input, tensor 1 the 1 x W output with C channels: a block product over
     * the full height, a bias and tanh.
     */
    static CrxPipeline pipeline() {
        // Registers two tensors with 1 and C channels, puts each in its own index group and maps
        // tensor 0 to tensor 1 before the ops are added.
        CrxPipeline crx = new CrxPipeline();
        TensorAllocator st = crx.state;
        for (int ch : new int[] {1, C}) {
            Index idx = new Index();
            idx.value = ch;
            st.nonzeros.add(idx);
        }
        st.indexGroups.add(new int[] {0});
        st.indexGroups.add(new int[] {1});
        st.transforms.add(new IndexMapping(0, 1));
        st.bufferCount = 1;
        // Kernel weight is (c + 1) * (y - 4) / 10; for example, channel 0, row 0 gives -0.4 and
        // channel 3, row 7 gives 1.2.
        double[][][][] k = new double[C][H][1][1];
        for (int c = 0; c < C; c++) {
            for (int y = 0; y < H; y++) {
                k[c][y][0][0] = (c + 1) * (y - H / 2) / 10.0;
            }
        }
        // The kernel spans all H rows and one column, so each output step depends on one input
        // column. The output length therefore equals the image width: 20 in, 20 out, and 33 in, 33
        // out.
        Offset dims = new Offset();
        dims.row = H;
        dims.col = 1;
        crx.graph.ops.add(new MatrixMultiply(new int[] {0}, new int[] {1}, st, k, dims));
        // One bias per output channel; the four values match C = 4.
        crx.graph.ops.add(new AddBiasCellOp(new int[] {1}, new int[] {1}, st, new double[] {0.5, -0.5, 0.25, 0}));
        crx.graph.ops.add(new TanHGradCellOp(new int[] {1}, new int[] {1}, st));
        crx.useSmoothing = false;
        crx.initGraph();
        return crx;
    }

    static HybridImage lineImage(int w) {
        return lineImage(H, w);
    }

    static HybridImage lineImage(int h, int w) {
        double[][] img = new double[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixel value is ((x + 2y) mod 5) / 4, one of 0, 0.25, 0.5, 0.75 or 1; for
                // example, x = 3, y = 1 gives 0.
                img[y][x] = ((x + 2 * y) % 5) / 4.0;
            }
        }
        return HybridImage.fromDoubles(img);
    }

    static ConfMat recognise(SNetwork net, HybridImage img) {
        // Clears the cache so the ConfMat is computed by the network rather than served from an
        // earlier result.
        net.setCache(null);
        assertTrue(net.setInput(img));
        assertTrue(net.update());
        return net.getConfMat();
    }

    @Test
    public void crxNetworkSavedLoadsAndRecognisesInBothPrecisions() throws Exception {
        CrxPipeline crx = pipeline();
        HybridImage img = lineImage(20);
        // Reference output computed directly by the pipeline, without SNetwork.
        double[][] direct = crx.processDoubles(img.getDoubleData());

        DummySNet dummy = new DummySNet();
        dummy.setCharmap(charMap());
        dummy.setParamSet(new ParamSet());
        SNetwork net = new SNetwork(dummy, "crxnet");
        net.setCrx(crx);
        File f = tmp.newFile("crx.sprnn");
        Serializer.writeFile(net, f);

        double[][] first = null;
        for (CRXGlobals.Precision p : CRXGlobals.Precision.values()) {
            CRXGlobals.precision = p;
            SNetwork loaded = (SNetwork) Serializer.loadObject(f.getPath());
            // A freshly loaded network has no pipeline until init builds it under the current
            // precision.
            assertNull(loaded.getCrx());
            loaded.init();
            assertTrue(loaded.getCrx() != null);
            ConfMat cm = recognise(loaded, img);
            double[][] m = cm.getDoubleMat();
            assertEquals(20, m.length);
            assertEquals(C, m[0].length);
            assertEquals(charMap(), cm.getCharMap());
            // The first precision's matrix becomes the reference; every precision must lie within
            // 1e-5 of it and of the direct output.
            if (first == null) {
                first = m;
            }
            for (int t = 0; t < 20; t++) {
                for (int c = 0; c < C; c++) {
                    assertEquals(direct[t][c], m[t][c], 1e-5);
                    assertEquals(first[t][c], m[t][c], 1e-5);
                }
            }
            // the width follows the image
            assertEquals(33, recognise(loaded, lineImage(33)).getLength());
        }
    }

    @Test
    public void savingKeepsTheGivenIdAndTheLivePipeline() throws Exception {
        CrxPipeline crx = pipeline();
        SNetwork net = overDummy(crx, charMap());
        net.setUniqueId("net-7");
        File f = tmp.newFile("kept.sprnn");
        Serializer.writeFile(net, f);
        // The id given before saving must come back after loading, and saving must not swap out
        // the pipeline object the live network holds.
        assertEquals("net-7", ((SNetwork) Serializer.loadObject(f.getPath())).getUniqueId());
        assertTrue(net.getCrx() == crx);
    }

    static SNetwork overDummy(CrxPipeline crx, CharMap<Integer> cm) {
        DummySNet dummy = new DummySNet();
        dummy.setCharmap(cm);
        dummy.setParamSet(new ParamSet());
        SNetwork net = new SNetwork(dummy, "dummy");
        net.setCrx(crx);
        return net;
    }

    /**
     * Four scan directions over a 2-D input, collapsed to one row, optionally followed by a scan of
     * the row in both directions, then the output units.
     */
    static SNet scan2d(boolean rowScan, int outputs) {
        // Weights are drawn from [-0.3, 0.3] with seed 7, so nets built with the same arguments
        // get identical weights. init runs both before and after the weights are set.
        SNet net = new SNet();
        SLayer in = net.addLayer(new SLayer());
        in.addUnit(new SUnitDft(true, null));
        SLayer[] hidden = net.addLayerStructD2(new SLayer[] {in}, new CellDft(new SUnitDft(true, null)), 2, 1, 2, 2, 2, 4, true);
        if (rowScan) {
            hidden = net.addLayerStructD1(hidden, new CellDft(new SUnitDft(true, null)), 3, 1, 2, 2);
        }
        SLayer out = net.addLayer(new SLayer().setParam(hidden[0], 1, 1, 1, 1));
        for (int i = 0; i < outputs; i++) {
            out.addUnit(new SUnitDft(true, null));
        }
        out.connect2Ls(hidden, 0, 0);
        net.init();
        net.setSeed(7);
        net.initWeights(-0.3, 0.3);
        net.init();
        return net;
    }

    @Test
    public void sprnnNetsConvertToCrxAndSurviveSaveAndLoad() throws Exception {
        // two scan directions over a line of height 1; four over a 4 x 12 image, subsampled by 2
        SNet[] nets = {SNetTest.biNet(false), scan2d(false, 1)};
        HybridImage[] imgs = {lineImage(1, 10), lineImage(4, 12)};
        // 10 steps for the width-10 line of height 1; 6 for the width-12 image subsampled by 2.
        int[] lengths = {10, 6};
        for (int n = 0; n < 2; n++) {
            SNet snet = nets[n];
            CharMap<Integer> cm = new CharMap<>();
            cm.put(0, ConfMat.NaC);
            snet.setCharmap(cm);
            snet.setParamSet(new ParamSet());
            // the sprnn net itself, saved and loaded
            SNetwork.CRXCONVERSION = false;
            File sf = tmp.newFile("plain" + n + ".sprnn");
            Serializer.writeFile(new SNetwork(snet, "plain"), sf);
            SNetwork plain = (SNetwork) Serializer.loadObject(sf.getPath());
            plain.init();
            double[][] expected = recognise(plain, imgs[n]).getDoubleMat();
            assertEquals(lengths[n], expected.length);

            // The flag is read when the new SNetwork is initialised, so it must be set before
            // init.
            SNetwork.CRXCONVERSION = true;
            SNetwork converted = new SNetwork(snet, "converted");
            converted.init();
            CrxPipeline crx = converted.getCrx();
            assertNotNull(crx);
            // the crx pipeline computes what the sprnn net computes
            double[][] c = recognise(converted, imgs[n]).getDoubleMat();
            File f = tmp.newFile("conv" + n + ".sprnn");
            // The converted pipeline is wrapped over a dummy net with the same char map, saved and
            // loaded. Its first output column must match the plain net's to within 1e-9.
            Serializer.writeFile(overDummy(crx, cm), f);
            SNetwork loaded = (SNetwork) Serializer.loadObject(f.getPath());
            loaded.init();
            double[][] m = recognise(loaded, imgs[n]).getDoubleMat();
            for (int t = 0; t < lengths[n]; t++) {
                assertEquals(expected[t][0], c[t][0], 1e-9);
                assertEquals(expected[t][0], m[t][0], 1e-9);
            }
        }
    }

    @Test
    public void sprnnNetsGiveTheirOutputsThroughTheCrxAiGraph() {
        // a 2-D scan alone and followed by a row scan, each on two image sizes
        for (boolean rowScan : new boolean[] {false, true}) {
            for (HybridImage img : new HybridImage[] {lineImage(H, 24), lineImage(12, 30)}) {
                SNet snet = scan2d(rowScan, C);
                snet.setCharmap(charMap());
                snet.setParamSet(new ParamSet());
                SNetwork plain = new SNetwork(snet, "plain");
                plain.init();
                double[][] expected = recognise(plain, img).getDoubleMat();

                // Both flags are set only around init and the recognition, and are cleared right
                // after; restoreGlobals also clears them if an assertion fails first.
                SNetwork.CRXCONVERSION = true;
                SNetwork.CRXAICONVERSION = true;
                SNetwork net = new SNetwork(snet, "crxai");
                net.init();
                assertNotNull(net.getCrxAI());
                double[][] m = recognise(net, img).getDoubleMat();
                SNetwork.CRXCONVERSION = false;
                SNetwork.CRXAICONVERSION = false;
                // Output length is half the image width: 24 gives 12, and 30 gives 15.
                assertEquals(img.getWidth() / 2, m.length);
                for (int t = 0; t < m.length; t++) {
                    assertArrayEquals(expected[t], m[t], 1e-6);
                }
            }
        }
    }

    @Test
    public void cacheDummyServesTheNetworksCachedConfMats() throws Exception {
        File f = tmp.newFile("net.sprnn");
        Serializer.writeFile(overDummy(pipeline(), charMap()), f);
        // main writes the cache dummy next to the network file, with .cdy in place of .sprnn.
        SNetworkCacheDummy.main(new String[] {f.getPath()});
        SNetwork net = (SNetwork) Serializer.loadObject(f.getPath());
        net.init();
        SNetworkCacheDummy dummy = (SNetworkCacheDummy) Serializer.loadObject(f.getPath().replace(".sprnn", ".cdy"));
        dummy.init();
        assertEquals(net.getName(), dummy.getName());
        assertEquals(net.getUniqueId(), dummy.getUniqueId());
        assertEquals(charMap(), dummy.getCharMap());

        ConfMatCacheTransient cache = new ConfMatCacheTransient();
        // Both networks share one transient cache, so the dummy can answer with what the real
        // network stored.
        net.setCache(cache);
        dummy.setCache(cache);
        HybridImage img = lineImage(9);
        net.setInput(img);
        net.update();
        ConfMat computed = net.getConfMat();
        // the dummy has no network: it only answers from the cache
        assertTrue(!dummy.setInput(img));
        dummy.update();
        assertEquals(computed, dummy.getConfMat());
        try {
            // An image of width 10 was never cached, so update must throw with the message checked
            // below.
            dummy.setInput(lineImage(10));
            dummy.update();
            throw new AssertionError("uncached image recognised");
        } catch (RuntimeException expected) {
            assertEquals("could not update dummy SNetwork", expected.getMessage());
        }
    }
}
