/*
 * Turns a line image into a character confidence matrix by running it through an optional
 * preprocessor and filter and then either the wrapped recurrent net, a crx pipeline, or a crxAI
 * wrapper built from that pipeline. init must run first: it settles the crx pipeline, derives the
 * preprocessor and filter from the net's parameters, and sets up the char map, score calculator,
 * timers and cache. A caller then calls setInput, which may be answered from the cache, then
 * update, which fills output2D or imageArray, and then reads the result through getConfMat,
 * getOutput2D or getBestPathProb, with an optional read window trimming columns. Training passes
 * gradients through setError, backpropError and changeWeights, and custom serialization stores a
 * crx pipeline as string lines that init parses back.
 */
package de.seltarel.reco.types;

import com.belmezo.misc.concurrent.CountingBarrier;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.param.ParamAccessAdapter;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.util.Babbler;
import com.belmezo.misc.util.StopWatch;
import com.belmezo.misc.util.Timings;

import de.seltarel.binding.NativeBridge;
import de.seltarel.binding.Config2;
import de.seltarel.binding.Extent;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.itrtech.recognition.Recognizer;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.planet_ai.network.CRXGlobals;
import de.seltarel.planet_ai.network.CrxPipeline;
import de.seltarel.planet_ai.network.TensorAllocator;
import de.seltarel.planet_ai.crx5.geom.Mappable;
import de.seltarel.reco.MinimumPrecisionSettable;
import de.seltarel.reco.ProbabilityPathConverter;
import de.seltarel.reco.RecoGlobals;
import de.seltarel.reco.cache.ConfMatCachePersistent;
import de.seltarel.reco.cache.ConfMatCacheTransient;
import de.seltarel.reco.convert.recurrent.SNetConverter;
import de.seltarel.reco.convert.network.NetworkBuilder;
import de.seltarel.reco.convert.network.NetworkWrapper;
import de.nortetro.sprnn.SNet;
import de.nortetro.sprnn.SNetAbstract;
import de.nortetro.sprnn.TrainMode;
import de.nortetro.sprnn.util.CharMapUtils;
import de.nortetro.sprnn.util.SNetUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Wrapper for a sprnn net with optional preprocessing and filtering.
 */
public class SNetwork implements ISNetwork, Serializable
{

    private static final long serialVersionUID = 1L;
    /**
     * Enables the conversion of a sprnn net to a crx5 pipeline during init.
     */
    public static boolean CRXCONVERSION = false;
    /**
     * Enables the creation of the crxAI wrapper from the crx pipeline during init.
     */
    public static boolean CRXAICONVERSION = false;
    // serialization includes the crx data model
    private transient String cacheKey;
    /**
     * Holds finished ConfMats under cacheKey; init always replaces it, and readObject recreates a
     * transient one because the field is not serialized.
     */
    private transient ConfMatCache cache;
    /**
     * Fraction of the output columns where reading starts; setInput resets it to -1, and any
     * negative value switches the read window off in runPostProcess and getBestPathProb.
     */
    private transient float readWindowStart;
    /**
     * Fraction of the output columns where reading ends; a negative value means reading runs to
     * the last column.
     */
    private transient float readWindowEnd;
    /**
     * Rebuilt from the net's char map on every init and attached to each ConfMat this object
     * creates.
     */
    private transient CharMap<Integer> charMap;
    /**
     * Net output with one row per horizontal position and one score per channel; the crx paths
     * fill it directly, the sprnn path derives it from imageArray, and after a cache hit it is
     * derived from the ConfMat.
     */
    private transient double[][] output2D;
    /**
     * Either the matrix taken from the cache in setInput or the one getConfMat builds from
     * output2D.
     */
    private transient ConfMat confMat;
    /**
     * True while confMat matches the current output; update and runPostProcess clear it, while
     * getConfMat and a cache hit set it.
     */
    private transient boolean confMatCached;
    /**
     * The net output
     */
    protected transient double[][][] imageArray;
    /**
     * The net input
     */
    protected transient HybridImage input;
    /**
     * Char map as a char array, passed to scoreCalculation together with output2D in
     * getBestPathProb.
     */
    private transient char[] charTable;
    /**
     * Tagged with the net's name; when trace logging is on, update logs the input and the
     * preprocessor's debug images.
     */
    private transient Logger2 logger;
    /**
     * Image that was actually fed to the net in the last update; it is the raw input when
     * preprocessing was skipped.
     */
    protected transient HybridImage pre_input;
    /**
     * Shows if the backpropError method should run
     */
    protected transient boolean trainflag;
    /**
     * A String to uniquely identify this object
     */
    private String uniqueID;
    /**
     * When set, update runs this pipeline instead of the net; writeObject never writes it
     * non-null, because it either flattens it into crxCfg or refuses to serialize.
     */
    private CrxPipeline crx = null;
    
    /**
     * Takes precedence over crx in update; init rebuilds it from crx when CRXAICONVERSION is on.
     */
    private NetworkWrapper crxAI = null;
    /**
     * Text lines describing a crx pipeline; writeObject fills it, and init parses it once into crx
     * and then clears it.
     */
    private List<String> crxCfg = null;
    // preprocessor min precision
    public static final String PREPROC_MINIMUM_PRECISION_KEY = "preproc_minimum_precision";
    /**
     * Defaults to DOUBLE; init overrides it from the net's parameter under
     * PREPROC_MINIMUM_PRECISION_KEY and passes it to preprocessors that accept a minimum
     * precision.
     */
    private RecoGlobals.Precision preprocMinimumPrecision = RecoGlobals.Precision.DOUBLE;
    /**
     * Becomes true only through setUniqueId; while false, writeObject assigns a fresh time-based
     * id, and since the field is transient it is false again after deserialization.
     */
    private transient boolean uniqueIdSet = false;

    public SNetAbstract getNet()
    {
        return net;
    }

    /**
     * Only swaps the reference; charMap, preproc, crx and the cache keep reflecting the previous
     * net until init runs again.
     */
    public void setNet(SNetAbstract net)
    {
        this.net = net;
    }

    public List<String> getCrxCfg()
    {
        return crxCfg;
    }

    /**
     * init reads this only while crx is null, and drops it after a single attempt whether parsing
     * succeeds or fails.
     */
    public void setCrxCfg(List<String> cfg)
    {
        crxCfg = cfg;
    }

    public CrxPipeline getCrx()
    {
        return crx;
    }

    /**
     * A pipeline set here makes init skip both loading crxCfg and conversion, and makes update
     * bypass the net.
     */
    public void setCrx(CrxPipeline crx)
    {
        this.crx = crx;
    }

    /**
     * update uses a wrapper set here ahead of crx; init replaces it whenever CRXAICONVERSION is on
     * and crx is non-null.
     */
    public void setCrxAI(final NetworkWrapper wrapper)
    {
        this.crxAI = wrapper;
    }

    public NetworkWrapper getCrxAI()
    {
        return this.crxAI;
    }
    /**
     * The sprnn net
     */
    protected SNetAbstract net;
    /**
     * A name for the snetwork
     */
    protected String name;
    /**
     * A preproc
     */
    protected IImagePreProcess preproc;
    /**
     * The filter used
     */
    private ImageFilter filter;
    
    /**
     * Constructor.
     *
     * @param net A sprnn net
     */
    public SNetwork(final SNetAbstract net)
    {
        // The name is taken from the net; preproc and filter stay null, so init may create them
        // from the net's parameters.
        this.net = net;
        this.name = net.getName();
    }

    /**
     * Constructor.
     *
     * @param net A sprnn net
     * @param pre A preproc
     * @param filter A filter
     */
    public SNetwork(final SNetAbstract net, final IImagePreProcess pre, final ImageFilter filter)
    {
        // The given preprocessor and filter are not initialised here; init does that.
        this.net = net;
        this.name = net.getName();
        this.preproc = pre;
        this.filter = filter;
    }

    /**
     * Constructor.
     *
     * @param net A sprnn net
     * @param name A name for the snetwork
     */
    public SNetwork(final SNetAbstract net, final String name)
    {
        this.net = net;
        this.name = name;
    }

    /**
     * Constructor.
     *
     * @param net A sprnn net
     * @param name The name of the snetwork
     * @param pre A preproc
     * @param filter A filter
     */
    public SNetwork(final SNetAbstract net, final String name, final IImagePreProcess pre, final ImageFilter filter)
    {
        this.net = net;
        this.name = name;
        this.preproc = pre;
        this.filter = filter;
    }

    @Override
    public void init()
    {
        // The steps below run in a fixed order: crx is settled first, then crxAI from it, then the
        // preprocessor, precision, filter, char map, score calculator, timers, logger and cache.
        net.init();
        // A parse failure leaves crx null, so the net or the conversion below is used instead;
        // crxCfg is cleared in both outcomes so that a later init does not retry it.
        if (this.crx == null && this.crxCfg != null)
        {
            try
            {
                Babbler.babble("crx cfg found in: " + this.getName());
                crx = new CrxPipeline();
                long tstart = System.nanoTime();
                crx.load(crxCfg);
                Babbler.babble("crx cfg successfully read from SPRNN in " + (System.nanoTime() - tstart) * 1e-9 + " sec");
                // Smoothing is switched off for a loaded pipeline, and the converted pipeline
                // below gets the same setting.
                crx.useSmoothing = false;
                Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "crx version found in net - using this instead of original SPRNN");
            } catch (Exception ex)
            {
                Babbler.babble("invalid crx cfg");
                crx = null;
                Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "invalid crx version found in net - using original SPRNN");
            }
            crxCfg = null;
        } else
        {
            Babbler.babble("no crx cfg found in: " + this.getName());
        }
        // Conversion applies only to SNet instances, and the layers are pruned and the net
        // re-initialised before converting, so the net stays pruned even when conversion then
        // fails and only logs.
        if (CRXCONVERSION && crx == null && net instanceof SNet)
        {
            try
            {
                SNetUtils.pruneLayers((SNet) net);
                net.init();
                crx = SNetConverter.convert((SNet) net);
                crx.useSmoothing = false;
                Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "sprnn -> crx5 conversion succeeded");
            } catch (Exception e)
            {
                Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "sprnn -> crx5 conversion failed: " + e);
            }
        }
        if (CRXAICONVERSION && crx != null)
        {
            crxAI = new NetworkWrapper();
            crxAI.rebuild(crx);
        }
        // Without an explicit preprocessor, one is created by reflection from the preclass
        // parameter, and only when both preclass and preheight exist; an unknown class or a failed
        // instantiation aborts init with a RuntimeException.
        if (preproc == null)
        {
            if (net.getPAA().hasParam("preclass") && net.getPAA().hasParam("preheight"))
            {
                String preclass = net.getPAA().getParam("preclass").getString();
                int preheight = net.getPAA().getParam("preheight").getInt();

                // preheight might be overwritten by preproc settings
                if (net.getPAA().hasParam("preproc/image_norm/targetHeight"))
                {
                    preheight = net.getPAA().getParam("preproc/image_norm/targetHeight").getInt();
                }

                if (preclass != null && !preclass.equals(""))
                {
                    Class preprocclass;
                    try
                    {
                        preprocclass = Class.forName(preclass);
                    } catch (ClassNotFoundException ex)
                    {
                        throw new RuntimeException(ex);
                    }
                    if (preprocclass != null)
                    {
                        try
                        {
                            preproc = (IImagePreProcess) preprocclass.newInstance();
                        } catch (Exception ex)
                        {
                            throw new RuntimeException(ex);
                        }
                        // Defaults are first seeded under the bare preproc/ prefix; the block
                        // below then rebases the prefix onto this network's own prefix.
                        preproc.setParamPrefix("preproc/");
                        preproc.getDefaultParamSet(null).setParam("preproc/image_norm/targetHeight", preheight);
                    }
                }
                if (preproc != null)
                {
                    // After rebasing, a positive preheight is written into the derived parameter
                    // set before the preprocessor's init; with preheight 0 the preprocessor keeps
                    // its own default height.
                    preproc.setParamPrefix(this.getParamPrefix() + "preproc/");
                    ParamSet ps = preproc.getDefaultParamSet(this.getParamSet());
                    if (preheight > 0)
                    {
                        ps.setParam(this.getParamPrefix() + "preproc/image_norm/targetHeight", preheight);
                        preproc.setParamSet(ps);
                    }
                    preproc.init();
                }
            }
        } else
        {
            // An explicitly supplied preprocessor is only initialised; its parameters are not
            // touched here.
            preproc.init();
        }
        //overwrite preproc precision settings
        if (this.net.getPAA().hasParam(PREPROC_MINIMUM_PRECISION_KEY))
        {
            // Enum valueOf throws IllegalArgumentException when the stored string names no
            // Precision constant; without the key the value is reset to DOUBLE, so a previous
            // setting does not survive a re-init.
            preprocMinimumPrecision = RecoGlobals.Precision.valueOf(this.net.getPAA().getParam(PREPROC_MINIMUM_PRECISION_KEY).getString());
        } else
        {
            preprocMinimumPrecision = RecoGlobals.Precision.DOUBLE;
        }
        if (preproc instanceof MinimumPrecisionSettable)
        {
            ((MinimumPrecisionSettable) preproc).setMinimumPrecision(preprocMinimumPrecision);
        }
        // A Gabor filter is created only when the net's gaborfeatures flag is true; otherwise
        // filter stays null and runFilter wraps the image as a single channel.
        if (filter == null)
        {
            if (net.getPAA().getBoolean("gaborfeatures", false))
            {
                filter = new FilterGabor();
                filter.setParamPrefix(this.getParamPrefix() + "filter/");
                filter.setParamSet(filter.getDefaultParamSet(this.getParamSet()));
                filter.init();
            }
        } else
        {
            filter.init();
        }
        Logger2.forTag(SNetwork.class.getName()).log(Logger2.TRACE, "init SNetwork : " + this.getName() + " with preproc: " + ((preproc != null) ? preproc.getClass().getName() : "none") + " and filter: " + ((filter != null) ? filter.getClass().getName() : "none"));
        // charMap, charTable and an empty confMat are rebuilt on every init, so all three follow
        // the current net.
        charMap = new CharMap<>(net.getCharmap());
        charTable = CharMapUtils.toCharArray(charMap);
        confMat = new ConfMat();
        confMat.setCharMap(charMap);
        trainflag = false;


        //scoreCalculation: activate statTransform if a transformer is defined in paa
        ParamAccessAdapter paa = net.getPAA();
        // A configured transformer forces the statTransform class name, and any non-empty class
        // name is instantiated by reflection as the Recognizer. Load errors are only logged, and
        // the finally block falls back to ProbabilityPathConverter, so whenever the PAA exists
        // scoreCalculation is non-null after init.
        if (paa != null)
        {
            try
            {
                if (paa.hasParam("transformer") && paa.getObject("transformer") != null)
                {
                    paa.setString("probabilityCalculationClassname", "de.seltarel.statTransform.CalculateProbabilities", true);
                }
                if (paa.hasParam("probabilityCalculationClassname"))
                {
                    String scoreCalculationClass = paa.getString("probabilityCalculationClassname");
                    if (scoreCalculationClass == null || scoreCalculationClass.equals(""))
                    {
                    } else
                    {
                        Class clazz = Class.forName(scoreCalculationClass);
                        if (clazz != null)
                        {
                            scoreCalculation = (Recognizer) clazz.newInstance();
                        }
                    }
                }
            } catch (Exception ex)
            {
                Logger2.forTag(SNetwork.class.getName()).logThrowable(Logger2.ERROR, "error while loading scorecalculation class for SNetwork [" + name + "]; reason: " + ex.getMessage(), ex);
            } finally
            {
                if (scoreCalculation == null)
                {
                    Logger2.forTag(SNetwork.class.getName()).log(Logger2.DEBUG, "no scorecalculation class set for SNetwork [" + name + "] (netscoring or StatTransformer), so default (LLH) used");
                    scoreCalculation = new ProbabilityPathConverter();
                }
            }
        }
        // Timers are created once per instance; the flag is transient, so they are created again
        // after deserialization.
        if (!initialized)
        {
            preprocTimer = new StopWatch();
            netTimer = new StopWatch();
            postprocTimer = new StopWatch();
            Timings.addListener(new Timings.TimingListener()
            {
            });
            initialized = true;
        }
        logger = Logger2.forTag(this.getClass().getName() + "." + this.net.getName());
        // necessary for debug images
        if (logger.isTraceEnabled() && preproc != null)
        {
            // The preprocessor collects debug images only with this flag, and update reads them
            // only when trace logging is on.
            preproc.setDebugFlag(true);
        }
        // Create cache
        if (System.getProperty("cache") != null)
        {
            // Setting the system property cache to any value selects a persistent cache; otherwise
            // a transient one is created. Either way, a cache given earlier through setCache is
            // replaced.
            cache = new ConfMatCachePersistent();
            Logger2.forTag(this.getClass().getName()).log(Logger2.WARN,
                    "ConfMats are cached in directory cache/");
        } else
        {
            cache = new ConfMatCacheTransient();
        }
    }
    /**
     * Timers for the preprocessing, net and post-processing phases of update; they stay null until
     * the first init.
     */
    private transient StopWatch preprocTimer = null;
    private transient StopWatch netTimer = null;
    private transient StopWatch postprocTimer = null;
    private transient boolean initialized = false;

    /**
     * Sets a custom confmat cache
     *
     * @param cache The cache
     */
    @Override
    public void setCache(final ConfMatCache cache)
    {
        // Has to be called after init, because init always replaces the cache.
        this.cache = cache;
    }

    @Override
    public boolean setInput(final ImageSource is)
    {
        boolean ok = true;
        // The key joins the image id and this network's id, so image img7 with network id net3
        // gives img7_net3; changeWeights assigns a new id, so matrices cached for the old weights
        // are no longer found.
        cacheKey = is.getUniqueId() + "_" + getUniqueId();
        // Check cache
        if (cache != null && cache.containsKey(cacheKey))
        {
            Logger2.forTag(this.getClass().getName()).log(Logger2.TRACE, "use cached confmat for uniqueID " + cacheKey);
            // No input image - wrong image type
            confMat = cache.get(cacheKey);
            confMatCached = true;
            if (confMat.getCharMap() == null)
            {
                confMat.setCharMap(getCharMap());
            }
            input = null;
        } else
        {
            input = is.getImage();
        }
        // Every new input clears the read window, so setReadWindowCM has to be called after
        // setInput.
        readWindowStart = -1f;
        readWindowEnd = 0f;
        if (input == null)
        {
            ok = false;
        }

        return ok;
    }

    /**
     * Sets the name of the snetwork.
     *
     * @param name The name
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * Sets a pre processor.
     *
     * @param pre The pre processor
     */
    public void setPreProc(final IImagePreProcess pre)
    {
        // The new preprocessor is not initialised here; init or the caller has to do that before
        // update.
        this.preproc = pre;
        this.writeLogger(this, "change preproc to " + ((pre != null) ? pre.getClass().getName() : "null"));
    }

    /**
     * Sets a filter.
     *
     * @param filter The filter
     */
    public void setFilter(final ImageFilter filter)
    {
        this.filter = filter;
        this.writeLogger(this, "change filter to " + ((filter != null) ? filter.getClass().getName() : "null"));
    }

    /**
     * @return The registered pre processor, may be null
     */
    public IImagePreProcess getPreProc()
    {
        return preproc;
    }

    /**
     * @return The registered filter, may be null
     */
    public ImageFilter getFilter()
    {
        return filter;
    }

    /**
     * Executes PreProcessing on the input image.
     *
     * @param input The HybridImage to preprocess
     * @return The result image
     */
    protected HybridImage runPreProc(final HybridImage input)
    {
        // The preprocessor may return null, and update treats a null result as failure.
        if (preproc != null)
        {
            return preproc.preProcess(input);
        } else
        {
            return input;
        }
    }

    /**
     * Applies the filter to an input matrix.
     *
     * @param mat The input matrix
     * @return The result matrix
     */
    protected double[][][] runFilter(final double[][] mat)
    {
        // Without a filter the matrix becomes a one-channel cube, so a 40x300 matrix yields an
        // array of shape 1x40x300.
        if (filter != null)
        {
            return filter.filter(mat);
        } else
        {
            return new double[][][]
                    {
                        mat
                    };
        }
    }

    /**
     * Executes the update method on the snet.
     *
     * @param input The input cube to process
     * @return The generated output cube
     */
    protected double[][][] runSNetAbstract(final double[][][] input)
    {
        // Returns null when termination is requested before or after the net update; the output
        // cube is read only when both checks pass.
        double[][][] output = null;
        net.setInput(input);
        if (!isTerminated())
        {
            net.update();
            if (!isTerminated())
            {
                output = net.getOutput3D();
            }
        }
        return output;
    }

    /**
     * Executes the output normalization.
     *
     * @param input The nets last output
     * @return A normalized output matrix
     */
    protected double[][] runOutputNormalization(final double[][] input)
    {
        // Each row becomes log(sum exp) minus each entry, that is, negative log-softmax costs. For
        // a row [0, ln 3] the sum is 1 + 3 = 4 and log 4 ≈ 1.386, giving [1.386, 0.288], the costs
        // of probabilities 0.25 and 0.75.
        double[][] output = new double[input.length][];
        double sum = 0;
        for (int i = 0; i < output.length; i++)
        {
            sum = 0;
            for (int k = 0; k < input[i].length; k++)
            {
                sum += Math.exp(input[i][k]);
            }
            sum = Math.log(sum);
            double[] position = input[i];
            double[] solution = new double[position.length];
            for (int j = 0; j < solution.length; j++)
            {
                solution[j] = sum - position[j];
            }
            output[i] = solution;
        }
        return output;
    }

    protected void runPostProcess()
    {
        // Only the sprnn path calls this; it flattens imageArray into rows per position and, when
        // a read window is active, keeps only the columns inside it.
        output2D = dim3toDim2(imageArray);
        if (readWindowStart >= 0)
        {
            int w = output2D.length;
            // Needs at least one column. For w = 100, start 0.2 and end 0.5, startx is 20 and endx
            // is 50 - 20 = 30, so columns 20 to 49 are kept; with a negative end, 80 columns
            // remain.
            int p = output2D[0].length;
            int startx = Math.round(readWindowStart * w);
            int endx = (readWindowEnd < 0 ? w : Math.round(w * readWindowEnd)) - startx;
            double[][] out2 = new double[endx][p];
            for (int i = 0; i < out2.length; i++)
            {
                System.arraycopy(output2D[startx + i], 0, out2[i], 0, p);
            }
            // imageArray is rebuilt from the cropped matrix so that getOutput and getOutput2D
            // describe the same columns.
            imageArray = dim2toDim3(out2);
            output2D = out2;
        }
        // Cleared so that getConfMat rebuilds the matrix from the new output instead of reusing
        // the old one.
        confMatCached = false;
    }

    @Override
    public boolean update()
    {
        return update(true);
    }

    /**
     * With runPreproc false, input is fed on as if it were already preprocessed. Returns false
     * when there is no input, which includes a cache hit, when preprocessing yields null, or at
     * any termination check.
     */
    public boolean update(boolean runPreproc)
    {
        boolean ok = true;
        double[][] imgd = null;
        double[][][] imgd_proc = null;
        float[][] imgf_f = null;
        if (input != null)
        {
            if (runPreproc)
            {
                Timings.startTiming(preprocTimer);
                pre_input = runPreProc(input);
                if (logger.isTraceEnabled())
                {
                    logger.log(Logger2.TRACE, AppenderFactory.createAppender(input, "input image reco module"));
                    if (preproc != null)
                    {
                        for (HybridImage hi : preproc.getDebugImages())
                        {
                            logger.log(Logger2.TRACE, AppenderFactory.createAppender(hi, (String) hi.getProperty("debug_descr")));
                        }
                    }
                }
                if (pre_input == null)
                {
                    return false;
                }
                if (isTerminated())
                {
                    return false;
                }
                if (Timings.isEnabled())
                {
                    ImageUtils.doNothing();
                }
                Timings.stopTiming(preprocTimer);
            } else
            {
                pre_input = input;
            }
            // Float data is used only for a plain crx pipeline with neither filter nor crxAI and a
            // non-double global precision; every other path reads doubles, and the filter runs
            // only on the sprnn path.
            if ((filter == null && crxAI == null) && crx != null && CRXGlobals.precision != CRXGlobals.Precision.DOUBLE)
            {
                imgf_f = pre_input.getFloatData();
            } else
            {
                imgd = pre_input.getDoubleData();
                if (crxAI == null && crx == null)
                {
                    imgd_proc = runFilter(imgd);
                }
            }
            if (isTerminated())
            {
                return false;
            } else
            {
                Timings.startTiming(netTimer);
                // The crxAI path shapes every buffer for the current image size before each run,
                // so images of different sizes can pass through the same wrapper.
                if (this.crxAI != null)
                {
                    // crxAI wrapper
                    if (RecoGlobals.debugMode)
                    {
                        Babbler.babble("executing crxai");
                    }
                    NetworkWrapper wrapper = crxAI;
                    // Converts the double image row by row to floats, because the native buffers
                    // hold floats.
                    float[][] imgf_ai = new float[imgd.length][];
                    for (int i = 0; i < imgd.length; i++)
                    {
                        double[] row = imgd[i];
                        float[] row_f = new float[row.length];
                        imgf_ai[i] = row_f;
                        for (int j = 0; j < row_f.length; j++)
                        {
                            row_f[j] = (float) row[j];
                        }
                    }
                    int height = imgf_ai.length;
                    int width = imgf_ai[0].length;
                    NetworkBuilder network = wrapper.builder;
                    List<int[]> layerGroups = network.indexLists;
                    List<Mappable> mappings = network.transforms;
                    ArrayList<Config2> tensors = network.buffers;
                    int[] depths = network.sizes;
                    int layerCount = layerGroups.size();
                    int[] widths = new int[layerCount];
                    int[] heights = new int[layerCount];
                    widths[0] = width;
                    heights[0] = height;
                    // propagate the input size through all layers
                    for (Mappable mapping : mappings)
                    {
                        mapping.apply(widths, heights);
                    }
                    // Each layer group lists buffer indices; every buffer in group i gets layer
                    // i's width and height, its own depth and a new float array of that volume, so
                    // 300x48 with depth 8 gives 115200 floats.
                    for (int i = 0; i < layerCount; i++)
                    {
                        for (int index : layerGroups.get(i))
                        {
                            Config2 tensor = tensors.get(index);
                            tensor.setExtent(network.track(new Extent(widths[i], heights[i], depths[index])));
                            tensor.setUserData(new float[heights[i] * widths[i] * depths[index]]);
                        }
                    }
                    // Buffer 0 is the input; its user data becomes wrapper.values, sized from the
                    // native extent volume, and the image rows are copied into it below.
                    Config2 inputTensor = tensors.get(0);
                    inputTensor.setName("INPUT");
                    inputTensor.setUserData(wrapper.values = new float[NativeBridge.getVolume(inputTensor.getExtent().handle)]);
                    // The builder's output index selects the buffer whose native data is bound to
                    // outputHolder, so the run writes its result into outputHolder.value.
                    wrapper.buffer = tensors.get(network.outputIndex);
                    wrapper.buffer.setName("OUTPUT");
                    Config2 outputTensor = wrapper.buffer;
                    Config2.Holder outputData = wrapper.outputHolder = new Config2.Holder(new float[NativeBridge.getVolume(outputTensor.getExtent().handle)]);
                    NativeBridge.setData(outputTensor.handle, outputData);
                    // The stride is shape0 times shape2 of the input extent, so shape0 300 and
                    // shape2 1 give 300 floats per row.
                    int rowStride = NativeBridge.getShape0(tensors.get(0).getExtent().handle) * NativeBridge.getShape2(tensors.get(0).getExtent().handle);
                    // Rows are written at rowStride spacing, which can exceed width. The gap stays
                    // zero because the input buffer is newly allocated above on every call.
                    for (int i = 0; i < height; i++)
                    {
                        System.arraycopy(imgf_ai[i], 0, wrapper.values, i * rowStride, width);
                    }
                    // Runs the builder's main sequence over the bound buffers; the output buffer
                    // holds the result afterwards.
                    NativeBridge.fireAll(network.mainSequence.handle);
                    Extent outputShape = outputTensor.getExtent();
                    // The output has to be a single row along shape1; any other height throws
                    // IllegalArgumentException.
                    if (NativeBridge.getShape1(outputShape.handle) != 1)
                    {
                        throw new IllegalArgumentException("expected ny == 1, got " + NativeBridge.getShape1(outputShape.handle));
                    }
                    // The output values are stored position-major, so value k belongs to position
                    // k / depth and channel k % depth.
                    int depth = NativeBridge.getShape2(outputShape.handle);
                    int length = NativeBridge.getShape0(outputShape.handle);
                    float[] outputValues = (float[]) wrapper.outputHolder.value;
                    float[][] result;
                    // copy the output buffer, transposed if requested
                    if (wrapper.useSmoothing)
                    {
                        // With useSmoothing the result is channel-major [depth][length]; otherwise
                        // it is position-major [length][depth], the row-per-position layout that
                        // output2D has on the other paths.
                        result = new float[depth][length];
                        int k = 0;
                        for (int x = 0; x < length; x++)
                        {
                            for (int c = 0; c < depth; c++)
                            {
                                result[c][x] = outputValues[k];
                                k++;
                            }
                        }
                    } else
                    {
                        result = new float[length][depth];
                        for (int x = 0; x < length; x++)
                        {
                            System.arraycopy(outputValues, x * depth, result[x], 0, depth);
                        }
                    }
                    output2D = MatrixUtil.toDoubles(result);
                    // imageArray is cleared so that getOutput rebuilds it lazily from the ConfMat.
                    imageArray = null;
                    confMatCached = false;
                } else if (crx != null)
                {
                    // crx case
                    if (imgd != null)
                    {
                        if (RecoGlobals.debugMode)
                        {
                            Babbler.babble("executing crx(double)");
                        }
                        // Uses the double matrix whenever it was fetched; imgf_f is set only in
                        // the float-precision case chosen above.
                        output2D = crx.processDoubles(imgd);
                    } else if (imgf_f != null)
                    {
                        if (RecoGlobals.debugMode)
                        {
                            Babbler.babble("executing crx(float)");
                        }
                        // The float result is converted to doubles so that output2D has the same
                        // type on every path.
                        float[][] result = crx.processFloats(imgf_f);
                        output2D = MatrixUtil.toDoubles(result);
                    } else
                    {
                        Babbler.babble("img and imf_f are null");
                        return false;
                    }
                    // As on the crxAI path, imageArray is left for getOutput to rebuild.
                    imageArray = null;
                    confMatCached = false;
                } else if (net == null)
                {
                    throw new IllegalStateException("network not working, maybe due to illegal software protection state.");
                } else
                {
                    // sprnn case
                    imageArray = runSNetAbstract(imgd_proc);
                    // output2D stays null here because runPostProcess below derives it from
                    // imageArray.
                    output2D = null;
                }
                if (isTerminated())
                {
                    return false;
                } else
                {
                    Timings.stopTiming(netTimer);
                    Timings.startTiming(postprocTimer);
                    // Post-processing runs only on sprnn output; on the crx paths the read window
                    // is applied later, in getBestPathProb.
                    if (crx == null && crxAI == null)
                    {
                        runPostProcess();
                    }
                    if (isTerminated())
                    {
                        return false;
                    } else
                    {
                        Timings.stopTiming(postprocTimer);
                    }
                }
            }
        } else
        {
            // Both outputs are cleared so that getOutput and getOutput2D fall back to the ConfMat,
            // which after a cache hit is the cached one.
            imageArray = null;
            output2D = null;
            ok = false;
        }
        return ok;
    }

    @Override
    public double[][][] getOutput()
    {
        // When imageArray is null, which happens on the crx paths or after a cache hit, it is
        // rebuilt from the ConfMat and output2D is replaced with a fresh copy so that both views
        // stay in step.
        if (imageArray == null)
        {
            output2D = ConfMat.copyTo(null, getConfMat().getDoubleMat());
            imageArray = dim2toDim3(output2D);
        }
        return imageArray;
    }

    @Override
    public double[][] getOutput2D()
    {
        // Rebuilt from the ConfMat only when null, for example after a cache hit, in which case
        // imageArray is refreshed as well.
        if (output2D == null)
        {
            output2D = ConfMat.copyTo(null, getConfMat().getDoubleMat());
            imageArray = dim2toDim3(output2D);
        }
        return output2D;
    }

    @Override
    public ConfMat getConfMat()
    {
        // Builds a new ConfMat from output2D at most once per update and only when input is
        // present; after a cache hit input is null, so the cached matrix is returned. Every call
        // writes the matrix back under cacheKey.
        if (input != null && !confMatCached)
        {
            confMat = new ConfMat(charMap);
            confMat.copyFrom(output2D);
            confMatCached = true;
        }
        Logger2.forTag(this.getClass().getName()).log(Logger2.TRACE, "put confmat in cache for uniqueID " + cacheKey);
        // Put to cache
        if (cache != null)
        {
            cache.put(cacheKey, confMat);
        }
        return confMat;
    }
    /**
     * Set in init; falls back to ProbabilityPathConverter when no usable class is configured.
     */
    private transient Recognizer scoreCalculation = null;

    @Override
    public Pair<String, double[]> getBestPathProb()
    {
        Pair<String, double[]> sol;
        // Requires output2D, so update or getOutput2D has to run first; an empty output gives an
        // empty string with no scores.
        if (output2D.length == 0)
        {
            sol = new Pair<>("", new double[0]);
        } else
        {
            sol = scoreCalculation.recognize(output2D, charTable);
            // The window keeps as many entries as the ConfMat's string form has characters. For 20
            // scores, length 6 and start 0.25, start is 5 and end is min(11, 20), so entries 5 to
            // 10 are kept; with an open end, entries 14 to 19 are kept.
            if (readWindowStart >= 0)
            {
                int len = getConfMat().toString().length();
                int start;
                int end = sol.second.length;
                if (readWindowEnd < 0)
                {
                    start = Math.max(end - len, 0);
                } else
                {
                    start = Math.round(readWindowStart * end);
                    end = Math.min(start + len, end);
                }
                double[] trunc = new double[end - start];
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < trunc.length; j++)
                {
                    trunc[j] = sol.second[start + j];
                    // Indexes the string with the same positions as the scores, so the recognised
                    // string must be at least as long as the score array.
                    sb.append(sol.first.charAt(start + j));
                }
                sol = new Pair<>(sb.toString(), trunc);
            }
        }
        return sol;
    }

    @Override
    public void setError(double[][][] err)
    {
        // A null error is ignored; otherwise the gradient is flattened to rows per position and
        // marked for the next backpropError call.
        if (err != null)
        {
            net.setGrad(dim3toDim2(err));
            trainflag = true;
        }
    }

    @Override
    public void backpropError(CountingBarrier cb) throws InterruptedException
    {
        // Runs only when setError supplied a gradient, and consumes the flag so that a second call
        // does nothing.
        if (trainflag)
        {
            net.backpropError(cb);
            trainflag = false;
        }
    }

    @Override
    public void changeWeights(CountingBarrier cb)
    {
        // reset the transformer in paa
        if (net.getPAA().hasParam("transformer"))
        {
            // Clearing the transformer means the next init no longer forces the statTransform
            // class through the transformer check.
            net.getPAA().getParam("transformer").setObject(null);
        }
        net.changeWeights();
        // A new id makes the cache keys built afterwards differ from those made with the old
        // weights.
        uniqueID = String.valueOf(System.nanoTime());
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public SNetwork getCopyWRef()
    {
        // The copy shares this object's preprocessor and filter instances, wraps a copy of the net
        // and takes its name from that copy. crx state is not passed on, so the copy's init loads
        // or converts its own.
        SNetwork snet = new SNetwork(net.getCopyWRef(), preproc, filter);
        snet.init();
        return snet;
    }

    @Override
    public CharMap<Integer> getCharMap()
    {
        return charMap;
    }

    @Override
    public ParamAccessAdapter getPAA()
    {
        return net.getPAA();
    }

    @Override
    public void writeLogger(Object sender, String mesage)
    {
        net.writeLogger(sender, mesage);
    }

    @Override
    public void setTerminate(boolean terminate)
    {
        // Termination is forwarded to the net and the preprocessor only; isTerminated reports the
        // net's state alone.
        net.setTerminate(terminate);
        if (preproc != null)
        {
            preproc.setTerminate(terminate);
        }
    }

    @Override
    public boolean isTerminated()
    {
        return net.isTerminated();
    }

    @Override
    public void setParamSet(final ParamSet ps)
    {
        // The same parameter set goes to the net, the preprocessor and the filter, and each reads
        // its own prefix.
        net.setParamSet(ps);
        if (preproc != null)
        {
            preproc.setParamSet(ps);
        }
        if (filter != null)
        {
            filter.setParamSet(ps);
        }
    }

    @Override
    public void setParamPrefix(String prefix)
    {
        // The preprocessor and filter get sub-prefixes under the net's, the same layout that init
        // uses.
        net.setParamPrefix(prefix);
        if (preproc != null)
        {
            preproc.setParamPrefix(prefix + "preproc/");
        }
        if (filter != null)
        {
            filter.setParamPrefix(prefix + "filter/");
        }
    }

    @Override
    public String getParamPrefix()
    {
        return net.getParamPrefix();
    }

    @Override
    public ParamSet getParamSet()
    {
        return net.getParamSet();
    }

    @Override
    public ParamSet getDefaultParamSet(final ParamSet ps)
    {
        // Collects defaults from the net, then from a preprocessor and a filter, passing each the
        // set returned before. A preprocessor or filter created here only to add defaults is
        // dropped again, so preproc and filter stay null if they were null on entry.
        ParamSet sprnn = net.getDefaultParamSet(ps);
        ParamAccessAdapter pa = new ParamAccessAdapter();
        // pa reads the net's defaults under the net's prefix; the precision parameter is also
        // written through it at the end.
        pa.setRootKey(net.getParamPrefix());
        pa.setParamSet(sprnn);
        if (preproc == null)
        {
            if (pa.hasParam("preclass") && pa.hasParam("preheight"))
            {
                String preclass = pa.getParam("preclass").getString();
                int preheight = pa.getParam("preheight").getInt();
                if (preclass != null && !preclass.equals(""))
                {
                    Class preprocclass;
                    try
                    {
                        preprocclass = Class.forName(preclass);
                    } catch (ClassNotFoundException ex)
                    {
                        throw new RuntimeException(ex);
                    }
                    if (preprocclass != null)
                    {
                        try
                        {
                            preproc = (IImagePreProcess) preprocclass.newInstance();
                        } catch (Exception ex)
                        {
                            throw new RuntimeException(ex);
                        }
                        preproc.setParamPrefix("preproc/");
                        preproc.getDefaultParamSet(null).setParam("preproc/image_norm/targetHeight", preheight);
                    }
                }
            }
            if (preproc != null)
            {
                preproc.setParamPrefix(this.getParamPrefix() + "preproc/");
                sprnn = preproc.getDefaultParamSet(sprnn);
            }
            preproc = null; //important call!
        } else
        {
            sprnn = preproc.getDefaultParamSet(sprnn);
        }
        if (filter == null)
        {
            if (!(net instanceof DummySNet) && net.getPAA().getBoolean("gaborfeatures", false))
            {
                filter = new FilterGabor();
                sprnn = filter.getDefaultParamSet(sprnn);
            }
            filter = null; //important call!
        } else
        {
            sprnn = filter.getDefaultParamSet(sprnn);
        }
        // Falls back to DOUBLE if the field is null, so that name() below has a value.
        if (preprocMinimumPrecision == null)
        {
            preprocMinimumPrecision = RecoGlobals.Precision.DOUBLE;
        }
        // Publishes the precision key, listing the allowed Precision names in its description and
        // using the current value as default, into the set pa wraps, which is the one the net
        // returned.
        pa.setParam(new Param(PREPROC_MINIMUM_PRECISION_KEY, "recommended minimum precision for calculations - possible values:" + Arrays.toString(RecoGlobals.Precision.values()), preprocMinimumPrecision.name(), true), true);
        return sprnn;
    }

    public HybridImage getPreprocImg()
    {
        return pre_input;
    }

    /**
     * Transforms an 2D array to an 3D array with height 1.
     *
     * @param in The 2D array
     * @return The 3D array
     */
    public static double[][][] dim2toDim3(double[][] in)
    {
        // Turns [positions][channels] into [channels][1][positions], so a 3x2 input becomes 2x1x3;
        // an empty input gives an empty array.
        double[][][] ret = in.length == 0 ? new double[0][][] : new double[in[0].length][1][in.length];
        for (int i = 0; i < in.length; i++)
        {
            for (int j = 0; j < in[0].length; j++)
            {
                ret[j][0][i] = in[i][j];
            }
        }
        return ret;
    }

    /**
     * Transforms an 3D array with height 1 to an 2D array.
     *
     * @param in The 3D array
     * @return The 2D array
     */
    public static double[][] dim3toDim2(double[][][] in)
    {
        // Inverse of dim2toDim3 that checks only the first channel's height, so 2x1x3 becomes 3x2;
        // any other height throws.
        if (in[0].length != 1)
        {
            throw new RuntimeException("wrong size in y-dimension: " + in[0].length);
        }
        double[][] ret = new double[in[0][0].length][in.length];
        for (int i = 0; i < ret.length; i++)
        {
            for (int j = 0; j < ret[0].length; j++)
            {
                ret[i][j] = in[j][0][i];
            }
        }
        return ret;
    }

    @Override
    public void setReadWindowCM(float startX, float endX)
    {
        // Both values are fractions of the output width: a negative start disables the window and
        // a negative end reads to the last column. setInput resets them.
        readWindowStart = startX;
        readWindowEnd = endX;
    }

    @Override
    public void activateModes(Enum... mode)
    {
        // RecoTrainMode values go to the preprocessor and TrainMode values to the net; an
        // unsupported enum throws after the earlier entries have already been applied.
        for (Enum e : mode)
        {
            if (e instanceof RecoTrainMode)
            {
                preproc.activateModes(e);
            } else if (e instanceof TrainMode)
            {
                net.activateModes(e);
            } else
            {
                throw new IllegalArgumentException("mode " + e + " not supported");
            }
        }
    }

    @Override
    public void deactivateModes(Enum... mode)
    {
        for (Enum e : mode)
        {
            if (e instanceof RecoTrainMode)
            {
                preproc.deactivateModes(e);
            } else if (e instanceof TrainMode)
            {
                net.deactivateModes(e);
            } else
            {
                throw new IllegalArgumentException("mode " + e + " not supported");
            }
        }
    }

    @Override
    public void changeActiveModes(boolean activate, Enum... mode)
    {
        for (Enum e : mode)
        {
            if (e instanceof RecoTrainMode)
            {
                preproc.changeActiveModes(activate, e);
            } else if (e instanceof TrainMode)
            {
                net.changeActiveModes(activate, e);
            } else
            {
                throw new IllegalArgumentException("mode " + e + " not supported");
            }
        }
    }

    @Override
    public void setModes(Enum... mode)
    {
        // Sorts every mode before applying any, so an unsupported mode throws before either
        // component changes; the sets drop duplicates but keep order, and without a preprocessor
        // its modes are simply dropped.
        Set<Enum> preprocModes = new LinkedHashSet<>();
        Set<Enum> snetModes = new LinkedHashSet<>();
        for (Enum e : mode)
        {
            if (e instanceof RecoTrainMode)
            {
                preprocModes.add(e);
            } else if (e instanceof TrainMode)
            {
                snetModes.add(e);
            } else
            {
                throw new IllegalArgumentException("mode " + e + " not supported");
            }
        }
        if (preproc != null)
        {
            preproc.setModes(preprocModes.toArray(new Enum[0]));
        }
        net.setModes(snetModes.toArray(new Enum[0]));
    }

    @Override
    public boolean isModeActive(Enum mode)
    {
        // Each mode is answered by the component it belongs to; any other enum type throws.
        boolean ret;
        if (mode instanceof RecoTrainMode)
        {
            ret = preproc.isModeActive(mode);
        } else if (mode instanceof TrainMode)
        {
            ret = net.isModeActive(mode);
        } else
        {
            throw new IllegalArgumentException("mode " + mode + " not supported");
        }
        return ret;
    }

    @Override
    public String getUniqueId()
    {
        return uniqueID;
    }

    @Override
    public void setUniqueId(String uniqueID)
    {
        // Marks the id as explicit so that writeObject keeps it instead of generating a new one.
        this.uniqueID = uniqueID;
        this.uniqueIdSet = true;
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        // Transient fields come back at their defaults, so a missing id is taken from the name and
        // a transient cache is created; charMap and the other transient state only return with
        // init.
        in.defaultReadObject();
        if (uniqueID == null)
        {
            uniqueID = this.getName();
        }
        if (cache == null)
        {
            cache = new ConfMatCacheTransient();
        }
    }

    private void writeObject(ObjectOutputStream oos)
            throws IOException
    {
        // For a DummySNet with a pipeline, crx is flattened into crxCfg lines and nulled only for
        // defaultWriteObject, then restored in finally; any other network that has crx or crxAI
        // refuses to serialize.
        CrxPipeline keptCrx = this.crx;
        if (this.crx != null && this.net instanceof DummySNet)
        {
            this.crxCfg = new ArrayList<String>();
            {
                // section 1 - crx
                {
                    // Line layout: the smoothing flag, then the allocation section's line count
                    // and lines, then the graph's line count and lines.
                    List<String> sec1 = new ArrayList<String>();
                    // OPTIONS
                    sec1.add(Boolean.toString(crx.useSmoothing));
                    // ALLOCATION LINES
                    {
                        // TENSOR ALLOCATION
                        List<String> sec12 = new ArrayList<String>();
                        TensorAllocator state = crx.state;
                        final int ntensors = state.bufferCount;
                        // The allocation section starts with the buffer count, followed by each
                        // list's count and its lines.
                        sec12.add(Integer.toString(ntensors));
                        //write Nz
                        ArrayList<String> nz = new ArrayList<>();
                        int Vn = state.listNonzeros(nz);
                        sec12.add(Integer.toString(Vn));
                        sec12.addAll(nz);
                        ArrayList<String> groups = new ArrayList<>();
                        int Gn = state.listIndexGroups(groups);
                        sec12.add(Integer.toString(Gn));
                        sec12.addAll(groups);
                        ArrayList<String> transforms = new ArrayList<>();
                        int Tn = state.listTransforms(transforms);
                        sec12.add(Integer.toString(Tn));
                        sec12.addAll(transforms);
                        // Counts the section's lines, 1 + 1 + Vn + 1 + Gn + 1 + Tn; for Vn 3, Gn 2
                        // and Tn 5 that is 14, so each list method has to return exactly the
                        // number of lines it added.
                        int Sn = Tn + 1 + (Vn + 1 + 1 + (Gn + 1));
                        sec1.add(Integer.toString(Sn));
                        sec1.addAll(sec12);
                    }
                    // graph DEFINITIONS
                    {
                        ArrayList<String> graph = new ArrayList<String>();
                        // Graph lines follow with their own count, which has to equal the number
                        // of lines serialize added.
                        int Gn = crx.graph.serialize(graph);
                        sec1.add(Integer.toString(Gn));
                        sec1.addAll(graph);
                    }
                    crxCfg.addAll(sec1);
                }
            }
            int len = crxCfg.size();
            // leave the pipeline out of the stream, it is restored from crxCfg on init
            crx = null;
        } else if (crx != null || crxAI != null)
        {
            throw new RuntimeException("saving of SNetwork with optimized versions is prohibited to avoid inconsitency to internal SNet");
        }
        if (!uniqueIdSet)
        {
            // Without an explicit id every write gets a new time-based one, so repeated writes of
            // the same object carry different ids.
            uniqueID = String.valueOf(System.nanoTime()); // create new unique id at serialization
        }
        try
        {
            oos.defaultWriteObject();
        } finally
        {
            crx = keptCrx;
        }
    }

    public void destroy()
    {
        // Drops the references to the net and the pipelines; the object is unusable afterwards,
        // since most methods dereference net.
        crx = null;
        crxAI = null;
        net = null;
        crxCfg = null;
    }

    @Override
    public ConfMat getConfMat(int optindex)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<ConfMat> getConfMats()
    {
        // Wraps the single ConfMat, so this also writes it to the cache.
        return Arrays.asList(getConfMat());
    }

    @Override
    public boolean setInputs(List<ImageSource> imsal)
    {
        // Uses only the first source; unlike setInput it skips the cache lookup, leaves the read
        // window unchanged and always returns true.
        cacheKey = imsal.get(0).getUniqueId() + "_" + getUniqueId();
        input = imsal.get(0).getImage();
        return true;
    }

    @Override
    public double[][] getOutput2D(final int index)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<double[][]> getOutputs2D()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Pair<String, double[]> getBestPathProb(final int index)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<Pair<String, double[]>> getBestPathProbs()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public double[][][] getOutput(final int index)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<double[][][]> getOutputs()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
