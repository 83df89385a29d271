/*
 * Wraps a serialized TensorFlow graph as a recognition network that turns text-line images into
 * confidence matrices. The constructors read the graph bytes, an optional session config and a
 * character map from disk. init then builds the Graph, Session, preprocessor and confmat cache,
 * and must run before setInput or setInputs. Those calls reset the per-batch lists, take cached
 * confmats keyed by image id plus network id, and queue only uncached images. update preprocesses
 * that queue, runs it as one padded batch and stores each result as a 2D array, a 3D array and a
 * ConfMat; training, copying and modes are rejected.
 */
package de.seltarel.tensorflow.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.concurrent.CountingBarrier;
import com.belmezo.misc.io.File;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.tensorflow.Graph;
import org.tensorflow.Session;
import org.tensorflow.Tensor;

/**
 * Only the graph bytes, config bytes, char map, preprocessor, height, channel count, names and
 * uniqueID are serialized; session, graph, cache and all batch lists are transient and come back
 * through init or readObject.
 */
public class SNetworkTF extends ParamTreeOrganizer implements ISNetwork, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Static, yet init reassigns it to a tag built from the network name, so all instances log
     * through the tag of whichever instance ran init last.
     */
    public static Logger2 LOG = Logger2.forTag(SNetworkTF.class.getName());
    protected String configName;
    /**
     * For each image queued in input, its position in the list given to the last setInputs call,
     * in queue order; update uses it to write results back into confMats and uniqueCacheID.
     */
    protected transient List<Integer> indices;
    protected transient List<HybridImage> input;
    protected transient List<HybridImage> pre_input;
    protected IImagePreProcess preproc;
    /**
     * One slot per image of the last setInputs call: cached confmats are filled at once, and
     * uncached slots hold null until update replaces them.
     */
    public transient List<ConfMat> confMats;
    /**
     * Cache keys of the form imageId_networkId, one per input image in call order.
     */
    public transient List<String> uniqueCacheID;
    /**
     * One [time][channel] array per image the network actually computed, in queue order; images
     * served from the cache add nothing here.
     */
    public transient List<double[][]> outputArray; //2d
    /**
     * The same results as outputArray in [channel][1][time] layout, produced by dim2toDim3.
     */
    public transient List<double[][][]> imageArray; //3d
    public transient ConfMatCache cache;
    private transient Session session;
    private transient Graph graph;
    /**
     * Height the graph expects; imgProcess rescales any image of another height to it.
     */
    private int imgH; // image height
    private String uniqueID;
    private transient boolean keepUniqueID;
    /**
     * Fixed at 1 by the constructor; it is the last tensor dimension and the stride of the channel
     * index in the flat input array.
     */
    private int imgChannels;
    /**
     * Raw session configuration bytes handed to the Session constructor when not null.
     */
    private byte[] config;
    protected String netName;
    /**
     * Serialized graph, imported into a fresh Graph on every init; its hash is part of the default
     * unique id.
     */
    private final byte[] graphDef;
    private CharMap<Integer> charMap;

    /**
     * Validates and reads the graph first, because netName and graphDef must both be set before
     * createUniqueID, which builds the id from getName() and the graph bytes.
     */
    private SNetworkTF(String pathToGraph, String pathToCharmap, String pathToConfigFile) {
        uniqueID = null;
        keepUniqueID = false;
        imgChannels = 1;
        config = null;
        if (pathToGraph == null || pathToGraph.isEmpty()) {
            throw new RuntimeException("path to net must not be null or empty");
        }
        File file = new File(pathToGraph);
        if (!file.exists()) {
            throw new RuntimeException("net file must exist in given path");
        }

        netName = file.getName();
        graphDef = readAllBytes(pathToGraph);
        // A graph file named net.pb gives an id such as net.pb_ followed by the hash of its bytes,
        // so two instances loading identical bytes under the same file name share cache keys.
        createUniqueID();

        if (pathToCharmap == null || pathToCharmap.isEmpty() || !new File(pathToCharmap).exists()) {
            throw new RuntimeException("path to charMap must not be null, empty or non-existing");
        }
        setConfig((pathToConfigFile != null) ? new File(pathToConfigFile) : null);
        charMap = loadCharMap(new File(pathToCharmap));
        addReflection(this, SNetworkTF.class);

    }

    public SNetworkTF(IImagePreProcess preproc, String pathToGraph, String pathToCharmap, String pathToConfigFile, int height) {
        this(pathToGraph, pathToCharmap, pathToConfigFile);
        this.preproc = preproc;
        this.imgH = height;
    }

    public SNetworkTF(IImagePreProcess preproc, String pathToGraph, String pathToCharmap, int height) {
        this(pathToGraph, pathToCharmap, null);
        this.preproc = preproc;
        this.imgH = height;
    }

    /**
     * The bytes take effect only at the next init, since the Session is created there; a null file
     * clears both the bytes and the name.
     */
    public final void setConfig(File configFile) {
        if (configFile == null) {
            this.configName = null;
            this.config = null;
        } else {
            this.config = readAllBytes(configFile.getAbsolutePath());
            this.configName = configFile.getName();
        }

    }

    public boolean hasConfig() {
        return this.config != null;
    }

    /**
     * Created once per instance in init, guarded by sourceAdded, so repeated init calls register
     * only one timing listener.
     */
    private transient StopWatch m_preproc_SW = null, m_update_SW = null, m_postproc_SW = null;
    private transient boolean sourceAdded = false;

    /**
     * Resets the preprocessor to default parameters and picks a persistent cache when the system
     * property cache is set, or a transient one otherwise. It then replaces any previous session
     * and graph and clears the batch lists. A cache passed earlier through setCache is replaced
     * here too.
     */
    @Override
    public void init() {
        super.init();
        if (preproc != null) {
            preproc.setParamSet(preproc.getDefaultParamSet(new ParamSet()));
            preproc.init();
        }
        Logger2.forTag(SNetworkTF.class.getName()).log(Logger2.TRACE, "init SNetwork : " + getName() + " with preproc: " + (preproc != null ? preproc.getClass().getName() : "none"));
        if (!sourceAdded) {
            m_preproc_SW = new StopWatch();
            m_update_SW = new StopWatch();
            m_postproc_SW = new StopWatch();
            Timings.addListener(new Timings.TimingListener() {
                public void addTimes() {
                    // The labels call getUniqueId when timings are recorded, so a later
                    // setUniqueId or serialization changes the label names.
                    Timings.record("SNetwork_" + getUniqueId() + "/preproc", m_preproc_SW);
                    Timings.record("SNetwork_" + getUniqueId() + "/update", m_update_SW);
                    Timings.record("SNetwork_" + getUniqueId() + "/postproc", m_postproc_SW);
                }
            });
            sourceAdded = true;
        }
        LOG = Logger2.forTag(getClass().getName() + "." + getName());

        if (LOG.isTraceEnabled() && preproc != null) {
            preproc.setDebugFlag(true);
        }

        if (System.getProperty("cache") != null) {
            cache = new ConfMatCachePersistent();
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "ConfMats are cached in directory cache/");
        } else {
            cache = new ConfMatCacheTransient();
        }
        // The old session is closed before its graph, and both before new ones are built, so a
        // second init does not leave the native resources of the first one open.
        if (session != null) {
            session.close();
            session = null;
        }
        if (graph != null) {
            graph.close();
        }
        Graph g = new Graph();
        graph = g;
        g.importGraphDef(graphDef);
        if (config == null) {
            session = new Session(g);
        } else {
            session = new Session(g, config);
        }
        resetLists();
    }

    /**
     * Runs only the base init and preprocessor setup; no graph, session, cache or lists are built,
     * so it alone does not prepare update.
     */
    public void initPreproc() {
        super.init();
        if (preproc != null) {
            preproc.setParamSet(preproc.getDefaultParamSet(new ParamSet()));
            preproc.init();
        }
        LOG.log(Logger2.TRACE, "init SNetworkTF : " + getName() + " with preproc: " + (preproc != null ? preproc.getClass().getName() : "none"));
    }

    /**
     * Reads the whole file into memory; an IOException is logged and rethrown unchecked, so a
     * missing graph or config file fails the constructor or setConfig.
     */
    private byte[] readAllBytes(String path) {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException ex) {
            LOG.logThrowable(Logger2.ERROR, "Failed to read [" + path + "] ", ex);
            throw new RuntimeException("Failed to read [" + path + "] ", ex);
        }
    }

    @Override
    public void setCache(ISNetwork.ConfMatCache cache) {
        this.cache = cache;
    }

    private void resetLists() {
        input = new LinkedList<>();
        pre_input = new LinkedList<>();
        indices = new LinkedList<>();
        uniqueCacheID = new ArrayList<>();
        confMats = new ArrayList<>();
        outputArray = new LinkedList<>();
        imageArray = new LinkedList<>();

    }

    /**
     * Returns false when a cached confmat exists; the input queue then stays empty and a following
     * update returns false while getConfMat still yields the cached result.
     */
    @Override
    public boolean setInput(ImageSource input) {
        resetLists();
        uniqueCacheID.add(input.getUniqueId() + "_" + getUniqueId());
        boolean callUpdate = true;
        if (cache != null && cache.containsKey(uniqueCacheID.get(0))) {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "use cached confmat for uniqueID " + uniqueCacheID.get(0));
            confMats.add(cache.get(uniqueCacheID.get(0)));
            // A cached confmat whose char map is null gets this network's map attached.
            if (confMats.get(0).getCharMap() == null) {
                confMats.get(0).setCharMap(getCharMap());
            }
            callUpdate = false;
        } else {
            this.input.add(input.getImage());
            indices.add(0);
        }
        return callUpdate;
    }

    /**
     * Example: inputs A, B, C with only B cached give confMats [null, B's confmat, null], a queue
     * [A, C] with indices [0, 2], and a return value of true.
     */
    @Override
    public boolean setInputs(List<ImageSource> inputs) {
        resetLists();
        boolean callUpdate = false;

        for (int i = 0; i < inputs.size(); i++) {
            ImageSource img = inputs.get(i);
            uniqueCacheID.add(img.getUniqueId() + "_" + getUniqueId());
            if (cache != null && cache.containsKey(uniqueCacheID.get(i))) {
                Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "use cached confmat for uniqueID " + uniqueCacheID.get(i));
                confMats.add(cache.get(uniqueCacheID.get(i)));
                if (confMats.get(i).getCharMap() == null) {
                    confMats.get(i).setCharMap(getCharMap());
                }
            } else {
                this.input.add(img.getImage());
                indices.add(i);
                confMats.add(null);
                callUpdate = true;
            }
        }
        return callUpdate;
    }

    /**
     * Without a preprocessor the same list object is returned; otherwise a new list holds the
     * processed images in input order.
     */
    protected List<HybridImage> runPreProc(List<HybridImage> input) {
        List<HybridImage> pre_input_ret = input;
        if (preproc != null) {
            pre_input_ret = new LinkedList<>();
            for (HybridImage inp : input) {
                pre_input_ret.add(preproc.preProcess(inp));
            }

        }
        return pre_input_ret;
    }

    /**
     * Returns true only when the queued images were run through the net and no termination was
     * seen along the way. It returns false for an empty queue, an empty preprocessing result or
     * termination.
     */
    @Override
    public boolean update() {
        boolean result;
        if (input != null && !input.isEmpty()) {
            int mBatchSize = input.size();
            Timings.startTiming(m_preproc_SW);
            pre_input = runPreProc(input);

            // Pairs each debug image of the preprocessor with the queued input of the same
            // position, for trace logging only.
            if (LOG.isTraceEnabled() && preproc != null) {
                int i = 0;
                for (HybridImage himg : preproc.getDebugImages()) {
                    LOG.log(Logger2.TRACE,
                            AppenderFactory.createAppender(
                                    input.get(i),
                                    "input image " + i + " in reco module"));
                    LOG.log(Logger2.TRACE,
                            AppenderFactory.createAppender(himg, (String) himg.getProperty("debug_descr")));
                    i++;
                }
            }

            if (pre_input == null || pre_input.isEmpty() || isTerminated()) {
                return false;
            }
            if (Timings.isEnabled()) {
                ImageUtils.drain(pre_input);
            }
            Timings.stopTiming(m_preproc_SW);
            if (!isTerminated()) {
                Timings.startTiming(m_update_SW);

                double[][][] output = runNetworkTensorflow(pre_input);

                if (output == null) {
                    throw new RuntimeException("result of TF network is null");
                }
                // The graph must return exactly one result per queued image, or the mapping back
                // through indices would be wrong.
                if (output.length != mBatchSize) {
                    throw new RuntimeException("result of TF network has size " + output.length + " but expect " + mBatchSize);
                }
                // After the diff step index equals indices.get(k): with indices [0, 2], result 1
                // lands at index 2, replaces slot 2 of confMats and is stored under key
                // uniqueCacheID.get(2).
                int index = 0;
                for (int k = 0; k < output.length; k++) {
                    int diff = indices.get(k) - index;
                    if (diff != 0) {
                        index += diff;
                    }

                    outputArray.add(output[k]);
                    imageArray.add(dim2toDim3(output[k]));
                    ConfMat confMat = new ConfMat(charMap);
                    confMat.copyFrom(output[k]);
                    // After setInput, confMats is empty, so index 0 appends; after setInputs, the
                    // null slot at that index is overwritten.
                    if (index >= confMats.size()) {
                        confMats.add(confMat);
                    } else {
                        confMats.set(index, confMat);
                    }
                    LOG.log(Logger2.DEBUG, "bestpath = '" + confMat.getString(confMat.getBestPath()) + "'");
                    Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "put confmat in cache for uniqueID " + uniqueCacheID.get(index));
                    if (cache != null) {
                        cache.put(uniqueCacheID.get(index), confMat);
                    }
                }
                if (!isTerminated()) {
                    Timings.stopTiming(m_update_SW);

                    // The postproc stopwatch is started and stopped with no work in between.
                    Timings.startTiming(m_postproc_SW);

                    if (!isTerminated()) {
                        Timings.stopTiming(m_postproc_SW);

                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
            imageArray.clear();
            outputArray.clear();
        }
        return result;

    }

    /**
     * Pads the batch to the widest image, so the data tensor has shape [batch, imgH, maxWidth,
     * imgChannels], while inSeqLen passes each true width. The graph is fed at inImg and inSeqLen
     * and read at outConfMat. Any exception inside the session call is logged and yields null,
     * which update turns into an exception.
     */
    public double[][][] runNetworkTensorflow(List<HybridImage> inputs) {
        double[][][] result;
        int mBatchSize = inputs.size();
        int[] width = new int[mBatchSize];
        int maxWidth = 0;
        int i = 0;
        for (int l = 0; l < inputs.size(); l++) {
            HybridImage imgfloat;
            // A null entry is measured as an empty image here, but imgProcess still receives the
            // original list.
            if (inputs.get(l) != null) {
                imgfloat = inputs.get(l);
            } else {
                imgfloat = HybridImage.create();
            }
            maxWidth = Math.max(maxWidth, imgfloat.getWidth());
            width[i] = imgfloat.getWidth();
            i++;
        }
        float[] img = imgProcess(inputs, maxWidth);

        try (Tensor<Float> data = Tensor.create(new long[]{mBatchSize, imgH, maxWidth, imgChannels}, FloatBuffer.wrap(img));
                Tensor<Integer> seqLen = Tensor.create(new long[]{mBatchSize}, IntBuffer.wrap(width));) {
            try (Tensor<?> conf_mat = session.runner()
                    .feed("inImg", data)
                    .feed("inSeqLen", seqLen)
                    .fetch("outConfMat")
                    .run().get(0)) {
                final long[] shape = conf_mat.shape();
                // Ratio of input width to output frames, rounded up: maxWidth 1000 with 250 output
                // frames gives 4, so an image of width 401 keeps ceil(401 / 4) = 101 frames and
                // its padded tail frames are dropped.
                final int downsample_factor = (int) Math.ceil((double) maxWidth / (double) shape[1]);

                final FloatBuffer net_res = FloatBuffer.allocate((int) shape[0] * (int) shape[1] * (int) shape[2]);
                conf_mat.writeTo(net_res);
                final float[] net_res_array = net_res.array();

                result = new double[(int) shape[0]][][];
                for (int l = 0; l < result.length; l++) {
                    result[l] = new double[(int) Math.ceil((double) width[l] / (double) downsample_factor)][(int) shape[2]];
                    for (i = 0; i < result[l].length; i++) {
                        // the network's last channel becomes channel 0, the others move up by one
                        for (int j = 0; j < result[l][i].length - 1; j++) {
                            // The row length equals shape[2], so this is the row-major offset of
                            // (image l, frame i, channel j) in the [batch, frame, channel] buffer;
                            // with 250 frames and 80 channels, l = 1 and i = 3 start at (250 + 3)
                            // * 80 = 20240.
                            result[l][i][j + 1] = net_res_array[((int) shape[1] * l + i) * result[l][i].length + j];
                        }
                        result[l][i][0] = net_res_array[((int) shape[1] * l + i) * result[l][i].length + result[l][i].length - 1];
                    }
                }
                data.close();
                seqLen.close();
                conf_mat.close();
            }
        } catch (Exception ex) {
            LOG.logThrowable(Logger2.ERROR, "Exception: " + ex.getMessage(), ex);
            result = null;
        }
        return result;
    }

    /**
     * Reads each image as planes indexed [channel][row][column] and writes them into one
     * batch-major array laid out as [image][row][column][channel]. Columns past an image's own
     * width keep the zero from array creation, which is the padding the sequence lengths describe.
     */
    private float[] imgProcess(List<HybridImage> images, int width) {
        double[][][][] img = new double[images.size()][][][];
        for (int l = 0; l < images.size(); l++) {
            HybridImage img_ = images.get(l);
            boolean processImage = false;
            if (img_.getHeight() != this.imgH) {
                LOG.log(Logger2.WARN, "height of image index " + l + " is " + img_.getHeight() + " but " + this.imgH + " required => rescale image");
                processImage = true;
            }
            if (img_.getWidth() > width) {
                LOG.log(Logger2.WARN, "width of image index " + l + " is " + img_.getWidth() + " but maximum is " + width + " => rescale image");
                processImage = true;
            }
            if (processImage) {
                // The width is kept unless it exceeds the batch width, and the height is forced to
                // imgH.
                img_ = PreProcHelper.scaleImageWithMask(img_, Math.min(img_.getWidth(), width), this.imgH, true);
            }

            img[l] = img_.getTileData().planes;
        }

        float[] flat = new float[imgH * images.size() * width * imgChannels];

        //index = image * imgH * width * imgChannels + row * width * imgChannels + column * imgChannels + channel
        final int mod_x = imgH * width * imgChannels;
        final int mod_y = width * imgChannels;
        final int mod_z = imgChannels;
        for (int x = 0; x < images.size(); x++) {
            double[][][] image_x = img[x];
            for (int y = 0; y < image_x.length; y++) {//y = channel
                double[][] image_x_y = image_x[y];
                for (int z = 0; z < image_x_y.length; z++) {//z = row
                    double[] image_x_y_z = image_x_y[z];
                    for (int c = 0; c < image_x_y_z.length; c++) {//c = column
                        flat[x * mod_x + z * mod_y + c * mod_z + y] = (float) image_x_y_z[c];
                    }
                }
            }
        }
        return flat;
    }

    @Override
    public double[][][] getOutput() {
        return (imageArray != null && !imageArray.isEmpty()) ? imageArray.get(0) : null;
    }

    @Override
    public double[][][] getOutput(int index) {
        return imageArray.get(index);
    }

    @Override
    public List<double[][][]> getOutputs() {
        return imageArray;
    }

    @Override
    public double[][] getOutput2D() {
        return (outputArray != null && !outputArray.isEmpty()) ? outputArray.get(0) : null;
    }

    @Override
    public double[][] getOutput2D(int index) {
        return outputArray.get(index);
    }

    @Override
    public List<double[][]> getOutputs2D() {
        return outputArray;
    }

    @Override
    public ConfMat getConfMat() {
        return (confMats != null && !confMats.isEmpty()) ? confMats.get(0) : null;
    }

    @Override
    public ConfMat getConfMat(int index) {
        return confMats.get(index);
    }

    @Override
    public List<ConfMat> getConfMats() {
        return confMats;
    }

    /**
     * This and the other training, best-path and copy operations below all throw, since this type
     * only runs the graph forward.
     */
    @Override
    public Pair<String, double[]> getBestPathProb(int index) {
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
    public void setError(double[][][] erros) {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public void backpropError(CountingBarrier parentBarrier) {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public void changeWeights(CountingBarrier barrier) {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public String getName() {
        return netName;
    }

    @Override
    public SNetworkTF getCopyWRef() {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public CharMap<Integer> getCharMap() {
        return charMap;
    }

    @Override
    public void writeLogger(Object logger, String logMsg) {
    }

    /**
     * Index into the preprocessed images of the last update, which follow queue order and so cover
     * only uncached images.
     */
    public HybridImage getPreprocImg(int n) {
        return pre_input.get(n);
    }

    public List<HybridImage> getPreprocImgs() {
        return pre_input;
    }

    public IImagePreProcess getPreproc() {
        return preproc;
    }

    // ***************** static methods ******************************************
    /**
     *
     * @param output has two indices [i][m] whereby i is the sequence index and
     * m the character index
     * @return in [m][l][i] format with l having size 1
     */
    public static double[][][] dim2toDim3(double[][] output) {
        // Transposes [time][channel] into [channel][1][time]: a 3 x 2 input becomes a 2 x 1 x 3
        // array with res[j][0][i] = output[i][j]; every row is assumed to be as long as the first.
        double[][][] res;

        if (output.length == 0) {
            res = new double[0][][];
        } else {
            res = new double[output[0].length][1][output.length];
            for (int i = 0; i < output.length; i++) {
                for (int j = 0; j < output[0].length; j++) {
                    res[j][0][i] = output[i][j];
                }
            }
        }
        return res;
    }

    /**
     *
     * @param output in [m][l][i] format with m the character index, l of size
     * 1 and i the sequence index
     * @return in two indices [i][m] whereby i is the sequence index and m the
     * character index
     */
    public static double[][] dim3toDim2(double[][][] output) {
        // Inverse of dim2toDim3; an empty outer array fails at output[0] with an index exception
        // rather than the size check.
        if (output[0].length != 1) {
            throw new RuntimeException("wrong size in y-dimension: " + output[0].length);
        }
        double[][] res = new double[output[0][0].length][output.length];
        for (int i = 0; i < res.length; i++) {
            for (int j = 0; j < res[0].length; j++) {
                res[i][j] = output[j][0][i];
            }
        }
        return res;
    }

    @Override
    public void setReadWindowCM(float l, float r) {
        // Read windows are not available for this type.
        throw new RuntimeException("not supported so far");
    }

    /**
     * throws exception if any modes are given, because no modes are possible
     * for NN modules
     *
     * @param modes new modes to activate
     */
    @Override
    public void activateModes(Enum... modes) {
        if (modes.length > 0) {
            throw new RuntimeException("no modes supported but get " + Arrays.toString(modes) + ".");
        }
    }

    /**
     * do nothing because no modes are possible for NN modules
     *
     * @param modes modes to deactivate
     */
    @Override
    public void deactivateModes(Enum... modes) {
    }

    /**
     * throws exception if length of modes are greater than 0 and active is true,
     * because no modes of this kind are possible for NN modules
     *
     * @param active true when modes are activated, false when they are
     * deactivated
     * @param modes modes to change state
     */
    @Override
    public void changeActiveModes(boolean active, Enum... modes) {
        if (active && modes.length > 0) {
            throw new RuntimeException("no modes supported but get " + Arrays.toString(modes) + ".");
        }
    }

    /**
     * throws exception if any modes are given, because no modes are possible
     * for NN modules
     *
     * @param activeModes new modes to activate
     */
    @Override
    public void setModes(Enum... activeModes) {
        if (activeModes.length > 0) {
            throw new RuntimeException("no modes supported but get " + Arrays.toString(activeModes) + ".");
        }
    }

    @Override
    public boolean isModeActive(Enum mode) {
        return false;
    }

    /**
     * Built lazily and kept once set, so a null id set through setUniqueId is rebuilt from name
     * and graph hash on the next getUniqueId.
     */
    private void createUniqueID() {
        if (uniqueID == null) {
            uniqueID = getName() + "_" + Arrays.hashCode(graphDef);
        }
    }

    @Override
    public String getUniqueId() {
        createUniqueID();
        return uniqueID;
    }

    @Override
    public void setUniqueId(String id) {
        // Changes the cache keys produced by later setInput or setInputs calls; confmats cached
        // under the old id are no longer found.
        uniqueID = id;
    }

    /**
     * Signals that the char map file is not in the channel format, which sends loadCharMap to the
     * fallback format. It carries a plain RuntimeException copy that is thrown when the fallback
     * also fails, so callers never see this private type.
     */
    private static class OtherFormatException extends RuntimeException {

        final RuntimeException re;

        public OtherFormatException(String message) {
            super(message);
            re = new RuntimeException(message);
        }

        public OtherFormatException(String message, Throwable cause) {
            super(message, cause);
            re = new RuntimeException(message, cause);
        }

        public RuntimeException getException() {
            return re;
        }
    }

    /**
     * First tries lines of the form characters=channel, where one or more characters can share a
     * channel number and channels must be contiguous. A backslash followed by the letter u and hex
     * digits, or by one other character, escapes the character part. Key 0 is set to ConfMat.NaC.
     * If a line lacks '=' or has a bad or negative number, the file is reread as the fallback
     * format, where each non-empty line is the character group of the next key.
     */
    public static CharMap<Integer> loadCharMap(File inFile) {
        CharMap<Integer> charMap;
        try {//try to open the new format
            if (inFile == null) {
                throw new NullPointerException("input file is not set");
            }

            List<String> fileRows = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new FileReader(inFile));) {
                String row;
                while ((row = reader.readLine()) != null) {
                    fileRows.add(row);
                }
            }

            List<Pair<Integer, Character>> tmp = new ArrayList<>();
            for (int i = 0; i < fileRows.size(); i++) {
                String row = fileRows.get(i);
                // Taking the last '=' lets the character itself be '=', as in a line == 5 without
                // spaces, which gives the character = and channel 5.
                int posEq = row.lastIndexOf("=");
                if (posEq < 0) {
                    // The pre-increment turns the zero-based loop index into a one-based line
                    // number in the message.
                    throw new OtherFormatException("no '=' found in line " + ++i + ": " + row);
                }
                int kr;
                try {
                    kr = Integer.parseInt(row.substring(posEq + 1));
                } catch (Throwable ex) {
                    throw new OtherFormatException("cannot parse part behind '=' of line '" + row + "' to an integer", ex);
                }
                if (kr < 0) {
                    throw new OtherFormatException("channel number of line '" + row + "' must not be negativ");
                }
                String kl = row.substring(0, posEq);
                if (kl.isEmpty()) {
                    throw new OtherFormatException("cannot interprete line '" + row + "': begins with an '='");
                }
                if (kl.charAt(0) == '\\' && kl.length() > 1) {
                    if (kl.charAt(1) == 'u') {
                        kl = "" + (char) Integer.parseInt(kl.substring(2), 16);
                    } else if (kl.length() == 2) {
                        kl = kl.substring(1);
                    } else {
                        // Plain RuntimeExceptions like this one are not caught by the
                        // OtherFormatException clause, so a bad escape or a multi-character key
                        // aborts loading without trying the fallback format.
                        throw new RuntimeException("cannot interprete line '" + row + "': begins with '\\' and " + kl.length() + " sign(s) until '='.");
                    }
                }
                if (kl.length() > 1) {
                    throw new RuntimeException("cannot interprete line '" + row + "': More than one character in front of '='");
                }
                tmp.add(new Pair<>(kr, kl.charAt(0)));
            }
            // Collections.sort is stable, so characters sharing a channel keep their file order
            // when concatenated below.
            Collections.sort(tmp, new Comparator<Pair<Integer, Character>>() {
                @Override
                public final int compare(Pair<Integer, Character> a, Pair<Integer, Character> b) {
                    return Integer.compare(a.first, b.first);
                }
            });
            charMap = new CharMap<>();
            charMap.put(0, ConfMat.NaC);
            int channelback = 0;
            String current = "";
            for (int i = 0; i < tmp.size(); i++) {
                Pair<Integer, Character> pos = tmp.get(i);
                // A gap aborts loading: after channel 1, a line for channel 3 fails the check
                // below and reports that channel 2 has no characters.
                if (pos.first == (channelback + 1)) {
                    charMap.put(charMap.keySet().size(), current);
                    current = "" + pos.second;
                    channelback++;
                } else {
                    if (pos.first != (channelback)) {
                        throw new RuntimeException("no characters found for channel number " + ++channelback + ".");
                    }
                    current += pos.second;
                }
            }
            if (!current.isEmpty()) {
                charMap.put(charMap.keySet().size(), current);
            }

        } catch (OtherFormatException ex) {
            List<String> fileRows = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new FileReader(inFile));) {
                String row;
                while ((row = reader.readLine()) != null) {
                    fileRows.add(row);
                }
            } catch (IOException ex1) {
                LOG.logThrowable(Logger2.WARN, "fallback without '=' and numbers does not work", ex1);
                throw ex.getException();
            }

            List<String> tmp = new ArrayList<>();
            Set<Character> chars = new HashSet<>();
            for (int i = 0; i < fileRows.size(); i++) {
                String row = fileRows.get(i);
                if (row.isEmpty()) {
                    // An empty last line is skipped silently, and other empty lines are skipped
                    // with a warning; neither takes up a key.
                    if (i < (fileRows.size() - 1)) {
                        LOG.log(Logger2.WARN, "empty line in Charmap - ignore empty line");
                    }
                } else {
                    for (char k : row.toCharArray()) {
                        // A character appearing twice anywhere in the file rejects the fallback,
                        // and the original format error is thrown instead.
                        if (chars.contains(k)) {
                            RuntimeException ex1 = new RuntimeException("character '" + k + "' is twice in CharMap");
                            LOG.logThrowable(Logger2.WARN, "fallback without '=' and numbers does not work", ex1);
                            throw ex.getException();
                        }
                        chars.add(k);
                    }
                    tmp.add(row);
                }
            }
            charMap = new CharMap<>();
            charMap.put(0, ConfMat.NaC);
            // Line i of the kept rows goes to key i + 1, so the rows a and bB give keys 1 and 2.
            for (int i = 0; i < tmp.size(); i++) {
                String line = tmp.get(i);
                charMap.put(i + 1, line);
            }
        } catch (IOException ex) {
            throw new RuntimeException("cannot load file " + inFile + ".", ex);
        }
        return charMap;
    }

    /**
     * Only the cache is rebuilt on deserialization; graph, session and batch lists stay null until
     * init runs.
     */
    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        if (cache == null) {
            cache = new ConfMatCacheTransient();
        }
    }

    /**
     * Unless keepUniqueID is set, the id is replaced with the current nanosecond time before
     * writing. This also changes the id of the live instance and thus its cache keys and timing
     * labels.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        if (!keepUniqueID) {
            uniqueID = String.valueOf(System.nanoTime());
        }
        oos.defaultWriteObject();
    }
}
