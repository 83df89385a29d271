package de.seltarel.ted_mobileindex;

import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.CharMapStore;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.Serializer;

import de.evdetix.citlab.roi_core.finefinder.FineFinderRR;
import de.evdetix.citlab.roi_core.itrtech.ITRFinder;
import de.evdetix.citlab.roi_core.lineprocessing.LineGrowingARLS;
import de.evdetix.citlab.roi_core.prefinder.PreFinderRR;
import de.seltarel.planet_ai.crx5.geom.Coordinate;
import de.seltarel.planet_ai.crx5.geom.Extent;
import de.seltarel.planet_ai.crx5.geom.Index;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.crx5.geom.PadSubSampleSpec;
import de.seltarel.planet_ai.crx5.ops.AddBiasCellOp;
import de.seltarel.planet_ai.crx5.ops.Convolution;
import de.seltarel.planet_ai.crx5.ops.MatrixMultiply;
import de.seltarel.planet_ai.crx5.ops.TanHGradCellOp;
import de.seltarel.planet_ai.network.CrxPipeline;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.reco.preproc.SizeNormalizerSimple;
import de.seltarel.reco.types.DummySNet;
import de.seltarel.reco.types.SNetwork;
import de.seltarel.ted.Root;
import de.seltarel.ted_base.OrganizerBase;
import de.seltarel.ted_base.TED_Base;
import de.seltarel.ted_mobilesearch.organizer.Organizer;
import de.seltarel.writingdecoder.WritingDecoderDev;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Writes the engine files MobileIndex and SearchEngineImpl read as assets, in their plainest
 * working form: {@code etc/ted_argussearch.bin} (the engine's ParamSet), {@code etc/charMaps.store}
 * (the char maps of the networks), {@code data/classify/mega_fast_euro_vb_mvn.tf} (the recogniser)
 * and {@code data/classify/text_classifier.tf} (the text classifier). Both networks are small
 * plain-Java ones (a crx pipeline over a DummySNet, so they run on every machine), fitted to made
 * lines by {@link EngineTraining}. Run it again whenever one of the serialised classes changes.
 * <p>
 * Usage: {@code EngineAssets [assetsDir]} (default {@code src/main/assets}).
 */
public final class EngineAssets {

    public static final String PARAMS = "etc/ted_argussearch.bin";
    public static final String CHARMAPS = "etc/charMaps.store";
    public static final String NETWORK = "data/classify/mega_fast_euro_vb_mvn.tf";
    /**
     * The text classifier every indexed page asks (TED_Base.process stores its id, Part.getTextType
     * runs it): a network over NaC, 'm' (machine written) and 'h' (handwritten).
     */
    public static final String CLASSIFIER = "data/classify/text_classifier.tf";

    /** height every text line is scaled to before the network reads it */
    static final int LINE_HEIGHT = 24;
    /** the network's characters after the NaC channel 0 */
    static final String CHARS = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,:;-!?'\"()/&";

    private EngineAssets() {
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "src/main/assets");
        CharMap<Integer> charMap = charMap(CHARS);
        CharMap<Integer> classes = charMap("mh");
        writeNetwork(network(charMap, "mega_fast_euro_vb_mvn", EngineTraining.recogniser(charMap, 13)), new File(dir, NETWORK));
        writeNetwork(network(classes, "text_classifier", EngineTraining.classifier(classes, 13)), new File(dir, CLASSIFIER));
        writeCharMaps(new File(dir, CHARMAPS), charMap, classes);
        writeParams(new File(dir, PARAMS));
        System.out.println("engine assets written to " + dir.getAbsolutePath());
    }

    /** NaC as channel 0, then the given characters */
    static CharMap<Integer> charMap(String chars) {
        CharMap<Integer> cm = new CharMap<>();
        cm.put(0, ConfMat.NaC);
        for (int i = 0; i < chars.length(); i++) {
            cm.put(i + 1, chars.charAt(i));
        }
        return cm;
    }

    /**
     * The trained network as a crx pipeline over a DummySNet after a size normaliser (LINE_HEIGHT px): a
     * window of the line (all rows, net.win columns, one frame every net.step columns), tanh, a context of
     * net.ctx frames, tanh, and per frame one output per channel of the char map (log-probabilities).
     */
    static SNetwork network(CharMap<Integer> charMap, String name, EngineTraining.Net net) {
        CrxPipeline crx = new CrxPipeline();
        TensorAllocator st = crx.state;
        // tensors: 0 the line, 1 and 2 the hidden layers, 3 the output
        for (int ch : new int[]{1, net.h1, net.h2, net.out}) {
            Index idx = new Index();
            idx.value = ch;
            st.nonzeros.add(idx);
        }
        // slot 0 the line, slot 1 one row of frames
        st.indexGroups.add(new int[]{0});
        st.indexGroups.add(new int[]{1, 2, 3});
        st.transforms.add(new PadSubSampleSpec(0, 1, 1, net.step, net.height));
        st.bufferCount = 3;
        double[][][][] k1 = new double[net.h1][net.height][net.win][1];
        for (int j = 0; j < net.h1; j++) {
            for (int r = 0; r < net.height; r++) {
                for (int c = 0; c < net.win; c++) {
                    k1[j][r][c][0] = round(net.w[0][j][r * net.win + c]);
                }
            }
        }
        double[][][][] k2 = new double[net.h2][1][net.ctx][net.h1];
        for (int j = 0; j < net.h2; j++) {
            for (int d = 0; d < net.ctx; d++) {
                for (int i = 0; i < net.h1; i++) {
                    k2[j][0][d][i] = round(net.w[2][j][d * net.h1 + i]);
                }
            }
        }
        double[][][][] k3 = new double[net.out][1][1][];
        for (int c = 0; c < net.out; c++) {
            k3[c][0][0] = round(net.w[4][c]);
        }
        crx.graph.ops.add(new Convolution(new int[]{0}, new int[]{1}, st, k1, offset(net.height, net.step),
            extent(net.height, net.win), coordinate(0, -net.pad())));
        crx.graph.ops.add(new AddBiasCellOp(new int[]{1}, new int[]{1}, st, round(net.w[1][0])));
        crx.graph.ops.add(new TanHGradCellOp(new int[]{1}, new int[]{1}, st));
        crx.graph.ops.add(new Convolution(new int[]{1}, new int[]{2}, st, k2, offset(1, 1), extent(1, net.ctx),
            coordinate(0, -(net.ctx / 2))));
        crx.graph.ops.add(new AddBiasCellOp(new int[]{2}, new int[]{2}, st, round(net.w[3][0])));
        crx.graph.ops.add(new TanHGradCellOp(new int[]{2}, new int[]{2}, st));
        crx.graph.ops.add(new MatrixMultiply(new int[]{2}, new int[]{3}, st, k3, offset(1, 1)));
        crx.graph.ops.add(new AddBiasCellOp(new int[]{3}, new int[]{3}, st, round(net.w[5][0])));
        crx.useSmoothing = false;
        crx.initGraph();

        DummySNet dummy = new DummySNet();
        dummy.setCharmap(charMap);
        dummy.setParamSet(new ParamSet());
        SNetwork res = new SNetwork(dummy, name, preproc(), null);
        // the network's unique id (net.id / textclassifier.id of the pages) is made when it is written
        res.setCrx(crx);
        return res;
    }

    /** weights to four decimals, which keeps the written pipeline short */
    private static double round(double w) {
        return Math.round(w * 1e4) / 1e4;
    }

    private static double[] round(double[] w) {
        double[] r = new double[w.length];
        for (int i = 0; i < w.length; i++) {
            r[i] = round(w[i]);
        }
        return r;
    }

    /** the networks' preprocessing: the line scaled to LINE_HEIGHT rows */
    static SizeNormalizerSimple preproc() {
        SizeNormalizerSimple pre = new SizeNormalizerSimple();
        pre.targetSize = LINE_HEIGHT;
        return pre;
    }

    private static Offset offset(int row, int col) {
        Offset o = new Offset();
        o.row = row;
        o.col = col;
        return o;
    }

    private static Extent extent(int row, int col) {
        Extent e = new Extent();
        e.row = row;
        e.col = col;
        return e;
    }

    private static Coordinate coordinate(int row, int col) {
        Coordinate c = new Coordinate();
        c.row = row;
        c.col = col;
        return c;
    }

    static void writeNetwork(SNetwork net, File f) throws IOException {
        f.getParentFile().mkdirs();
        Serializer.writeFile(net, f.getPath());
    }

    /** One line per char map, numbered in the given order, as CharMapStore.listEntries gives them. */
    @SafeVarargs
    static void writeCharMaps(File f, CharMap<Integer>... maps) throws IOException {
        for (CharMap<Integer> m : maps) {
            CharMapStore.register(m);
        }
        f.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), Charset.defaultCharset())) {
            for (String line : CharMapStore.listEntries()) {
                w.write(line);
                w.write('\n');
            }
        }
    }

    /**
     * The engine's ParamSet: the overrides the jobs need, expanded by the classes' own
     * getDefaultParamSet (Root, Organizer, ITRFinder and its stages, WritingDecoderDev, LangMod).
     */
    static ParamSet params() {
        ParamSet ps = new ParamSet();
        String org = "org/";
        ps.setParam(Root.P_ORGANIZERCLASSNAME, Organizer.class.getName());
        ps.setParam(org + OrganizerBase.P_TEXTFINDERCLASSNAMES, "itr," + ITRFinder.class.getName());
        ps.setParam(org + OrganizerBase.P_NETNAMES, "english," + WritingDecoderDev.class.getName()
                + ";textClassifier," + WritingDecoderDev.class.getName());
        ps.setParam(org + OrganizerBase.P_PREPROCS, "");
        ps.setParam(org + OrganizerBase.P_USELANGMOD, false);
        String finder = org + "textfinders/itr/finder/";
        ps.setParam(finder + "preFin", PreFinderRR.class.getName());
        ps.setParam(finder + "fineFin", FineFinderRR.class.getName());
        ps.setParam(finder + "fF/genName", LineGrowingARLS.class.getName());
        // photos are scaled down to this width for line finding
        ps.setParam(finder + "desW", 1500);
        ps.setParam(org + "netnames/english/netfilename", NETWORK);
        ps.setParam(org + "netnames/textClassifier/netfilename", CLASSIFIER);

        TED_Base base = new TED_Base();
        base.tedImpl = new Root(null, true);
        base.setMyPS(ps);
        return base.getDefaultParamSet(new ParamSet());
    }

    static void writeParams(File f) throws IOException {
        f.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(params());
        }
    }
}
