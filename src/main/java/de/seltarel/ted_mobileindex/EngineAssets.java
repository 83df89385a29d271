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
import de.seltarel.planet_ai.crx5.geom.Index;
import de.seltarel.planet_ai.crx5.geom.IndexMapping;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.crx5.ops.AddBiasCellOp;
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
import java.util.Random;

/**
 * Writes the engine files MobileIndex and SearchEngineImpl read as assets, in their plainest
 * working form: {@code etc/ted_argussearch.bin} (the engine's ParamSet), {@code etc/charMaps.store}
 * (the char maps of the networks), {@code data/classify/mega_fast_euro_vb_mvn.tf} (the recogniser)
 * and {@code data/classify/text_classifier.tf} (the text classifier). Both networks are small
 * plain-Java ones (a crx pipeline over a DummySNet, so they run on every machine; they are not
 * trained). Run it again whenever one of the serialised classes changes.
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
    static final int LINE_HEIGHT = 16;
    /** the network's characters after the NaC channel 0 */
    static final String CHARS = " abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,:;-!?'\"()/&";

    private EngineAssets() {
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "src/main/assets");
        CharMap<Integer> charMap = charMap(CHARS);
        CharMap<Integer> classes = charMap("mh");
        writeNetwork(network(charMap, "mega_fast_euro_vb_mvn"), new File(dir, NETWORK));
        writeNetwork(network(classes, "text_classifier"), new File(dir, CLASSIFIER));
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
     * The network: one column of the line image (LINE_HEIGHT pixels) times a fixed pseudo-random
     * kernel per channel, a bias and tanh; the NaC channel answers to bright (empty) columns.
     */
    static SNetwork network(CharMap<Integer> charMap, String name) {
        int c = charMap.keySet().size();
        CrxPipeline crx = new CrxPipeline();
        TensorAllocator st = crx.state;
        for (int ch : new int[]{1, c}) {
            Index idx = new Index();
            idx.value = ch;
            st.nonzeros.add(idx);
        }
        st.indexGroups.add(new int[]{0});
        st.indexGroups.add(new int[]{1});
        st.transforms.add(new IndexMapping(0, 1));
        st.bufferCount = 1;
        Random r = new Random(13);
        double[][][][] k = new double[c][LINE_HEIGHT][1][1];
        double[] bias = new double[c];
        for (int i = 0; i < c; i++) {
            for (int y = 0; y < LINE_HEIGHT; y++) {
                k[i][y][0][0] = i == 0 ? 1.0 / (LINE_HEIGHT * 255.0) : (r.nextDouble() - 0.5) / (LINE_HEIGHT * 64.0);
            }
            bias[i] = i == 0 ? -0.5 : r.nextDouble() - 0.5;
        }
        Offset dims = new Offset();
        dims.row = LINE_HEIGHT;
        dims.col = 1;
        crx.graph.ops.add(new MatrixMultiply(new int[]{0}, new int[]{1}, st, k, dims));
        crx.graph.ops.add(new AddBiasCellOp(new int[]{1}, new int[]{1}, st, bias));
        crx.graph.ops.add(new TanHGradCellOp(new int[]{1}, new int[]{1}, st));
        crx.useSmoothing = false;
        crx.initGraph();

        DummySNet dummy = new DummySNet();
        dummy.setCharmap(charMap);
        dummy.setParamSet(new ParamSet());
        SizeNormalizerSimple pre = new SizeNormalizerSimple();
        pre.targetSize = LINE_HEIGHT;
        SNetwork net = new SNetwork(dummy, name, pre, null);
        // the network's unique id (net.id / textclassifier.id of the pages) is made when it is written
        net.setCrx(crx);
        return net;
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
