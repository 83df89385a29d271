/*
 * Runs a TensorFlow graph, read from a file as raw bytes, over batches of line images and turns
 * its per-frame outputs into ConfMats, with one list per char map and one or two char maps
 * supported. The constructors read the graph, the char maps and an optional session config; init
 * then builds the Graph, Session, cache and timing stopwatches, and must run before update.
 * setInput or setInputs reset all per-batch lists, build a cache key per image and char map, take
 * cached ConfMats and queue the rest with their batch positions. update preprocesses the queue,
 * runs runNetworkTensorflow, and writes each result back at its position and into the cache.
 * loadCharMap reads either of two char map file formats.
 */
package de.seltarel.tensorflow.types;

import com.belmezo.misc.concurrent.CountingBarrier;
import com.belmezo.misc.io.File;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.ParamTreeOrganizer;
import com.belmezo.misc.util.StopWatch;
import com.belmezo.misc.util.Timings;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.itrtech.reco.ISNetworkMulti;
import de.seltarel.reco.cache.ConfMatCachePersistent;
import de.seltarel.reco.cache.ConfMatCacheTransient;
import de.evdetix.citlab.util.preproc.PreProcHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tensorflow.Graph;
import org.tensorflow.Session;
import org.tensorflow.Tensor;

/**
 * This Wrapper runs a tensorflow model on a given graph of a HTR-Network.
 */
public class SNetworkTFMulti extends ParamTreeOrganizer implements ISNetworkMulti, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Static, and reassigned in init to a tag that includes the net name, so every instance logs
     * through the tag of the most recent init; static loadCharMap also logs through it.
     */
    public static Logger2 LOG = Logger2.forTag(SNetworkTFMulti.class.getName());

    /**
     * Chosen by init from the "cache" system property, replaced by setCache, and recreated by
     * readObject; when null, setInput and setInputs look nothing up and update stores nothing.
     */
    public transient ISNetwork.ConfMatCache cache;

    /**
     * Cache keys in image-major order, one per image and char map in charMaps key order, each
     * built as image id, char map name and this net's unique id joined by "_"; read only through
     * cacheID.
     */
    public transient List<String> uniqueCacheID;
    /**
     * Per char map name, a list indexed by the image's position in the last batch; setInputs fills
     * it with cache hits and null placeholders, and update fills the computed positions.
     */
    public transient Map<String, List<ConfMat>> confMats;
    /**
     * Raw network output per computed image, frames by channels, in queue order; cached images get
     * no entry, so indices here differ from confMats positions when part of a batch came from the
     * cache.
     */
    public transient Map<String, List<double[][]>> outputArrays;
    /**
     * The same outputs, transposed by dim2toDim3 to channels by 1 by frames.
     */
    public transient Map<String, List<double[][][]>> imageArrays;
    /**
     * For each queued image, its position in the batch given to setInput or setInputs; update uses
     * it to put each result in the right place.
     */
    protected transient List<Integer> indices;
    /**
     * Images queued for the network; pre_input holds them after preprocessing, in the same order.
     */
    protected transient List<HybridImage> input;
    protected transient List<HybridImage> pre_input;

    /**
     * Rebuilt by each init after the previous ones are closed; being transient, both are null
     * after deserialization until init runs.
     */
    private transient Session session;
    private transient Graph graph;
    // network parameters
    protected IImagePreProcess preproc;
    protected String configName;
    protected String netName;
    /**
     * Serialized session configuration, passed as is to the Session constructor; null gives a
     * Session with default settings.
     */
    private byte[] config;
    /**
     * The whole graph file; imported in init and hashed into the unique id.
     */
    private final byte[] graphDef;
    /**
     * Keys are CMIdent constant names; runNetworkTensorflow handles one or two entries.
     */
    private Map<String, CharMap<Integer>> charMaps;

    /**
     * Height the network input needs; images of any other height are rescaled in imgProcess.
     */
    private int imgH;

    // identify this instance
    private String uniqueID = null;
    /**
     * Only read by writeObject; while false, serialization replaces uniqueID.
     */
    private transient boolean keepUniqueID = false;

    // Timings.TimingListener's data
    private transient StopWatch m_preproc_SW = null;
    private transient StopWatch m_update_SW = null;
    private transient StopWatch m_postproc_SW = null;
    /**
     * Keeps repeated init calls from registering a second timing listener for the same instance.
     */
    private transient boolean sourceAdded = false;

    /**
     * Fourth dimension of the input tensor; imgProcess writes plane i of each image at channel
     * offset i.
     */
    private int imgChannels = 1;

    /**
     * Each public constructor delegates to a private one that loads the graph and char maps, then
     * sets preproc and imgH; nothing touches the network until init.
     */
    public SNetworkTFMulti(final IImagePreProcess preproc, final String netPath, final String charMapPath, final int imgH) {
        this(netPath, charMapPath, null);
        this.preproc = preproc;
        this.imgH = imgH;
    }

    public SNetworkTFMulti(final IImagePreProcess preproc, final String netPath, final String charMapPath, final String configPath, final int imgH) {
        this(netPath, charMapPath, configPath);
        this.preproc = preproc;
        this.imgH = imgH;
    }

    public SNetworkTFMulti(final IImagePreProcess preproc, final String netPath, final Map<String, String> charMapPaths, final int imgH) {
        this(netPath, charMapPaths, null);
        this.preproc = preproc;
        this.imgH = imgH;
    }

    public SNetworkTFMulti(final IImagePreProcess preproc, final String netPath, final Map<String, String> charMapPaths, final String configPath,
            final int imgH) {
        this(netPath, charMapPaths, configPath);
        this.preproc = preproc;
        this.imgH = imgH;
    }

    /**
     * Order matters: netName and graphDef must be set before createUniqueID, which reads both. A
     * missing net, char map or config file ends in a RuntimeException. The single char map is
     * stored under the CM_SINGLE name, which is the key every getter without a char map argument
     * reads.
     */
    private SNetworkTFMulti(final String netPath, final String charMapPath, final String configPath) {
        super();
        if (netPath == null || netPath.isEmpty()) {
            throw new RuntimeException("path to net must not be null or empty");
        }
        final File file = new File(netPath);
        if (!file.exists()) {
            throw new RuntimeException("net file must exist in given path");
        }
        netName = file.getName();
        graphDef = readAllBytes(netPath);
        createUniqueID();
        if (charMapPath == null || charMapPath.isEmpty() || !new File(charMapPath).exists()) {
            throw new RuntimeException("path to charMap must not be null, empty or non-existing");
        }
        this.charMaps = new HashMap<>();
        this.charMaps.put(CMIdent.CM_SINGLE.name(), loadCharMap(new File(charMapPath)));
        setConfig(configPath != null ? new File(configPath) : null);
        addReflection(this, SNetworkTFMulti.class);
    }

    /**
     * Every map key must equal the name of a CMIdent constant and every path must exist; the path
     * is checked before the key, and one bad entry aborts the whole construction. With two char
     * maps runNetworkTensorflow reports results under CM_TEXTTYPE and CM_RECO, so update finds its
     * per-map lists only when these are the two keys.
     */
    private SNetworkTFMulti(final String netPath, final Map<String, String> charMapPaths, final String configPath) {
        super();
        if (netPath == null || netPath.isEmpty()) {
            throw new RuntimeException("path to net must not be null or empty");
        }
        final File file = new File(netPath);
        if (!file.exists()) {
            throw new RuntimeException("net file must exist in given path " + netPath);
        }
        netName = file.getName();
        graphDef = readAllBytes(netPath);
        createUniqueID();
        this.charMaps = new HashMap<>();
        if (charMapPaths == null || charMapPaths.size() <= 0) {
            throw new RuntimeException("paths to charMaps must not be null or empty");
        }
        for (final String charMapName : charMapPaths.keySet()) {
            final String charMapPath = charMapPaths.get(charMapName);
            if (charMapPath == null || charMapPath.isEmpty() || !new File(charMapPath).exists()) {
                throw new RuntimeException("path to charMap must not be null, empty or non-existing: "
                        + (charMapPath == null ? "null" : charMapPath));
            }
            boolean isInCMIdent = false;
            for (final CMIdent ident_name : CMIdent.values()) {
                if (charMapName.equals(ident_name.toString())) {
                    isInCMIdent = true;
                }
            }
            if (!isInCMIdent) {
                throw new RuntimeException("charMapName " + charMapName + " is not a valid identifier. "
                        + "Choose one of the following: " + Arrays.toString(CMIdent.values()));
            }
            this.charMaps.put(charMapName, loadCharMap(new File(charMapPath)));
        }
        setConfig(configPath != null ? new File(configPath) : null);
        addReflection(this, SNetworkTFMulti.class);
    }

    /**
     * @param config set null if no config is needed
     */
    public final void setConfig(final File config) {
        // The bytes are used only when init builds the next Session, so a change here takes effect
        // on the following init.
        if (config == null) {
            configName = null;
            this.config = null;
        } else {
            this.config = readAllBytes(config.getAbsolutePath());
            configName = config.getName();
        }
    }

    /**
     * @return true, if config is used
     */
    public boolean hasConfig() {
        return config != null;
    }

    /**
     * Steps run in this order: preproc gets its default parameters, the timing listener is added
     * once, LOG is retagged, the cache is chosen, and any old session and graph are closed before
     * the new graph is imported. The cache chosen here replaces one set earlier by setCache, so
     * setCache must follow init. resetLists at the end needs charMaps, which every constructor
     * fills.
     */
    @Override
    public void init() {
        super.init();
        if (preproc != null) {
            // Any parameters set on preproc before are replaced by its defaults on every init.
            preproc.setParamSet(preproc.getDefaultParamSet(new ParamSet()));
            preproc.init();
        }
        Logger2.forTag(SNetworkTFMulti.class.getName()).log(Logger2.TRACE,
                "init SNetwork : " + getName() + " with preproc: " + (preproc != null ? preproc.getClass().getName() : "none"));
        if (!sourceAdded) {
            m_preproc_SW = new StopWatch();
            m_update_SW = new StopWatch();
            m_postproc_SW = new StopWatch();
            Timings.addListener(new Timings.TimingListener() {

                public void addTimes() {
                    Timings.record("SNetwork_" + SNetworkTFMulti.this.getUniqueId() + "/preproc", m_preproc_SW);
                    Timings.record("SNetwork_" + SNetworkTFMulti.this.getUniqueId() + "/update", m_update_SW);
                    Timings.record("SNetwork_" + SNetworkTFMulti.this.getUniqueId() + "/postproc", m_postproc_SW);
                }
            });
            sourceAdded = true;
        }
        LOG = Logger2.forTag(getClass().getName() + "." + getName());
        // activate debugging of preproc
        if (LOG.isTraceEnabled()) {
            // With trace logging on, preproc keeps debug images, which update then logs next to
            // their inputs.
            if (preproc != null) {
                preproc.setDebugFlag(true);
            }
        }
        // Only the presence of the property counts, not its value.
        if (System.getProperty("cache") != null) {
            cache = new ConfMatCachePersistent();
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "ConfMats are cached in directory cache/");
        } else {
            cache = new ConfMatCacheTransient();
        }
        // Closing first keeps repeated init calls from leaving the previous TensorFlow session and
        // graph open.
        if (session != null) {
            session.close();
        }
        if (graph != null) {
            graph.close();
        }
        graph = new Graph();
        graph.importGraphDef(graphDef);
        if (config == null) {
            session = new Session(graph);
        } else {
            session = new Session(graph, config);
        }
        resetLists();
    }

    /**
     * initialize preprocess
     */
    public void initPreproc() {
        // Runs only the preprocessing part of init: no session, cache or timing setup, so update
        // still needs init.
        super.init();
        if (preproc != null) {
            preproc.setParamSet(preproc.getDefaultParamSet(new ParamSet()));
            preproc.init();
        }
        LOG.log(Logger2.TRACE,
                "init SNetworkTFMulti : " + getName() + " with preproc: " + (preproc != null ? preproc.getClass().getName() : "none"));
    }

    /**
     * @param fileName path of the file to load
     * @return content of the file
     */
    private byte[] readAllBytes(final String fileName) {
        // Never returns null: a read failure is logged and rethrown as a RuntimeException naming
        // the file.
        byte[] result = null;
        try {
            result = Files.readAllBytes(Paths.get(fileName));
        } catch (final IOException ex) {
            LOG.logThrowable(Logger2.ERROR, "Failed to read [" + fileName + "] ", ex);
            throw new RuntimeException("Failed to read [" + fileName + "] ", ex);
        }
        return result;
    }

    @Override
    public void setCache(final ISNetwork.ConfMatCache cache) {
        this.cache = cache;
    }

    @Override
    public boolean setInput(final ImageSource in) {
        // Treats the image as position 0 of a one-image batch. With a cache, the image counts as
        // cached only when every char map has an entry; its ConfMats are then taken, nothing is
        // queued and false is returned, so a following update sees an empty queue. Without a cache
        // no null placeholder is added, so update appends the result instead of setting it.
        boolean needsCompute = true;
        resetLists();

        // service given input
        if (cache == null) {
            for (final String charMapName : charMaps.keySet()) {
                uniqueCacheID.add(in.getUniqueId() + "_" + charMapName + "_" + getUniqueId());
            }
            input.add(in.getImage());
            indices.add(0);
        } else {
            boolean mightBeCached = true;
            for (final String charMapName : charMaps.keySet()) {
                uniqueCacheID.add(in.getUniqueId() + "_" + charMapName + "_" + this.getUniqueId());
                // cacheID can find this key because it was added just above; charMaps is not
                // changed in between, so its key order still matches the order of the keys.
                mightBeCached = cache.containsKey(cacheID(0, charMapName)) && mightBeCached;
            }
            if (mightBeCached) {
                Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "use cached confmats for uniqueID " + uniqueCacheID.get(0));
                for (final String charMapName : charMaps.keySet()) {
                    confMats.get(charMapName).add(cache.get(cacheID(0, charMapName)));
                    // A cached ConfMat that lacks a char map gets this net's map of the same name.
                    if (confMats.get(charMapName).get(0).getCharMap() == null) {
                        confMats.get(charMapName).get(0).setCharMap(getCharMap(charMapName));
                    }
                }
                needsCompute = false;
            } else {
                input.add(in.getImage());
                indices.add(0);
            }
        }
        return needsCompute;
    }

    @Override
    public boolean setInputs(final List<ImageSource> in) {
        // Without a cache every image is queued with a null placeholder per char map. With a cache
        // each image is all or nothing across char maps: hits go straight into confMats, misses
        // get placeholders and are queued with their position. Example: three images with only
        // image 1 cached give input [img0, img2], indices [0, 2] and confMats [null, cm1, null]
        // per char map. An empty list returns true without a cache and false with one.
        boolean needsCompute = true;
        resetLists();

        // service given input
        if (cache == null) {
            for (int i = 0; i < in.size(); i++) {
                input.add(in.get(i).getImage());
                indices.add(i);
                for (final String charMapName : charMaps.keySet()) {
                    uniqueCacheID.add(in.get(i).getUniqueId() + "_" + charMapName + "_" + getUniqueId());
                    confMats.get(charMapName).add(null);
                }
            }
        } else {
            needsCompute = false;
            for (int i = 0; i < in.size(); i++) {
                final ImageSource ii = in.get(i);
                boolean mightBeCached = true;
                for (final String charMapName : charMaps.keySet()) {
                    uniqueCacheID.add(ii.getUniqueId() + "_" + charMapName + "_" + this.getUniqueId());
                    mightBeCached = cache.containsKey(cacheID(i, charMapName)) && mightBeCached;
                }
                if (mightBeCached) {
                    // The first key of image i, since each image adds charMaps.size() keys.
                    Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "use cached confmat for uniqueID " + uniqueCacheID.get(i * charMaps.size()));
                    for (final String charMapName : charMaps.keySet()) {
                        confMats.get(charMapName).add(cache.get(cacheID(i, charMapName)));
                        // get(i) is the entry just added, because after image i each confMats list
                        // holds exactly i + 1 entries.
                        if (confMats.get(charMapName).get(i).getCharMap() == null) {
                            confMats.get(charMapName).get(i).setCharMap(getCharMap(charMapName));
                        }
                    }
                } else {
                    input.add(ii.getImage());
                    indices.add(i);
                    for (final String charMapName : charMaps.keySet()) {
                        confMats.get(charMapName).add(null);
                    }
                    needsCompute = true;
                }
            }
        }
        return needsCompute;
    }

    /**
     * Without preproc the same list object is returned, so pre_input then aliases input; otherwise
     * a new list in the same order.
     */
    protected List<HybridImage> runPreProc(final List<HybridImage> input) {
        List<HybridImage> result = input;
        if (preproc != null) {
            result = new LinkedList<>();
            for (final HybridImage image : input) {
                result.add(preproc.preProcess(image));
            }
        }
        return result;
    }

    @Override
    public boolean update() {
        boolean isOK = false;
        if (input != null && !input.isEmpty()) {
            final int iSize = input.size();
            // do preProcess here!
            Timings.startTiming(m_preproc_SW);
            pre_input = runPreProc(input);
            // log debug images of preproc
            if (LOG.isTraceEnabled() && preproc != null) {
                // input.get(i) needs preproc to yield no more debug images than there are inputs.
                int i = 0;
                for (final HybridImage preImg : preproc.getDebugImages()) {
                    LOG.log(Logger2.TRACE, AppenderFactory.createAppender(input.get(i), "input image " + i + " in reco module"));
                    LOG.log(Logger2.TRACE, AppenderFactory.createAppender(preImg, (String) preImg.getProperty("debug_descr")));
                    i++;
                }
            }
            if (pre_input != null && !pre_input.isEmpty()) {
                if (isTerminated()) {
                    return isOK;
                }

                // drain all
                if (Timings.isEnabled()) {
                    // Runs only while timing is on, before the preproc stopwatch stops.
                    ImageUtils.drain(pre_input);
                }
                Timings.stopTiming(m_preproc_SW);
                if (isTerminated()) {
                    return isOK;
                }
                Timings.startTiming(m_update_SW);
                // do main part of this module here!
                final Map<String, double[][][]> outputMap = runNetworkTensorflow(pre_input);
                if (outputMap == null || outputMap.size() != charMaps.size()) {
                    throw new RuntimeException("result of TF network is null or does not contain results for all ConfMat types");
                }
                // add results to output part of the network
                for (final String charMapName : outputMap.keySet()) {
                    final double[][][] outputForThisCM = outputMap.get(charMapName);
                    if (outputForThisCM == null) {
                        throw new RuntimeException("result of TF network is null for ConfMat type " + charMapName);
                    }
                    if (outputForThisCM.length != iSize) {
                        throw new RuntimeException(
                                "result of TF network has size " + outputForThisCM.length + " but expect " + iSize);
                    }
                    // After each step offset equals indices.get(i): curIndex is the gap from the
                    // previous position, and a gap of zero leaves it unchanged. Example: indices
                    // [0, 2, 5] give offsets 0, 2, 5. It restarts at 0 for every char map.
                    int offset = 0;
                    for (int i = 0; i < outputForThisCM.length; i++) {
                        final int curIndex = indices.get(i) - offset;
                        if (curIndex != 0) {
                            offset += curIndex;
                        }
                        outputArrays.get(charMapName).add(outputForThisCM[i]);
                        imageArrays.get(charMapName).add(dim2toDim3(outputForThisCM[i]));
                        final ConfMat cm = new ConfMat(charMaps.get(charMapName));
                        cm.copyFrom(outputForThisCM[i]);
                        // set at i if set before, else add as last element
                        if (offset >= confMats.get(charMapName).size()) {
                            confMats.get(charMapName).add(cm);
                        } else {
                            confMats.get(charMapName).set(offset, cm);
                        }
                        LOG.log(Logger2.DEBUG, "bestpath = '" + cm.getString(cm.getBestPath()) + "'");

                        // store confmat in cache
                        Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "put confmat in cache for uniqueID " + cacheID(offset, charMapName));
                        // Stored under the key of the image's batch position, the same key
                        // setInput and setInputs look up.
                        if (cache != null) {
                            cache.put(cacheID(offset, charMapName), cm);
                        }
                    }
                }
                if (isTerminated()) {
                    return isOK;
                }
                Timings.stopTiming(m_update_SW);
                // Nothing but the termination check runs between start and stop of the postproc
                // stopwatch.
                Timings.startTiming(m_postproc_SW);
                if (isTerminated()) {
                    return isOK;
                }
                Timings.stopTiming(m_postproc_SW);
                isOK = true;
            }
        } else {
            // if no input, reset outputs
            imageArrays.clear();
            // clear removes the per-char-map lists themselves, so getOutputs then returns null
            // instead of an empty list; confMats is kept and still holds the hits of a fully
            // cached batch.
            outputArrays.clear();
        }
        return isOK;
    }

    /**
     * Runs the tensorflow graph on the given images.
     *
     * @param preprocImages preprocessed images
     * @return output arrays per ConfMat type, or null if the network could not be run
     */
    public Map<String, double[][][]> runNetworkTensorflow(final List<HybridImage> preprocImages) {
        // Builds one input tensor shaped batch, imgH, maxWidth, imgChannels plus a tensor of the
        // real widths, feeds them as "inImg" and "inSeqLen", and fetches "outConfMat", plus
        // "outConfMatTC" when there are two char maps. Each output, shaped batch, frames,
        // channels, is cut per image to that image's length and has its channels rotated. Any
        // exception, including more than two char maps, is logged and turns into a null return.
        Map<String, double[][][]> results = null;
        final int iSize = preprocImages.size();
        final int[] inSeqLen = new int[iSize];
        int maxWidth = 0;
        int n = 0;
        // n always equals i here, so inSeqLen holds each image's width in batch order.
        for (int i = 0; i < preprocImages.size(); ++i) {
            // A null image counts with the width of HybridImage.create().
            final HybridImage img = preprocImages.get(i) != null ? preprocImages.get(i) : HybridImage.create();
            maxWidth = Math.max(maxWidth, img.getWidth());
            inSeqLen[n] = img.getWidth();
            n++;
        }
        final float[] images = imgProcess(preprocImages, maxWidth);
        results = new HashMap<String, double[][][]>();
        try (Tensor<Float> inImg = Tensor.create(new long[] {iSize, imgH, maxWidth, imgChannels}, FloatBuffer.wrap(images))) {
            try (Tensor<Integer> inSeqLen_t = Tensor.create(new long[] {iSize}, IntBuffer.wrap(inSeqLen))) {
                if (this.charMaps.size() == 1) {
                    try (Tensor<Float> outConfMat_t = (Tensor<Float>) session.runner().feed("inImg", inImg).feed("inSeqLen", inSeqLen_t).fetch("outConfMat").run()
                            .get(0)) {
                        final long[] oShape = outConfMat_t.shape();
                        // Input columns per output frame, rounded up. Example: maxWidth 400 and
                        // 100 output frames give 4, and an image 150 wide keeps ceil(150 / 4) = 38
                        // frames; the rest is padding.
                        final int seqRescale = (int)Math.ceil(maxWidth / (double)oShape[1]);
                        final FloatBuffer array = FloatBuffer.allocate((int) oShape[0] * (int) oShape[1] * (int) oShape[2]);
                        outConfMat_t.writeTo(array);
                        final float[] farr = array.array();
                        final double[][][] darr = new double[(int) oShape[0]][][];
                        for (int i = 0; i < darr.length; ++i) {
                            darr[i] = new double[(int) Math.ceil(inSeqLen[i] / (double)seqRescale)][(int) oShape[2]];
                            for (int j = 0; j < darr[i].length; ++j) {
                                // Network channel k goes to k + 1 and the last channel goes to
                                // index 0, where loadCharMap puts the blank. Example with 5
                                // channels: network channels 0 to 3 become 1 to 4, and network
                                // channel 4 becomes 0. The flat index is (image * frames + frame)
                                // * channels + channel, as darr[i][j].length equals the channel
                                // count.
                                for (int k = 0; k < darr[i][j].length - 1; ++k) {
                                    darr[i][j][k + 1] = farr[(i * (int)oShape[1] + j) * darr[i][j].length + k];
                                }
                                darr[i][j][0] = farr[(i * (int) oShape[1] + j) * darr[i][j].length + darr[i][j].length - 1];
                            }
                        }
                        // With a single char map the result is keyed by that map's own name,
                        // whichever CMIdent it is.
                        results.put(this.charMaps.keySet().iterator().next(), darr);
                    }
                } else if (this.charMaps.size() == 2) {
                    // The list follows fetch order: 0 is outConfMat, 1 is outConfMatTC; each is
                    // closed by its own try block.
                    final List<Tensor<?>> output = session.runner().feed("inImg", inImg).feed("inSeqLen", inSeqLen_t).fetch("outConfMat").fetch("outConfMatTC").run();
                    try (Tensor<Float> outConfMatTC_t = (Tensor<Float>) output.get(1)) {
                        final long[] oShapeTC = outConfMatTC_t.shape();
                        final int seqRescale = (int)Math.ceil(maxWidth / (double)oShapeTC[1]);
                        final FloatBuffer array = FloatBuffer.allocate((int) oShapeTC[0] * (int) oShapeTC[1] * (int) oShapeTC[2]);
                        outConfMatTC_t.writeTo(array);
                        final float[] farr = array.array();
                        final double[][][] darr = new double[(int) oShapeTC[0]][][];
                        for (int i = 0; i < darr.length; ++i) {
                            darr[i] = new double[(int)Math.ceil(inSeqLen[i] / (double)seqRescale)][(int) oShapeTC[2]];
                            for (int j = 0; j < darr[i].length; ++j) {
                                for (int k = 0; k < darr[i][j].length - 1; ++k) {
                                    darr[i][j][k + 1] = farr[(i * (int)oShapeTC[1] + j) * darr[i][j].length + k];
                                }
                                darr[i][j][0] = farr[(i * (int)oShapeTC[1] + j) * darr[i][j].length + darr[i][j].length - 1];
                            }
                        }
                        // Fixed key, independent of the keys in charMaps.
                        results.put(CMIdent.CM_TEXTTYPE.name(), darr);
                    }
                    // rescale reco output regarding max length
                    try (Tensor<Float> outConfMat_t = (Tensor<Float>) output.get(0)) {
                        final long[] oShape = outConfMat_t.shape();
                        final int seqRescale = (int)Math.ceil(maxWidth / (double)oShape[1]);
                        final FloatBuffer array = FloatBuffer.allocate((int) oShape[0] * (int) oShape[1] * (int) oShape[2]);
                        outConfMat_t.writeTo(array);
                        final float[] farr = array.array();
                        final double[][][] darr = new double[(int) oShape[0]][][];
                        for (int i = 0; i < darr.length; ++i) {
                            darr[i] = new double[(int)Math.ceil(inSeqLen[i] / (double)seqRescale)][(int) oShape[2]];
                            for (int j = 0; j < darr[i].length; ++j) {
                                for (int k = 0; k < darr[i][j].length - 1; ++k) {
                                    darr[i][j][k + 1] = farr[(i * (int)oShape[1] + j) * darr[i][j].length + k];
                                }
                                darr[i][j][0] = farr[(i * (int)oShape[1] + j) * darr[i][j].length + darr[i][j].length - 1];
                            }
                        }
                        results.put(CMIdent.CM_RECO.name(), darr);
                    }
                } else {
                    throw new RuntimeException("Multi-ConfMat nets not supported for more than two ConfMats yet. "
                            + "Number of CharMaps is " + this.charMaps.size() + ".");
                }
            }
        } catch (final Exception e) {
            LOG.logThrowable(Logger2.ERROR, "Unable to run NetworkTF; reason: " + e.getMessage(), e);
            results = null;
        }
        return results;
    }

    /**
     * Rescales images if needed and writes them into one flat input array for the network.
     *
     * @param imgs images to process
     * @param maxWidth maximal width of the images
     * @return the pixel values in order image, row, column, channel
     */
    private float[] imgProcess(final List<HybridImage> imgs, final int maxWidth) {
        // check whether all images are big enough
        boolean mustRescale;
        // Images of another height, or wider than maxWidth, are rescaled to imgH and at most
        // maxWidth; narrower images keep their width, and the rest of their rows stays 0 in the
        // output.
        final int iSize = imgs.size();
        final double[][][][] arr = new double[iSize][][][];
        for (int i = 0; i < imgs.size(); ++i) {
            HybridImage img = imgs.get(i);
            mustRescale = false;
            if (img.getHeight() != imgH) {
                LOG.log(Logger2.WARN, "height of image index " + i + " is " + img.getHeight() + " but " + imgH + " required => rescale image");
                mustRescale = true;
            }
            if (img.getWidth() > maxWidth) {
                LOG.log(Logger2.WARN, "width of image index " + i + " is " + img.getWidth() + " but maximum is " + maxWidth + " => rescale image");
                mustRescale = true;
            }
            if (mustRescale) {
                img = PreProcHelper.scaleImageWithMask(img, Math.min(img.getWidth(), maxWidth), imgH, true);
            }
            arr[i] = img.getTileData().planes;
        }
        // Layout is image, row, column, channel, matching the inImg tensor shape. Example with
        // imgH 32, maxWidth 100 and one channel: row 3, column 7 of image 2 lands at 2 * 3200 + 3
        // * 100 + 7 = 6707.
        final float[] transformed = new float[iSize * imgH * maxWidth * imgChannels];
        final int iStrideX = imgH * maxWidth * imgChannels;
        final int iStrideY = maxWidth * imgChannels;
        final int iStrideZ = imgChannels;
        for (int o = 0; o < iSize; ++o) {
            final double[][][] oo = arr[o];
            for (int i = 0; i < oo.length; ++i) {
                final double[][] ooo = oo[i];
                for (int j = 0; j < ooo.length; ++j) {
                    final double[] oooo = ooo[j];
                    for (int k = 0; k < oooo.length; ++k) {
                        // The loops read each image's planes as plane, row, column, so i is the
                        // channel here.
                        transformed[o * iStrideX + j * iStrideY + k * iStrideZ + i] = (float) oooo[k];
                    }
                }
            }
        }
        return transformed;
    }

    @Override
    public double[][][] getOutput() {
        // Reads only the CM_SINGLE list, so nets whose char maps have other names get null.
        return imageArrays.get(CMIdent.CM_SINGLE.name()) != null && !imageArrays.get(CMIdent.CM_SINGLE.name()).isEmpty()
                ? imageArrays.get(CMIdent.CM_SINGLE.name()).get(0) : null;
    }

    @Override
    public double[][][] getOutput(final int index) {
        // index counts computed images in queue order, which differs from batch position when part
        // of the batch came from the cache; an empty list gives null instead of an exception.
        return imageArrays.get(CMIdent.CM_SINGLE.name()) != null && !imageArrays.get(CMIdent.CM_SINGLE.name()).isEmpty()
                ? imageArrays.get(CMIdent.CM_SINGLE.name()).get(index) : null;
    }

    @Override
    public List<double[][][]> getOutputs() {
        // The live list, or null when there is no CM_SINGLE entry or after update cleared the
        // outputs.
        return imageArrays.get(CMIdent.CM_SINGLE.name());
    }

    /**
     * @param charMapName name of the output charMap
     * @return imageArrays from indicated CharMap
     */
    public List<double[][][]> getOutputs(final String charMapName) {
        return imageArrays.get(charMapName);
    }

    /**
     * @return output as Double array in dim3 for all CharMaps
     */
    public Map<String, List<double[][][]>> getAllOutputs() {
        // The live map, which the next setInput, setInputs or init replaces.
        return imageArrays;
    }

    @Override
    public double[][] getOutput2D() {
        // Same rules as getOutput, applied to the frames-by-channels arrays.
        return outputArrays.get(CMIdent.CM_SINGLE.name()) != null && !outputArrays.get(CMIdent.CM_SINGLE.name()).isEmpty()
                ? outputArrays.get(CMIdent.CM_SINGLE.name()).get(0) : null;
    }

    @Override
    public double[][] getOutput2D(final int index) {
        return outputArrays.get(CMIdent.CM_SINGLE.name()) != null && !outputArrays.get(CMIdent.CM_SINGLE.name()).isEmpty()
                ? outputArrays.get(CMIdent.CM_SINGLE.name()).get(index) : null;
    }

    @Override
    public List<double[][]> getOutputs2D() {
        return outputArrays.get(CMIdent.CM_SINGLE.name());
    }

    /**
     * @param charMapName name of the output charMap
     * @return outputArrays from indicated CharMap
     */
    public List<double[][]> getOutputs2D(final String charMapName) {
        return outputArrays.get(charMapName);
    }

    /**
     * @return output as Double array for all CharMaps
     */
    public Map<String, List<double[][]>> getAllOutputs2D() {
        return outputArrays;
    }

    @Override
    public ConfMat getConfMat() {
        ConfMat rslt = null;
        // Unlike the output getters, the index is the batch position given to setInputs, cached
        // images included; a position that was queued but not yet computed holds null.
        if (confMats.get(CMIdent.CM_SINGLE.name()) != null && !confMats.get(CMIdent.CM_SINGLE.name()).isEmpty()) {
            rslt = confMats.get(CMIdent.CM_SINGLE.name()).get(0);
        }
        return rslt;
    }

    @Override
    public ConfMat getConfMat(final int index) {
        ConfMat rslt = null;
        if (confMats.get(CMIdent.CM_SINGLE.name()) != null && !confMats.get(CMIdent.CM_SINGLE.name()).isEmpty()) {
            rslt = confMats.get(CMIdent.CM_SINGLE.name()).get(index);
        }
        return rslt;
    }

    @Override
    public List<ConfMat> getConfMats() {
        // CM_SINGLE only; null for nets built with other char map names.
        return confMats.get(CMIdent.CM_SINGLE.name());
    }

    /**
     * @param charMapName name of the input charMap
     * @return confMats from indicated CharMap
     */
    @Override
    public List<ConfMat> getConfMats(final String charMapName) {
        return confMats.get(charMapName);
    }

    /**
     * @return confMats for all CharMaps
     */
    @Override
    public Map<String, List<ConfMat>> getAllConfMats() {
        return confMats;
    }

    @Override
    public Pair<String, double[]> getBestPathProb(final int index) {
        // Best-path, error and weight-update methods, and getCopyWRef, are not supported by this
        // class and always throw.
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public Pair<String, double[]> getBestPathProb() {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public List<Pair<String, double[]>> getBestPathProbs() {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public void setError(final double[][][] err) {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public void backpropError(final CountingBarrier cb) {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public void changeWeights(final CountingBarrier cb) {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public String getName() {
        // Name of the net file, used in log tags and as the prefix of the unique id.
        return netName;
    }

    @Override
    public SNetworkTFMulti getCopyWRef() {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public CharMap<Integer> getCharMap() {
        return charMaps.get(CMIdent.CM_SINGLE.name());
    }

    /**
     * @param charMapName name of the charMap
     * @return the indicated CharMap
     */
    public CharMap<Integer> getCharMap(final String charMapName) {
        return charMaps.get(charMapName);
    }

    @Override
    public void writeLogger(final Object logger, final String logMsg) {
    }

    /**
     * @return preprocessed image
     */
    public HybridImage getPreprocImg(final int index) {
        // Index into the queued images, not batch positions; pre_input is empty until update runs.
        return pre_input.get(index);
    }

    /**
     * @return preprocessed image list
     */
    public List<HybridImage> getPreprocImgs() {
        return pre_input;
    }

    /**
     * @return preproc
     */
    public IImagePreProcess getPreproc() {
        return preproc;
    }

    public static double[][][] dim2toDim3(final double[][] vec) {
        double[][][] rslt;
        // Transposes frames by channels to channels by 1 by frames. Example: a 2 × 3 array becomes
        // 3 × 1 × 2 with rslt[j][0][i] = vec[i][j]. All rows must be as long as the first; an
        // empty array gives an empty result.
        if (vec.length == 0) {
            rslt = new double[0][][];
        } else {
            rslt = new double[vec[0].length][1][vec.length];
            for (int i = 0; i < vec.length; i++) {
                for (int j = 0; j < vec[0].length; j++) {
                    rslt[j][0][i] = vec[i][j];
                }
            }
        }
        return rslt;
    }

    public static double[][] dim3toDim2(final double[][][] vec) {
        // Inverse of dim2toDim3; the middle dimension must be 1, and the array needs at least one
        // element since vec[0] is read first.
        if (vec[0].length != 1) {
            throw new RuntimeException("wrong size in y-dimension: " + vec[0].length);
        }
        final double[][] rslt = new double[vec[0][0].length][vec.length];
        for (int i = 0; i < rslt.length; i++) {
            for (int j = 0; j < rslt[0].length; j++) {
                rslt[i][j] = vec[j][0][i];
            }
        }
        return rslt;
    }

    @Override
    public void setReadWindowCM(final float begin, final float end) {
        throw new RuntimeException("not supported so far");
    }

    /**
     * Key of the image at the given position for one char map: setInput and setInputs add one key
     * per image and char map, in the order of charMaps.
     */
    private String cacheID(final int image, final String charMapName) {
        // Example: with two char maps, the key of image 3 for the map second in key order is at 3
        // * 2 + 1 = 7.
        return uniqueCacheID.get(image * charMaps.size() + new ArrayList<>(charMaps.keySet()).indexOf(charMapName));
    }

    private void resetLists() {
        // Fresh collections on every call, so lists handed out by the getters earlier keep the
        // previous batch. Each char map gets an empty list in confMats, outputArrays and
        // imageArrays, which update and setInputs rely on.
        this.input = new LinkedList<>();
        this.pre_input = new LinkedList<>();
        this.indices = new LinkedList<>();
        this.uniqueCacheID = new ArrayList<>();
        this.confMats = new HashMap<>();
        this.outputArrays = new HashMap<>();
        this.imageArrays = new HashMap<>();
        for (final String charMapName : charMaps.keySet()) {
            this.confMats.put(charMapName, new ArrayList<>());
            this.outputArrays.put(charMapName, new LinkedList<>());
            this.imageArrays.put(charMapName, new LinkedList<>());
        }
    }

    @Override
    public void activateModes(final Enum... mode) {
        // Only an empty set of modes is accepted; deactivateModes ignores its arguments and
        // isModeActive is always false.
        if (mode.length > 0) {
            throw new RuntimeException("no modes supported but get " + Arrays.toString(mode) + ".");
        }
    }

    @Override
    public void deactivateModes(final Enum... mode) {
    }

    @Override
    public void changeActiveModes(final boolean activate, final Enum... mode) {
        if (activate && mode.length > 0) {
            throw new RuntimeException("no modes supported but get " + Arrays.toString(mode) + ".");
        }
    }

    @Override
    public void setModes(final Enum... mode) {
        if (mode.length > 0) {
            throw new RuntimeException("no modes supported but get " + Arrays.toString(mode) + ".");
        }
    }

    @Override
    public boolean isModeActive(final Enum mode) {
        return false;
    }

    private void createUniqueID() {
        // The id has the form net file name, "_", hash; the hash covers only the graph bytes, so
        // neither the char maps nor the config change it.
        if (uniqueID == null) {
            uniqueID = getName() + "_" + Arrays.hashCode(graphDef);
        }
    }

    @Override
    public String getUniqueId() {
        // Rebuilds the id if setUniqueId(null) cleared it.
        createUniqueID();
        return uniqueID;
    }

    @Override
    public void setUniqueId(final String id) {
        uniqueID = id;
    }

    private void readObject(final ObjectInputStream oin) throws IOException, ClassNotFoundException {
        // Only cache is rebuilt here; session, graph and the per-batch lists stay null, and
        // sourceAdded is false, until init runs.
        oin.defaultReadObject();
        // recreate transient cache
        if (cache == null) {
            cache = new ConfMatCacheTransient();
        }
    }

    private void writeObject(final ObjectOutputStream oout) throws IOException {
        // This also changes the id of the instance being written, so its cache keys differ from
        // then on.
        if (!keepUniqueID) {
            uniqueID = String.valueOf(System.nanoTime());
        }
        oout.defaultWriteObject();
    }

    /**
     * Load a CharMap from a file.
     * <p>
     * Each line has the form {@code <character>=<channel number>}; characters with the same channel number form one group. Index zero is reserved as
     * blank. A character can be escaped by a leading backslash or given as {@code \\u} followed by its HEX number.
     * <p>
     * If the file is not in this format, each non-empty line is read as one group of characters; a character must not occur twice.
     * <p>
     * In the case of problems a RuntimeException (even for an IOException) will be thrown.
     *
     * @param in given input file
     * @return the charMap
     */
    public static CharMap<Integer> loadCharMap(final File in) {
        // First format: each line is split at its last '=', so '=' itself can be the character.
        // Pairs are sorted by number and grouped, and numbers must run without gaps from 1.
        // Example: "a=1", "b=2", "c=2" give {0: blank, 1: "a", 2: "bc"}.
        CharMap<Integer> result = null;
        try {
            // The NullPointerException is not caught by either catch below, so it reaches the
            // caller unwrapped.
            if (in == null) {
                throw new NullPointerException("input file is not set");
            }
            List<String> alllines = new ArrayList<>();
            {
                try (BufferedReader f = new BufferedReader(new FileReader(in))) {
                    String line = f.readLine();
                    while (line != null) {
                        alllines.add(line);
                        line = f.readLine();
                    }
                }
            }
            List<Pair<Integer, Character>> allpairs = new ArrayList<>();
            for (int k = 0; k < alllines.size(); k++) {
                final String w = alllines.get(k);

                final int pos = w.lastIndexOf("=");
                if (pos < 0) {
                    // An OtherFormatException, raised for a missing '=', a non-integer or negative
                    // number, or an empty character, switches to the fallback format; ++k only
                    // makes the reported line number start at 1.
                    throw new OtherFormatException("no '=' found in line " + (++k) + ": " + w);
                }
                int number = 0;
                try {
                    number = Integer.parseInt(w.substring(pos + 1));
                } catch (final Throwable e) {
                    throw new OtherFormatException("cannot parse part behind '=' of line '" + w + "' to an integer", e);
                }
                if (number < 0) { // here we throw a RuntimeException !
                    throw new OtherFormatException("channel number of line '" + w + "' must not be negativ");
                }

                String s = w.substring(0, pos);
                if (s.isEmpty()) {
                    throw new OtherFormatException("cannot interprete line '" + w + "': begins with an '='");
                } else if (s.charAt(0) == '\\' && s.length() > 1) {
                    // A backslash followed by 'u' takes the rest as a hex code, and a backslash
                    // followed by one other char stands for that char; a bad hex code throws a
                    // NumberFormatException, which does not switch formats.
                    if (s.charAt(1) == 'u') {
                        final int n = Integer.parseInt(s.substring(2), 16);
                        s = "" + (char) n;
                    } else if (s.length() == 2) {
                        s = s.substring(1);
                    } else {
                        // This error and those below are plain RuntimeExceptions, so they end
                        // loading without trying the fallback.
                        throw new RuntimeException("cannot interprete line '" + w + "': begins with '\\' and " + s.length() + " sign(s) until '='.");
                    }
                }
                if (s.length() > 1) {
                    throw new RuntimeException("cannot interprete line '" + w + "': More than one character in front of '='");
                }
                allpairs.add(new Pair<>(number, s.charAt(0)));
            }
            // Collections.sort is stable, so characters with the same number keep their file order
            // within the group.
            Collections.sort(allpairs, new Comparator<Pair<Integer, Character>>() {
                @Override
                public final int compare(final Pair<Integer, Character> s1, final Pair<Integer, Character> s2) {
                    return Integer.compare(s1.first, s2.first);
                }
            });
            int channel = 0;
            result = new CharMap<>();
            result.put(0, ConfMat.NaC.charValue()); // (index, blank)
            String line = "";
            for (int k = 0; k < allpairs.size(); k++) {
                final Pair<Integer, Character> pair = allpairs.get(k);
                final int ch = pair.first;
                // Keys grow as 1, 2 and so on, because each group goes in at the current map size,
                // after the blank at 0.
                if (ch == channel + 1) {
                    result.put(result.keySet().size(), line);
                    channel += 1;
                    line = "" + pair.second;
                } else if (ch == channel) {
                    line += pair.second;
                } else {
                    // Example: numbers 1 and 3 with nothing for 2 fail here naming channel number
                    // 2.
                    throw new RuntimeException("no characters found for channel number " + (++channel) + ".");
                }
            }
            if (!line.isEmpty()) {
                result.put(result.keySet().size(), line);
            }
        } catch (final OtherFormatException e) {
            // Fallback: each non-empty line is one group, in file order from index 1. Example:
            // lines "ab", "", "c" give {0: blank, 1: "ab", 2: "c"}; only empty lines other than
            // the last draw a warning.
            List<String> alllines = new ArrayList<>();
            {
                // fallback: charmap with one group of characters per line
                try (BufferedReader f = new BufferedReader(new FileReader(in))) {
                    String line = f.readLine();
                    while (line != null) {
                        alllines.add(line);
                        line = f.readLine();
                    }
                } catch (final IOException ex) {
                    LOG.logThrowable(Logger2.WARN, "fallback without '=' and numbers does not work", ex);
                    // When the fallback fails, the first format's error is rethrown as a plain
                    // RuntimeException, not the fallback's own cause.
                    throw e.getException();
                }
            }

            List<String> filteredlines = new ArrayList<>();
            Set<Character> allcharacters = new HashSet<>();
            for (int k = 0; k < alllines.size(); k++) {
                String line = alllines.get(k);
                if (line.isEmpty()) {
                    if (k < alllines.size() - 1) {
                        LOG.log(Logger2.WARN, "empty line in Charmap - ignore empty line");
                    }
                    continue;
                }
                for (char c : line.toCharArray()) {
                    // Duplicates are counted across all lines, not just within one group.
                    if (allcharacters.contains(c)) {
                        RuntimeException re = new RuntimeException("character '" + c + "' is twice in CharMap");
                        LOG.logThrowable(Logger2.WARN, "fallback without '=' and numbers does not work", re);
                        throw e.getException();
                    }
                    allcharacters.add(c);
                }
                filteredlines.add(line);
            }
            result = new CharMap<>();
            result.put(0, ConfMat.NaC.charValue()); // (index, blank)
            for (int k = 0, offset = 1; k < filteredlines.size(); k++) {
                String line = filteredlines.get(k);
                result.put(offset + k, line);
            }

        } catch (final IOException ex) {
            // Covers read failures of the first format only; the fallback handles its own.
            throw new RuntimeException("cannot load file " + in + ".", ex);
        }
        return result;
    }

    /**
     * extend Exception for loadCharMap
     *
     */
    private static class OtherFormatException extends RuntimeException {

        /**
         * A plain RuntimeException with the same message and cause; the fallback throws it when it
         * fails too, so the private type never leaves loadCharMap.
         */
        final RuntimeException re;

        public OtherFormatException(String string) {
            super(string);
            re = new RuntimeException(string);
        }

        public OtherFormatException(String string, Throwable thrwbl) {
            super(string, thrwbl);
            re = new RuntimeException(string, thrwbl);
        }

        public RuntimeException getException() {
            return re;
        }

    }

}
