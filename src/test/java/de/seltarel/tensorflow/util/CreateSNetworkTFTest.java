package de.seltarel.tensorflow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.reco.preproc.SizeNormalizerSimple;
import de.seltarel.reco.types.DummySNet;
import de.seltarel.reco.types.SNetwork;
import de.seltarel.itrtech.reco.ISNetworkMulti.CMIdent;
import de.seltarel.tensorflow.types.SNetworkTF;
import de.seltarel.tensorflow.types.SNetworkTFMulti;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.tensorflow.DataType;
import org.tensorflow.Graph;
import org.tensorflow.Output;
import org.tensorflow.Tensor;
import org.tensorflow.TensorFlow;

/**
 * TensorFlow 1.15 serves natives for linux x86_64 only: elsewhere these tests are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateSNetworkTFTest {

    static final int H = 16;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static boolean tensorFlowLoads() {
        try {
            return TensorFlow.version() != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * outConfMat[n][t][c] = (c + 1) * sum over the rows of inImg[n][.][t][0]; inSeqLen is fed but
     * not read.
     */
    static byte[] tinyGraph() {
        try (Graph g = new Graph()) {
            Output<?> img = g.opBuilder("Placeholder", "inImg").setAttr("dtype", DataType.FLOAT).build().output(0);
            g.opBuilder("Placeholder", "inSeqLen").setAttr("dtype", DataType.INT32).build();
            try (Tensor<?> axis = Tensor.create(new int[] {1});
                    Tensor<?> scale = Tensor.create(new float[] {1f, 2f, 3f, 4f})) {
                Output<?> ax = g.opBuilder("Const", "axis").setAttr("dtype", DataType.INT32).setAttr("value", axis).build().output(0);
                Output<?> sc = g.opBuilder("Const", "scale").setAttr("dtype", DataType.FLOAT).setAttr("value", scale).build().output(0);
                Output<?> sum = g.opBuilder("Sum", "rows").addInput(img).addInput(ax).build().output(0);
                g.opBuilder("Mul", "outConfMat").addInput(sum).addInput(sc).build();
            }
            return g.toGraphDef();
        }
    }

    @Test
    public void extractedPreprocAndPackedGraphReloadAndYieldConfMat() throws Exception {
        // the preproc comes out of a plain-Java network file
        SizeNormalizerSimple pre = new SizeNormalizerSimple();
        pre.setTargetSize(H);
        DummySNet dummy = new DummySNet();
        CharMap<Integer> dm = new CharMap<>();
        dm.put(0, ConfMat.NaC);
        dummy.setCharmap(dm);
        File sprnn = tmp.newFile("line.sprnn");
        Serializer.writeFile(new SNetwork(dummy, "line", pre, null), sprnn);
        File preFile = new File(tmp.getRoot(), "preproc.bin");
        ExtractPreproc.main(new String[] {"-net", sprnn.getPath(), "-out", preFile.getPath()});
        assertEquals(H, ((SizeNormalizerSimple) Serializer.loadObject(preFile.getPath())).getTargetSize());

        Assume.assumeTrue("TensorFlow natives do not load here", tensorFlowLoads());
        File pb = tmp.newFile("tiny.pb");
        Files.write(pb.toPath(), tinyGraph());
        File cm = tmp.newFile("charmap.txt");
        Files.write(cm.toPath(), "a\nb\nc\n".getBytes("UTF-8"));
        File out = new File(tmp.getRoot(), "tiny.tf");

        CreateSNetworkTF.main(new String[] {"-preproc", preFile.getPath(), "-net", pb.getPath(), "-cm", cm.getPath(),
            "-imageHeight", Integer.toString(H), "-out", out.getPath()});

        SNetworkTF net = (SNetworkTF) Serializer.loadObject(out.getPath());
        net.init();
        CharMap<Integer> map = net.getCharMap();
        assertEquals(4, map.keySet().size());
        assertEquals("a", map.get(1));

        double[][] line = new double[H][30];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < 30; x++) {
                line[y][x] = (x % 3 == 0 && y > 3 && y < 12) ? 0.0 : 1.0;
            }
        }
        assertTrue(net.setInput(HybridImage.fromDoubles(line)));
        assertTrue(net.update());
        ConfMat conf = net.getConfMat();
        double[][] m = conf.getDoubleMat();
        assertEquals(30, m.length);
        assertEquals(4, m[0].length);
        assertEquals(map, conf.getCharMap());
        // the network's last channel (4 x row sum) is read as channel 0
        for (int t = 0; t < 30; t++) {
            assertEquals(4 * m[t][1], m[t][0], 1e-3 * Math.abs(m[t][0]) + 1e-6);
            assertEquals(2 * m[t][1], m[t][2], 1e-3 * Math.abs(m[t][2]) + 1e-6);
        }
    }

    /** The multi tool needs no natives; its init always takes both char maps from multi/ under the working directory. */
    @Test
    public void multiToolPacksTheNetWithBothCharMaps() throws Exception {
        File dir = new File("multi");
        Assume.assumeFalse("multi/ exists in the working directory", dir.exists());
        File reco = new File(dir, "cm_acme_hand.txt");
        File textType = new File(dir, "cm_acme_hand_tc.txt");
        try {
            assertTrue(dir.mkdir());
            Files.write(reco.toPath(), "a\nb\nc\n".getBytes("UTF-8"));
            Files.write(textType.toPath(), "x\ny\n".getBytes("UTF-8"));
            File pre = tmp.newFile("preproc.bin");
            Serializer.writeFile(new SizeNormalizerSimple(), pre);
            File pb = tmp.newFile("graph.pb");
            Files.write(pb.toPath(), new byte[] {1, 2, 3}); // packed as bytes, imported only by init()
            File out = new File(tmp.getRoot(), "multi.tf");

            CreateSNetworkTFMulti.main(new String[] {"-preproc", pre.getPath(), "-net", pb.getPath(), "-out", out.getPath()});

            SNetworkTFMulti net = (SNetworkTFMulti) Serializer.loadObject(out.getPath());
            assertEquals("graph.pb", net.getName());
            assertEquals("a", net.getCharMap(CMIdent.CM_RECO.name()).get(1));
            assertEquals(3, net.getCharMap(CMIdent.CM_TEXTTYPE.name()).keySet().size());
        } finally {
            reco.delete();
            textType.delete();
            dir.delete();
        }
    }
}
