/*
 * Runs a TensorFlow graph, read from a file, on one preprocessed line image and turns the network
 * output into a ConfMat that uses a character map loaded from a text file. The constructors read
 * the graph bytes, optional session config bytes and the char map eagerly, and init() then builds
 * the Graph, the Session, the preprocessor and the ConfMat cache. Callers then pair setInput()
 * with update(): setInput() either finds a cached ConfMat or stores the image, and update()
 * preprocesses it, feeds it to the graph, and fills confMat, outputArray and imageArray for the
 * getters. Per-call results live in transient fields, so one instance handles one image at a time.
 * Training, copying, read windows, modes and the batched list-based getters are rejected with
 * exceptions.
 */
package de.seltarel.tensorflow.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.concurrent.CountingBarrier;
import com.belmezo.misc.io.File;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.CharMapStore;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.ParamTreeOrganizer;
import com.belmezo.misc.util.StopWatch;
import com.belmezo.misc.util.Timings;

import de.evdetix.citlab.util.preproc.PreProcHelper;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.reco.cache.ConfMatCachePersistent;
import de.seltarel.reco.cache.ConfMatCacheTransient;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.tensorflow.Graph;
import org.tensorflow.Session;
import org.tensorflow.Tensor;

/**
 * Network that runs a TensorFlow graph on preprocessed images and produces a ConfMat.
 */
public class SNetworkTFSpeech extends ParamTreeOrganizer implements ISNetwork, Serializable
{

    private static final long serialVersionUID = 1L;
    public static Logger2 LOG = Logger2.forTag(SNetworkTFSpeech.class.getName());
    /**
     * Chosen in init() from the "cache" system property; any cache given to setCache() before
     * init() is replaced. A null cache disables both lookup in setInput() and storing in update().
     */
    private transient ISNetwork.ConfMatCache cache;
    private transient ConfMat confMat;
    protected String configName;
    /**
     * The last output in [channel][1][time] layout, built from outputArray by dim2toDim3; null
     * after an update() with no input.
     */
    protected transient double[][][] imageArray;
    protected transient HybridImage input;
    /**
     * First batch entry of the last network output, after the channel rotation in
     * runNetworkTensorflow; it is also the data copied into confMat.
     */
    private transient double[][] outputArray;
    protected transient HybridImage pre_input;
    private transient Session session;
    private transient Graph graph;
    /**
     * Cache key for the current input: source id, "_", this network's unique id. It is set in
     * setInput() and reused by update() when storing the new ConfMat.
     */
    private transient String uniqueCacheID;
    protected IImagePreProcess preproc;
    /**
     * Height that every image is scaled to before it is fed; it is also the last dimension of the
     * "inImg" tensor.
     */
    private int imgH;
    /**
     * update() always passes a list of exactly one image, and runNetworkTensorflow returns null
     * for any other list size, so update() only succeeds when this is 1.
     */
    private int batchSize;

    /**
     * Built lazily from the net name and the graph bytes' hash, so two instances loading the same
     * graph file get the same id and share cache keys; writeObject may replace it.
     */
    private String uniqueID = null;
    /**
     * if set, serialization keeps the current unique ID instead of creating a new one
     */
    private transient boolean keepUniqueID = false;

    private transient StopWatch m_preproc_SW = null;
    private transient StopWatch m_update_SW = null;
    private transient StopWatch m_postproc_SW = null;
    /**
     * Guards the one-time creation of the stopwatches and the Timings listener, so repeated init()
     * calls do not register more listeners.
     */
    private transient boolean sourceAdded = false;

    /**
     * Raw bytes of the session config file, passed unchanged to the Session constructor; null
     * means the default session.
     */
    private byte[] config = null;
    protected String netName;
    /**
     * Serialized GraphDef read from netPath; it is kept so init() can rebuild the transient Graph,
     * including after deserialization.
     */
    private final byte[] graphDef;
    private CharMap<Integer> charMap;

    /**
     * Checks the net and char map paths, then reads the graph, the config and the char map; any
     * read failure ends in a RuntimeException. netName must be set before createUniqueID(),
     * because the id is built from getName().
     */
    private SNetworkTFSpeech(String netPath, String charMapPath, String configPath, int batchSize)
    {

        if (netPath == null || netPath.isEmpty())
        {
            throw new RuntimeException("path to net must not be null or empty");
        }

        File netFile = new File(netPath);
        if (!netFile.exists())
        {
            throw new RuntimeException("path to net must not be null or empty");
        }

        netName = netFile.getName();

        graphDef = readAllBytes(netPath);
        createUniqueID();

        this.batchSize = batchSize;

        if (charMapPath == null || charMapPath.isEmpty() || !new File(charMapPath).exists())
        {
            throw new RuntimeException("path to net must not be null, empty or does not exist");
        }
        File configFile = null;

        if (configPath != null)
        {
            configFile = new File(configPath);
        }

        setConfig(configFile);

        charMap = loadCharMap(new File(charMapPath));
        addReflection(this, SNetworkTFSpeech.class);
    }

    /**
     * Creates the network with a session config file; init() must still be called before
     * setInput()/update(), since the session and cache exist only after it.
     */
    public SNetworkTFSpeech(IImagePreProcess preproc, String netPath, String charMapPath, String configPath, int imgH, int batchSize)
    {
        this(netPath, charMapPath, configPath, batchSize);
        this.preproc = preproc;
        this.batchSize = batchSize;
        this.imgH = imgH;

    }

    /**
     * Same as the other public constructor, but with no config, so init() builds a default
     * Session.
     */
    public SNetworkTFSpeech(IImagePreProcess preproc, String netPath, String charMapPath, int imgH, int batchSize)
    {
        this(netPath, charMapPath, null, batchSize);
        this.preproc = preproc;
        this.imgH = imgH;
    }

    /**
     * Replaces the stored config bytes and name; a later init() uses them for the new Session,
     * while an already open session keeps its old settings.
     */
    public final void setConfig(File configfile)
    {
        if (configfile == null)
        {
            configName = null;
            config = null;
        }
        else
        {
            config = readAllBytes(configfile.getAbsolutePath());
            configName = configfile.getName();
        }
    }

    /**
     * Safe to call more than once: the previous session and graph are closed before new ones are
     * built from graphDef, and the timing listener is added only on the first call.
     */
    @Override
    public void init()
    {
        super.init();

        if (preproc != null)
        {
            // The preprocessor always gets its default parameter set here, so parameters set on it
            // before init() are overwritten.
            preproc.setParamSet(preproc.getDefaultParamSet(new ParamSet()));
            preproc.init();
        }

        Logger2.forTag(SNetworkTFSpeech.class.getName()).log(Logger2.TRACE, "init SNetwork : " + getName() + " with preproc: " + (preproc != null ? preproc.getClass().getName() : "none"));
        if (!sourceAdded)
        {
            m_preproc_SW = new StopWatch();
            m_update_SW = new StopWatch();
            m_postproc_SW = new StopWatch();

            Timings.addListener(new Timings.TimingListener()
            {
                public void addTimes()
                {
                    Timings.record("SNetwork_" + getUniqueId() + "/preproc", m_preproc_SW);
                    Timings.record("SNetwork_" + getUniqueId() + "/update", m_update_SW);
                    Timings.record("SNetwork_" + getUniqueId() + "/postproc", m_postproc_SW);
                }
            });
            sourceAdded = true;
        }

        // LOG is static, so this retags logging for every instance of the class with this
        // network's name; trace mode here also turns on preprocessor debug images.
        LOG = Logger2.forTag(getClass().getName() + "." + getName());
        if (LOG.isTraceEnabled() && preproc != null)
        {
            preproc.setDebugFlag(true);
        }

        // use the persistent cache only if the system property "cache" is set
        if (System.getProperty("cache") != null)
        {
            cache = new ConfMatCachePersistent();
            Logger2.forTag(getClass().getName()).log(Logger2.WARN, "ConfMats are cached in directory cache/");
        }
        else
        {
            cache = new ConfMatCacheTransient();
        }

        if (session != null)
        {
            session.close();
        }
        if (graph != null)
        {
            graph.close();
        }
        // Building from graphDef each time keeps the graph in step with the stored bytes; the node
        // names used later ("inImg", "inSeqLen", "outConfMat") must exist in it.
        graph = new Graph();
        graph.importGraphDef(graphDef);
        if (config == null)
        {
            session = new Session(graph);
        }
        else
        {
            session = new Session(graph, config);
        }
    }

    /**
     * Reads the whole file into memory; an IOException is logged and rethrown as a
     * RuntimeException, so constructors fail at once on unreadable files.
     */
    private byte[] readAllBytes(String filename)
    {
        byte[] data;
        try
        {
            data = Files.readAllBytes(Paths.get(filename));
        }
        catch (IOException ex)
        {
            LOG.logThrowable(Logger2.ERROR, "Failed to read [" + filename + "] ", ex);
            throw new RuntimeException("Failed to read [" + filename + "] ", ex);
        }
        return data;

    }

    /**
     * set instance of ConfMatCache, can be null
     */
    @Override
    public void setCache(ConfMatCache cache)
    {
        this.cache = cache;
    }

    /**
     * Returns true only when an image must still be processed. On a cache hit it loads the
     * ConfMat, fills in this network's char map if the cached one has none, clears input and
     * returns false, so a following update() computes nothing and getConfMat() already holds the
     * result.
     */
    @Override
    public boolean setInput(ImageSource source)
    {
        uniqueCacheID = source.getUniqueId() + "_" + getUniqueId();
        if (cache != null && cache.containsKey(uniqueCacheID))
        {
            Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "use cached confmat for uniqueID " + uniqueCacheID);
            confMat = cache.get(uniqueCacheID);
            if (confMat.getCharMap() == null)
            {
                confMat.setCharMap(getCharMap());
            }
            input = null;
        }
        else
        {
            input = source.getImage();
        }
        return input != null;
    }

    /**
     * run the preprocess on the given image. is overwriteable for special purposes of preprocessing
     */
    protected HybridImage runPreProc(HybridImage img_in)
    {
        return preproc != null ? preproc.preProcess(img_in) : img_in;
    }

    /**
     * Runs preprocessing, the network and (empty) post-processing, each timed by its own
     * stopwatch. It returns false when there is no input, preprocessing yields null, or
     * isTerminated() turns true between stages; in that last case fields set by earlier stages
     * stay set.
     */
    @Override
    public boolean update()
    {
        boolean out;
        if (input != null)
        {
            Timings.startTiming(m_preproc_SW);
            pre_input = runPreProc(input);
            if (LOG.isTraceEnabled())
            {
                LOG.log(Logger2.TRACE, AppenderFactory.createAppender(input, "input image reco module"));
                if (preproc != null)
                {
                    for (HybridImage img : preproc.getDebugImages())
                    {
                        LOG.log(Logger2.TRACE, AppenderFactory.createAppender(img, (String) img.getProperty("debug_descr")));
                    }
                }
            }

            if (pre_input == null)
            {
                out = false;
            }
            else if (isTerminated())
            {
                out = false;
            }
            else
            {
                if (Timings.isEnabled())
                {
                    ImageUtils.doNothing();
                }
                Timings.stopTiming(m_preproc_SW);
                if (isTerminated())
                {
                    out = false;
                }
                else
                {
                    Timings.startTiming(m_update_SW);

                    // The single preprocessed image is wrapped as a one-element batch; a null
                    // result (list size not equal to batchSize) or a result of the wrong length
                    // ends in an exception instead of false.
                    double[][][] result =
                            runNetworkTensorflow(Arrays.asList(pre_input));
                    if (result == null)
                    {
                        throw new RuntimeException("result of TF network is null");
                    }
                    if (result.length != batchSize)
                    {
                        throw new RuntimeException("result of TF network has size " + result.length + " but expect " + batchSize);
                    }
                    // Only the first batch entry is kept; outputArray, imageArray and confMat all
                    // describe this one image.
                    outputArray = result[0];
                    imageArray = dim2toDim3(outputArray);
                    confMat = new ConfMat(charMap);
                    confMat.copyFrom(outputArray);
                    Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "put confmat in cache for uniqueID " + uniqueCacheID);
                    if (cache != null)
                    {
                        cache.put(uniqueCacheID, confMat);
                    }
                    // Best path is decoded only for the debug log line; the string concatenation
                    // runs even when debug is off.
                    LOG.log(Logger2.DEBUG, "bestpath = '" + confMat.getString(confMat.getBestPath()) + "'");
                    if (isTerminated())
                    {
                        out = false;
                    }
                    else
                    {
                        Timings.stopTiming(m_update_SW);
                        Timings.startTiming(m_postproc_SW);
                        //nothing to post process
                        if (isTerminated())
                        {
                            out = false;
                        }
                        else
                        {
                            Timings.stopTiming(m_postproc_SW);
                            out = true;
                        }
                    }
                }
            }
        }
        else
        {
            //network input was null
            imageArray = null;
            outputArray = null;
            out = false;
        }
        return out;
    }

    /**
     * Feeds the images as "inImg" with shape [batchSize, maxW, imgH] and their widths as
     * "inSeqLen", fetches "outConfMat", and copies it into doubles of the same shape. Returns null
     * when the list size differs from batchSize.
     */
    private double[][][] runNetworkTensorflow(List<HybridImage> imageList)
    {
        double[][][] returnValue;
        if (imageList.size() != batchSize)
        {
            returnValue = null;

        }
        else
        {
            // Each sequence length is the image width before imgProcess; since maxW is the largest
            // of these widths, no image is rescaled for width, only for height.
            int[] sequenceLengths = new int[imageList.size()];
            int maxW = 0;
            {
                int i = 0;
                for (HybridImage img : imageList)
                {
                    maxW = Math.max(maxW, img.getWidth());
                    sequenceLengths[i] = img.getWidth();
                    i++;
                }
            }

            long[] shape1 = new long[3];
            int[] shape2 = new int[3];

            float[] img = imgProcess(imageList, maxW);

            Tensor<Float> in0 = Tensor.create(new long[]
            {
                batchSize, maxW, imgH
            }, FloatBuffer.wrap(img));
            Tensor<Integer> in1 = Tensor.create(new long[]
            {
                batchSize
            }, IntBuffer.wrap(sequenceLengths));

            // Only the first fetched tensor is used; its shape, not the input shape, sizes the
            // result arrays.
            Tensor<?> tensorOut = session.runner().feed("inImg", in0).feed("inSeqLen", in1).fetch("outConfMat").run().get(0);
            shape1 = tensorOut.shape();

            shape2[0] = (int) shape1[0];
            shape2[1] = (int) shape1[1];
            shape2[2] = (int) shape1[2];
            float[][][] floatArr = new float[shape2[0]][shape2[1]][shape2[2]];

            tensorOut.copyTo(floatArr);
            // Tensors hold native memory, so all three are closed once the output has been copied
            // into Java arrays.
            tensorOut.close();
            in0.close();
            in1.close();

            double[][][] doubleArr = new double[(int) shape1[0]][(int) shape1[1]][(int) shape1[2]];

            // the last output channel of the network becomes channel 0, all others move up by one
            {
                int i = 0;
                for (double[][] subArr1 : doubleArr)
                {
                    float[][] floatSubArr1 = floatArr[i];
                    {
                        int j = 0;
                        for (double[] subArr2 : subArr1)
                        {
                            float[] floatSubArr2 = floatSubArr1[j];
                            {
                                // Example with 4 channels: floats [a, b, c, d] become doubles [d,
                                // a, b, c]; the loop fills indices 1..3 from 0..2, then index 0
                                // takes the last float.
                                for (int k2 = 0; k2 < subArr2.length - 1; k2++)
                                {
                                    subArr2[k2 + 1] = floatSubArr2[k2];
                                }
                                subArr2[0] = floatSubArr2[floatSubArr2.length - 1];
                            }
                            j++;
                        }
                    }
                    i++;
                }
            }
            returnValue = doubleArr;
        }

        return returnValue;
    }

    /**
     * Flattens images into a float buffer laid out as [batch][width][height] in row-major order,
     * padding with zeros past each image's width. An image whose height differs from imgH is
     * scaled to imgH rows, keeping its width unless it exceeds maxW.
     */
    private float[] imgProcess(List<HybridImage> inputList, int maxW)
    {

        // Same size rule as runNetworkTensorflow; here a mismatch throws instead of returning
        // null.
        if (inputList.size() != batchSize)
        {
            throw new RuntimeException("size of image list is " + inputList.size() + " but batch = " + batchSize + " required");
        }
        double[][][] pixelinObject = new double[batchSize][maxW][imgH];

        for (int idx = 0; idx < inputList.size(); idx++)
        {
            HybridImage img = inputList.get(idx);
            boolean rescale = false;
            if (img.getHeight() != imgH)
            {
                LOG.log(Logger2.WARN, "height of image index " + idx + " is " + img.getHeight() + " but " + imgH + " required => rescale image");
                rescale = true;
            }
            if (img.getWidth() > maxW)
            {
                LOG.log(Logger2.WARN, "width of image index " + idx + " is " + img.getWidth() + " but maximum is " + maxW + " => rescale image");
                rescale = true;
            }
            if (rescale)
            {
                // Scaling is done with the mask option of PreProcHelper and targets exactly imgH
                // rows, which the copy below relies on.
                img = PreProcHelper.scaleImageWithMask(img, Math.min(img.getWidth(), maxW), imgH, true);
            }
            double min = Double.MAX_VALUE;
            double max = Double.NEGATIVE_INFINITY;
            double[][] subPixelinObject;
            subPixelinObject = pixelinObject[0];
            // planes[0] is [row][column], so row i, column j goes to width j, height i; the
            // rescaled image has imgH rows of at most maxW values.
            double[][] pixelin = img.getTileData().planes[0];

            {
                int i = 0;
                for (double[] subArr1 : pixelin)
                {
                    {
                        int j = 0;
                        for (double subDoube : subArr1)
                        {
                            subPixelinObject[j][i] = subDoube;
                            j++;
                            min = Math.min(min, subDoube);
                            max = Math.max(max, subDoube);
                        }
                    }

                    i++;
                }

            }
        }
        // Index of width ww, height h is ww * imgH + h; for maxW = 3 and imgH = 2, column 1, row 0
        // lands at index 2.
        float[] out = new float[batchSize * maxW * imgH];
        int cnt = 0;
        {
            for (int ww = 0; ww < maxW; ww++)
            {
                for (int h = 0; h < imgH; h++)
                {
                    out[cnt] = (float) pixelinObject[0][ww][h];
                    cnt++;
                }
            }
        }

        return out;
    }

    /**
     * Returns the [channel][1][time] view from the last successful update(); null after an
     * update() without input.
     */
    @Override
    public double[][][] getOutput()
    {
        return imageArray;
    }

    @Override
    public double[][] getOutput2D()
    {
        return outputArray;
    }

    @Override
    public ConfMat getConfMat()
    {
        return confMat;
    }

    /**
     * Like the other training and copy methods below, this is not supported and always throws.
     */
    @Override
    public Pair<String, double[]> getBestPathProb()
    {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public void setError(double[][][] theError)
    {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public void backpropError(CountingBarrier errorWrittenBarrier)
    {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public void changeWeights(CountingBarrier weightsChangedBarrier)
    {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public String getName()
    {
        return netName;
    }

    @Override
    public SNetworkTFSpeech getCopyWRef()
    {
        throw new RuntimeException("not supported for this type");
    }

    @Override
    public CharMap<Integer> getCharMap()
    {
        return charMap;
    }

    /**
     * Does nothing; log messages passed here are dropped.
     */
    @Override
    public void writeLogger(Object logger, String logMsg)
    {
        //todo::write
    }

    public HybridImage getPreprocImg()
    {
        return pre_input;
    }

    public IImagePreProcess getPreproc()
    {
        return preproc;
    }

    /**
     * Swaps the two axes and adds a middle axis of size 1: in[i][j] goes to out[j][0][i]. A 2x3
     * input gives a 3x1x2 output; an empty input gives an empty array. Rows are assumed to have
     * the length of in[0].
     */
    public static double[][][] dim2toDim3(double[][] in)
    {
        double[][][] out;

        if (in.length == 0)
        {
            out = new double[0][][];
        }
        else
        {
            out = new double[in[0].length][1][in.length];

            for (int i = 0; i < in.length; i++)
            {
                for (int j = 0; j < in[0].length; j++)
                {
                    out[j][0][i] = in[i][j];
                }
            }
        }
        return out;
    }

    /**
     * Inverse of dim2toDim3: in[j][0][i] goes to out[i][j], so a 3x1x2 input gives a 2x3 output.
     * The input must be non-empty, and its second axis must have length 1, otherwise an exception
     * is thrown.
     */
    public static double[][] dim3toDim2(double[][][] in)
    {
        if (in[0].length != 1)
        {
            throw new RuntimeException("wrong size in y-dimension: " + in[0].length);
        }

        double[][] out = new double[in[0][0].length][in.length];

        for (int i = 0; i < out.length; i++)
        {
            for (int j = 0; j < out[0].length; j++)
            {
                out[i][j] = in[j][0][i];
            }
        }
        return out;
    }

    @Override
    public void setReadWindowCM(float start, float stop)
    {
        throw new RuntimeException("not supported so far");
    }

    /**
     * No modes exist: calling with no arguments is accepted, any given mode throws. The other mode
     * methods below follow the same rule, and deactivation is always a no-op.
     */
    @Override
    public void activateModes(Enum... modes)
    {
        if (modes.length > 0)
        {
            throw new RuntimeException("no modes supported but get " + Arrays.toString(modes) + ".");
        }
    }

    @Override
    public void deactivateModes(Enum... modes)
    {
        ;
    }

    @Override
    public void changeActiveModes(boolean activate, Enum... modes)
    {
        if (activate && modes.length > 0)
        {
            throw new RuntimeException("no modes supported but get " + Arrays.toString(modes) + ".");
        }
    }

    @Override
    public void setModes(Enum... modes)
    {

        if (modes.length > 0)
        {
            throw new RuntimeException("no modes supported but get " + Arrays.toString(modes) + ".");
        }
    }

    @Override
    public boolean isModeActive(Enum mode)
    {
        return false;
    }

    /**
     * Only fills the id when none is set, so ids given by setUniqueId() or restored by
     * deserialization are kept.
     */
    private void createUniqueID()
    {
        if (uniqueID == null)
        {
            uniqueID = getName() + "_" + Arrays.hashCode(graphDef);
        }
    }

    @Override
    public String getUniqueId()
    {
        createUniqueID();
        return uniqueID;
    }

    @Override
    public void setUniqueId(String uid)
    {
        this.uniqueID = uid;
    }

    /**
     * The cache is transient and is null after deserialization, so a transient cache is put in;
     * session and graph are null as well, so init() is needed before update().
     */
    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException
    {
        ois.defaultReadObject();
        if (cache == null)
        {
            cache = new ConfMatCacheTransient();
        }
    }

    /**
     * Unless keepUniqueID is set, both this instance and the written copy get a new id from
     * System.nanoTime(), so ConfMats cached under the old id no longer match. keepUniqueID is
     * transient, so it is false again in the read copy.
     */
    private void writeObject(ObjectOutputStream oos)
            throws IOException
    {
        if (!keepUniqueID)
        {
            uniqueID = String.valueOf(System.nanoTime());
        }
        oos.defaultWriteObject();
    }

    /**
     * Parses lines of the form "<char>=<channel>" into a map with NaC at key 0 and one string per
     * channel. If a line fails that format with an OtherFormatException, the file is read again as
     * one channel per line. Other format errors and read failures end in a RuntimeException.
     */
    public static CharMap<Integer> loadCharMap(File charmapFile)
    {
        List<String> lines;
        List<Pair<Integer, Character>> tmp;
        CharMap<Integer> charmap;
        try
        {

            if (charmapFile == null)
            {
                throw new NullPointerException("input file is not set");
            }

            lines = new ArrayList<>();

            try (BufferedReader br = new BufferedReader(new FileReader(charmapFile)))
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    lines.add(line);
                }
            }

            tmp = new ArrayList<>();
            for (int i = 0; i < lines.size(); i++)
            {
                String line = lines.get(i);
                // lastIndexOf lets the character itself be '=', so a line "==3" maps '=' to
                // channel 3.
                int idx = line.lastIndexOf("=");
                if (idx < 0)
                {
                    throw new OtherFormatException("no '=' found in line " + (i + 1) + ": " + line);
                }
                int id;
                try
                {
                    id = Integer.parseInt(line.substring(idx + 1));
                }
                catch (Throwable ex)
                {
                    throw new OtherFormatException("cannot parse part behind '=' of line '" + line + "' to an integer", ex);
                }
                if (id < 0)
                {
                    throw new OtherFormatException("channel number of line '" + line + "' must not be negativ");
                }
                String c = line.substring(0, idx);
                if (c.isEmpty())
                {
                    throw new OtherFormatException("cannot interprete line '" + line + "': begins with an '='");
                }
                else if (c.charAt(0) == '\\' && c.length() > 1)
                {
                    if (c.charAt(1) == 'u')
                    {
                        int charValue = Integer.parseInt(c.substring(2), 16);
                        c = "" + (char) charValue;
                    }
                    else if (c.length() == 2)
                    {
                        c = c.substring(1);
                    }
                    else
                    {
                        throw new RuntimeException("cannot interprete line '" + line + "': begins with '\\' and " + c.length() + " sign(s) until '='.");
                    }
                }
                if (c.length() > 1)
                {
                    throw new RuntimeException("cannot interprete line '" + line + "': More than one character in front of '='");
                }

                tmp.add(new Pair<Integer, Character>(id, c.charAt(0)));
            }

            // Sorting by channel number lets the loop below merge characters that share a channel
            // and spot gaps in the numbering.
            Collections.sort(tmp, new Comparator<Pair<Integer, Character>>()
            {
                @Override
                public final int compare(Pair<Integer, Character> a, Pair<Integer, Character> b)
                {
                    return Integer.compare(a.first, b.first);
                }
            }
            );

            charmap = new CharMap<>();

            charmap.put(0, ConfMat.NaC);

            String s = "";
            int i = 0;
            for (int j = 0; j < tmp.size(); j++)
            {
                Pair<Integer, Character> pair = tmp.get(j);
                int index = pair.first;
                // The numbers must rise by at most one from entry to entry, starting at 0 or 1,
                // and characters with the same number are joined into one string. If the first
                // number is 2, this throws "no characters found for channel number 1".
                if (index == i + 1)
                {
                    charmap.put(charmap.keySet().size(), s);
                    i++;
                    s = "" + pair.second;
                }
                else if (index == i)
                {
                    s += pair.second;
                }
                else
                {
                    throw new RuntimeException("no characters found for channel number " + (++i) + '.');
                }
            }
            // The string of the last channel is only written here, after the loop.
            if (!s.isEmpty())
            {
                charmap.put(charmap.keySet().size(), s);
            }
        }
        catch (OtherFormatException ex)
        {
            // fallback: one channel per line, without '=' and channel numbers
            lines = new ArrayList<>();
            try (BufferedReader br = new BufferedReader(new FileReader(charmapFile)))
            {
                String line;
                while ((line = br.readLine()) != null)
                {
                    lines.add(line);
                }
            }
            catch (IOException ex2)
            {
                LOG.logThrowable(Logger2.WARN, "fallback without '=' and numbers does not work", ex2);
                throw ex.getException();
            }
            List<String> entries = new ArrayList<>();

            Set<Character> charSet = new HashSet<>();

            // Each non-empty line becomes one channel, numbered from 1 in file order, and no
            // character may appear in two places across all lines. An empty line is skipped, with
            // a warning unless it is the last one.
            for (int i = 0; i < lines.size(); i++)
            {
                String line = lines.get(i);
                if (line.isEmpty())
                {
                    if (i < lines.size() - 1)
                    {
                        LOG.log(Logger2.WARN, "empty line in Charmap - ignore empty line");
                    }
                    continue;
                }
                for (char c : line.toCharArray())
                {
                    if (charSet.contains(c))
                    {
                        RuntimeException ex2 = new RuntimeException("character '" + c + "' is twice in CharMap");
                        LOG.logThrowable(Logger2.WARN, "fallback without '=' and numbers does not work", ex2);
                        throw ex.getException();
                    }
                    charSet.add(c);
                }

                entries.add(line);
            }

            charmap = new CharMap<>();

            charmap.put(0, ConfMat.NaC);
            for (int j = 0, i = 1; j < entries.size(); j++, i++)
            {
                String s = entries.get(j);
                charmap.put(i, s);
            }

        }
        catch (IOException ex)
        {
            throw new RuntimeException("cannot load file " + charmapFile + ".", ex);
        }

        return charmap;
    }

    /**
     * Marks the format errors that allow the fallback. wrapped keeps a plain RuntimeException with
     * the same message and cause, which is thrown when the fallback fails too.
     */
    private static class OtherFormatException extends RuntimeException
    {
        final RuntimeException wrapped;

        public OtherFormatException(String message)
        {
            super(message);
            wrapped = new RuntimeException(message);
        }

        public OtherFormatException(String message, Throwable cause)
        {
            super(message, cause);
            wrapped = new RuntimeException(message, cause);
        }

        public RuntimeException getException()
        {
            return wrapped;
        }
    }

    /**
     * Parses the old file with loadCharMap, in either format, registers the result with
     * CharMapStore, and saves it to the new path.
     */
    public static void convertCharmap(String charmapOld, String charmapNew)
            throws IOException
    {
        CharMapStore.register(loadCharMap(new File(charmapOld)));
        CharMapStore.saveToFile(charmapNew);
    }

    /**
     * The indexed and list-based accessors below belong to a batched interface and are not
     * supported here; each throws UnsupportedOperationException.
     */
    @Override
    public ConfMat getConfMat(int i)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<ConfMat> getConfMats()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double[][] getOutput2D(int i)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<double[][]> getOutputs2D()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Pair<String, double[]> getBestPathProb(int i)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Pair<String, double[]>> getBestPathProbs()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double[][][] getOutput(int i)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<double[][][]> getOutputs()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean setInputs(List<ImageSource> sources)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
