/*
 * Runs a serialized TensorFlow graph as a line-image recognizer that yields a ConfMat of per-frame
 * character scores. The constructor reads the graph bytes, an optional session-config file and a
 * character map. init() then builds the preprocessing, the ConfMat cache, timing stopwatches and a
 * fresh Graph and Session, so it must run before any recognition and again after deserialization.
 * Each recognition is a setInput() call followed by update(): setInput either takes a cached
 * ConfMat keyed by image id and network id or keeps the image, and update preprocesses the image,
 * standardizes its pixels into a float tensor, runs the session and stores the reordered scores.
 * Training, copying and multi-image methods throw.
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
import de.seltarel.ocrtech.normalization.shape.SizeNormalizationUtil;
import de.seltarel.reco.ImagePreprocModules;
import de.seltarel.reco.cache.ConfMatCachePersistent;
import de.seltarel.reco.cache.ConfMatCacheTransient;
import de.seltarel.reco.preproc.BasicMainBodyNormalizer;
import de.seltarel.reco.preproc.BasicShapeNormalizer;
import de.seltarel.reco.preproc.Cropper;
import de.seltarel.reco.preproc.SizeNormalizer;
import de.seltarel.reco.preproc.SlantNormalizer;
import de.evdetix.citlab.util.preproc.ContrastNormalizer6;
import de.evdetix.citlab.util.preproc.PreProcHelper;
import de.evdetix.citlab.util.preproc.SizeNormalizerFixedHeightByte;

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
import java.util.List;
import java.util.Set;

import org.tensorflow.Graph;
import org.tensorflow.Session;
import org.tensorflow.Tensor;

public class SNetworkTF_Tobi extends ParamTreeOrganizer
        implements ISNetwork, Serializable {

  private static final long serialVersionUID = 1L;
  public static boolean CRXCONVERSION = false;
  public static boolean CRXAICONVERSION = false;
  /**
   * Shared by all instances; each init() replaces it with a logger tagged by class and network
   * name, and the static loadCharMap logs through whichever logger is current.
   */
  public static Logger2 LOG = Logger2.forTag(SNetworkTF_Tobi.class.getName());

  /**
   * Transient, so it is rebuilt by init() or, after deserialization, by readObject; setCache can
   * swap in any other implementation.
   */
  private transient ISNetwork.ConfMatCache cache;

  /**
   * Result of the last setInput/update pair: a cached ConfMat on a cache hit, otherwise the one
   * update() built from the network output.
   */
  private transient ConfMat confMat;
  protected String configName;
  /**
   * Channel-major copy of outputArray shaped [channels][1][frames], produced by dim2toDim3.
   */
  protected transient double[][][] imageArray;
  /**
   * Image kept by setInput for update(); null after a cache hit, which makes update() skip the
   * network.
   */
  protected transient HybridImage input;
  /**
   * Network scores for the single batch element, shaped [frames][channels] in the rotated channel
   * order produced by runNetworkTensorflow.
   */
  private transient double[][] outputArray;
  protected transient HybridImage pre_input;
  protected transient IImagePreProcess preproc;
  /**
   * Session and graph hold native resources; init() closes the previous pair before building new
   * ones from graphDef.
   */
  private transient Session session;
  private transient Graph graph;

  /**
   * Key of the current input in the cache: image id, underscore, network id.
   */
  private transient String uniqueCacheID;

  /**
   * Serialized, so a deserialized instance keeps any id given through setUniqueId.
   */
  private String uniqueID = null;
  private transient StopWatch m_preproc_SW = null, m_update_SW = null, m_postproc_SW = null;
  /**
   * Guards the timing listener so repeated init() calls on one instance register it once; being
   * transient, it is false again after deserialization.
   */
  private transient boolean sourceAdded = false;

  /**
   * Depth of the fourth input-tensor dimension; imgProcess writes only channel 0.
   */
  private int imgChannels = 1;
  /**
   * Raw bytes of the session configuration; null means the Session is created with default
   * options.
   */
  private byte[] config = null;
  protected String netName;
  /**
   * Whole graph definition kept in memory and serialized with the object, since each init()
   * imports it into a new Graph.
   */
  private final byte[] graphDef;

  private int batchSize;
  private CharMap<Integer> charMap;
  /**
   * Height of the tensor input; imgProcess scales any image of another height to it.
   */
  private int imgH;
  /**
   * A negative value selects the fixed-height normalizer in init(); otherwise it is the line
   * height given to getPreProcess.
   */
  private int mainBodyHeight;

  /**
   * Shared by all public constructors: checks that graph and char-map files exist, reads the graph
   * bytes, derives the unique id and loads the character map.
   */
  private SNetworkTF_Tobi(String path, String path_char_map, String config, int batch)
  {

    if (path == null || path.isEmpty()) {
      throw new RuntimeException("path to net must not be null or empty");
    }
    File net = new File(path);
    if (!net.exists()) {
      throw new RuntimeException("path to net must not be null or empty");
    }
    netName = net.getName();
    this.graphDef = readAllBytes(path);
    // Needs netName and graphDef already set, since the id is built from both.
    createUniqueID();

    this.batchSize = batch;

    if (path_char_map == null || path_char_map.isEmpty() || !(new File(path_char_map)).exists()) {
      throw new RuntimeException(
              "path to net must not be null, empty or does not exist");
    }

    // A null path clears the configuration, so init() will build a session with default options.
    setConfig(config == null ? null : new File(config));

    charMap = loadCharMap(new File(path_char_map));
    
    addReflection(this, SNetworkTF_Tobi.class);
  }

  public SNetworkTF_Tobi(String sNetPath, String charMapPath, String configPbPath, int imgH, int mainBodyHeight, int batchSize)
  {
    this(sNetPath, charMapPath, configPbPath, batchSize);
    this.imgH = imgH;
    this.mainBodyHeight = mainBodyHeight;
    this.batchSize = batchSize;
  }
  
  public SNetworkTF_Tobi(String sNetPath, String charMapPath, int imgH, int mainBodyHeight, int batchSize)
  {
    this(sNetPath, charMapPath, null,imgH,mainBodyHeight,batchSize);
  }

  public SNetworkTF_Tobi(String sNetPath, String charMapPath, int imgH, int batchSize)
  {
    // -1 as mainBodyHeight makes init() use SizeNormalizerFixedHeightByte instead of the
    // multi-stage pipeline.
    this(sNetPath, charMapPath, imgH,-1,batchSize);
  }

  public SNetworkTF_Tobi(String sNetPath, String charMapPath, String configPbPath, int imgH, int batchSize)
  {
    this(sNetPath, charMapPath, configPbPath, imgH,-1,batchSize);
  }
  

  /**
   * Final because the constructor calls it; a change takes effect only at the next init(), where
   * the Session is created.
   */
  public final void setConfig(File configPb)
  {
    if (configPb == null) {
      configName = null;
      config = null;
    }
    else{
      config = readAllBytes(configPb.getAbsolutePath());
      configName = configPb.getName();
    }
  }

  /**
   * Must run before setInput/update and may run again; each call replaces preprocessing, cache and
   * session, so a cache set through setCache before init() is discarded. Example: imgH 48 with
   * mainBodyHeight -1 gives a fixed-height normalizer to 48 px, while mainBodyHeight 20 gives
   * getPreProcess(48, 0.5, 20).
   */
  @Override
  public void init()
  {
    super.init();
    if(mainBodyHeight < 0){
      // Default parameters are fetched and applied before init(), as the normalizer is used
      // without further setup.
      preproc = new SizeNormalizerFixedHeightByte(imgH,true);
      ParamSet ps = new ParamSet();
      ps = preproc.getDefaultParamSet(ps);
      preproc.setParamSet(ps);
      preproc.init();
    } else {
      preproc = getPreProcess(imgH, 0.5, mainBodyHeight);
    }
    Logger2.forTag(SNetworkTF_Tobi.class.getName()).log(Logger2.TRACE, "init SNetwork : "
            + getName() + " with preproc: "
            + (preproc != null ? preproc.getClass().getName() : "none"));
    if (!sourceAdded) {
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
    LOG = Logger2.forTag(getClass().getName() + "." + getName());
    if (LOG.isTraceEnabled() && preproc != null) {
      preproc.setDebugFlag(true);
    }
    // Any value of the system property selects the persistent cache; without it entries live only
    // in memory.
    if(System.getProperty("cache") != null){
      cache = new ConfMatCachePersistent();
      Logger2.forTag(getClass().getName()).log(Logger2.WARN,"ConfMats are cached in directory cache/");
    } else {
      cache = new ConfMatCacheTransient();
    }
    
    // The session is closed before its graph, since it was created on that graph.
    if (session != null) {
      session.close();
    }
    if (graph != null) {
      graph.close();
    }
    Graph g = new Graph();
    graph = g;
    // The feed and fetch names used in runNetworkTensorflow must exist in this imported graph.
    g.importGraphDef(graphDef);
    
    if(config == null){
      session = new Session(g);
    } else{
      session = new Session(g,config);
    }
    
  }

  /**
   * Reads a whole file, turning any IOException into a logged RuntimeException so constructors
   * fail at once.
   */
  private byte[] readAllBytes(String file)
  {
    byte[] bytes;
    try {
      bytes = Files.readAllBytes(Paths.get(file));
    } catch (IOException ex) {
      String msg = "Failed to read [" + file + "] ";
      LOG.logThrowable(Logger2.ERROR, msg, ex);
      throw new RuntimeException(msg, ex);
    }
    return bytes;
  }

  @Override
  public void setCache(ISNetwork.ConfMatCache cache)
  {
    this.cache = cache;
  }

  @Override
  public boolean setInput(ImageSource input)
  {
    uniqueCacheID = input.getUniqueId() + "_" + getUniqueId();
    if(cache != null && cache.containsKey(uniqueCacheID)){
      Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "use cached confmat for uniqueID " + uniqueCacheID);
      this.confMat = cache.get(uniqueCacheID);
      if(confMat.getCharMap() == null){
        confMat.setCharMap(getCharMap());
      }
      this.input = null;
    }
    else{
      this.input = input.getImage();
    }
    return this.input != null;
  }

  protected HybridImage runPreProc(HybridImage inImage)
  {
    if (this.preproc != null) {
      return this.preproc.preProcess(inImage);
    }
    else {
      return inImage;
    }
  }

  @Override
  public boolean update()
  {
    boolean processSuccess;
    if(input != null){
      Timings.startTiming(m_preproc_SW);
      pre_input = runPreProc(input);
      if (LOG.isTraceEnabled()) {
        LOG.log(Logger2.TRACE, AppenderFactory.createAppender(input, "input image reco module"));
        if(preproc != null){
          for (HybridImage h : preproc.getDebugImages()) {
            LOG.log(Logger2.TRACE, AppenderFactory.createAppender(h, (String) h.getProperty("debug_descr")));
          }
        }
      }
      if (pre_input == null) {
        return false;
      }
      if (isTerminated()) {
        return false;
      }
      if (Timings.isEnabled()) {
        ImageUtils.doNothing();
      }
      Timings.stopTiming(m_preproc_SW);
      if (isTerminated()) {
        return false;
      }
      Timings.startTiming(m_update_SW);

      // One image is fed per run, so runNetworkTensorflow returns null and this method throws
      // unless batchSize is 1.
      double[][][] tmp = runNetworkTensorflow(Arrays.asList(pre_input));
      if(tmp == null){
        throw new RuntimeException("result of TF network is null");
      }
      if(tmp.length != batchSize){
        throw new RuntimeException("result of TF network has size " + tmp.length + " but expect " + batchSize);
      }
      // Element 0 is the only batch entry.
      outputArray = tmp[0];
      // Example: 120 frames by 80 channels become an [80][1][120] array.
      imageArray = dim2toDim3(outputArray);

      // The cache receives the same object that getConfMat returns.
      confMat = new ConfMat(charMap);
      confMat.copyFrom(outputArray);
      
      
      Logger2.forTag(getClass().getName()).log(Logger2.TRACE, "put confmat in cache for uniqueID " + uniqueCacheID);
      if(cache != null){
        cache.put(uniqueCacheID, confMat);
      }

      LOG.log(Logger2.DEBUG, "bestpath = '" + confMat.getString(confMat.getBestPath()) + "'");
      if (isTerminated()) {
        return false;
      }
      Timings.stopTiming(m_update_SW);
      Timings.startTiming(m_postproc_SW);

      if (isTerminated()) {
        return false;
      }
      Timings.stopTiming(m_postproc_SW);
      processSuccess = true;
    }
    else{
      imageArray = null;
      outputArray = null;
      processSuccess = false;
    }
    return processSuccess;
  }
  
  /**
   * Feeds the images as one zero-padded batch and returns scores shaped [batch][frames][channels],
   * or null if the list size differs from batchSize. Example: one image 300 px wide with imgH 48
   * gives an input tensor [1, 48, 300, 1] and sequence lengths [300].
   */
  private double[][][] runNetworkTensorflow(List<HybridImage> imgList)
  {
    double[][][] result;
    if(imgList.size() != batchSize) {
      result = null;
    }
    else{
      // Each entry is the real width of its image, while all images are padded with zeros up to
      // maxW.
      int[] seqLen = new int[imgList.size()];
      int maxW = 0;
      int index = 0;
      for(HybridImage h : imgList){
        maxW = Math.max(maxW, h.getWidth());
        seqLen[index] = h.getWidth();
        index++;
      }

      float[] img;

      long[] shapeImg    = new long[]{batchSize, imgH, maxW,imgChannels};
      long[] shapeSeqLen = new long[]{batchSize};
      int[] shapeOut;

      img = imgProcess(imgList,maxW);

      Tensor<Float> inImg    = Tensor.create(shapeImg,FloatBuffer.wrap(img));
      Tensor<Integer> inSeq = Tensor.create(shapeSeqLen,IntBuffer.wrap(seqLen));

      // Feed and fetch names must match node names in the imported graph.
      Tensor<?> outTensor = session.runner()
              .feed("inImg", inImg)
              .feed("inSeqLen", inSeq)
              .fetch("outConfMat")
              .run()
              .get(0);

      // Output shape is read from the tensor itself, so the frame count may differ from the input
      // width.
      long[] oS = outTensor.shape();
      shapeOut = new int[]{(int) oS[0], (int)oS[1], (int)oS[2]};
      float[][][] tmp = new float[shapeOut[0]][shapeOut[1]][shapeOut[2]];
      outTensor.copyTo(tmp);
      // Tensors hold native memory and are closed right after the copy.
      outTensor.close();
      inImg.close();
      inSeq.close();
      shapeOut = new int[]{(int) oS[0], (int)oS[1], (int)oS[2]};

      result = new double[shapeOut[0]][shapeOut[1]][shapeOut[2]];
      // the last network channel becomes channel 0, all others move up by one
      for(int i = 0; i < result.length; i++){
        double[][] sub = result[i];
        float[][] tmpSub = tmp[i];
        for (int j = 0; j < tmpSub.length; j++) {
          float[] r = tmpSub[j];
          double[] resultR = sub[j];
          // Example with 4 channels [c0,c1,c2,c3]: the row becomes [c3,c0,c1,c2], matching
          // loadCharMap, which reserves key 0 for ConfMat.NaC and puts network channel k at key
          // k+1.
          for(int k = 0; k < r.length - 1; k++){
            resultR[k + 1] = r[k];
          }
          resultR[0] = r[r.length - 1];
        }
      }
      
    }
    return result;
  }

  /**
   * Builds the flat float input for the tensor: each image is scaled when its height is not imgH
   * or it is wider than maxW, standardized to zero mean and unit standard deviation, and written
   * into a zero-filled [batch][imgH][maxW][1] array. Example: an image with equal counts of 0 and
   * 255 has mean 127.5 and std 127.5, so its pixels become -1 and 1.
   */
  private float[] imgProcess(List<HybridImage> imgList,
          int maxW)
  {
    int[] shapeImg = {batchSize,imgH,maxW,imgChannels};
    double[][][][] array;
    
    if(imgList.size() != batchSize){
      throw new RuntimeException("size of image list is " + imgList.size() + " but batch = " + batchSize + " required");
    }
    array = new double[shapeImg[0]][shapeImg[1]][shapeImg[2]][shapeImg[3]];
    for(int j = 0; j < imgList.size(); j++){
      HybridImage in = imgList.get(j);
      boolean resc = false;
      if(in.getHeight() != imgH){
        LOG.log(Logger2.WARN,"height of image index " + j + " is " +  in.getHeight() + " but " + imgH
                + " required => rescale image"
                );
        resc = true;
      }
      if(in.getWidth() > maxW){
        LOG.log(Logger2.WARN,"width of image index " + j + " is " +  in.getWidth() + " but maximum is " + maxW
                + " => rescale image"
                );
        resc = true;
      }
      // Width is capped at maxW and height forced to imgH, so the copy below stays inside the
      // array.
      if(resc){
        in = PreProcHelper.scaleImageWithMask(in,Math.min(in.getWidth(),maxW),imgH,true);
      }

      double[][][] a = array[j];
      double[][][] imgdata = in.getTileData().planes;
      double mean = 0;
      // Mean and deviation are taken over all planes of the tile data.
      for (int z = 0; z < imgdata.length; z++) {
        double[][] d = imgdata[z];
        for (int x = 0; x < d.length; x++) {
          double[] g = d[x];
          for (int y = 0; y < g.length; y++) {
            mean += g[y];
          }
        }
      }
      // Divides by planes × rows × columns, using the first plane's sizes for all planes.
      mean /= (imgdata.length * imgdata[0].length * imgdata[0][0].length);
      // calc std deviation
      double std = 0;
      for (int z = 0; z < imgdata.length; z++) {
        double[][] d = imgdata[z];
        for (int x = 0; x < d.length; x++) {
          double[] g = d[x];
          for (double elem : g) {
            std += (elem - mean) * (elem - mean);
          }
        }
      }
      // An image with a single grey value gives std 0, so it is fed as all zeros.
      std = Math.sqrt(std / (imgdata.length * imgdata[0].length * imgdata[0][0].length));
      if (std == 0) {
        std = 1;
      }

      // Only plane 0 is copied, row z into height index z and column x into width index x; columns
      // past the image width keep the zero padding.
      for(int z = 0 ; z < a.length; z++){
        double[][] d = a[z];
        double[] imgRow = imgdata[0][z];
        for(int x = 0; x < d.length; x++){
          if(x < imgRow.length){
            d[x][0] = (imgRow[x] - mean) / std;
          }
        }
      }
    }
    // Flattened in batch, row, column, channel order, which is the row-major layout Tensor.create
    // reads for shapeImg.
    float[] feedImg = new float[shapeImg[0]*shapeImg[1]*shapeImg[2]*shapeImg[3]];

    // copy values into feed vector
    int index = 0;
    for (double[][][] aaa : array) {
      for (double[][] aa : aaa) {
        for (double[] a : aa) {
          for (double elem : a) {
            feedImg[index++] = (float) elem;
          }
        }
      }
    }
    return feedImg;
  }

  @Override
  public double[][][] getOutput()
  {
    // Null after an update() that had no input.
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

  @Override
  public Pair<String, double[]> getBestPathProb()
  {
    // Always throws; decoded results are only available through getConfMat.
    throw new RuntimeException("not supported for this type");
  }

  @Override
  public void setError(double[][][] err)
  {
    // Training is not possible here: this method and the next two always throw.
    throw new RuntimeException("not supported for this type");
  }

  @Override
  public void backpropError(CountingBarrier latch)
  {
    throw new RuntimeException("not supported for this type");
  }

  @Override
  public void changeWeights(CountingBarrier latch)
  {
    throw new RuntimeException("not supported for this type");
  }

  @Override
  public String getName()
  {
    return netName;
  }

  @Override
  public SNetworkTF_Tobi getCopyWRef()
  {
    // Always throws, so an instance cannot be duplicated through this interface.
    throw new RuntimeException("not supported for this type");
  }

  @Override
  public CharMap<Integer> getCharMap()
  {
    return charMap;
  }

  @Override
  public void writeLogger(Object logger, String logMsg)
  {
    throw new RuntimeException("not supported for this type");
  }

  public HybridImage getPreprocImg()
  {
    return pre_input;
  }

  /**
   * Convert 2D to 3D matrix.
   */
  public static double[][][] dim2toDim3(double[][] input)
  {
    // Transposes [frames][channels] into [channels][1][frames]; for example a 2×3 input gives a
    // 3×1×2 result with result[j][0][k] = input[k][j]. An empty input gives an empty array, and
    // the channel count is taken from row 0.
    double[][][] result;
    if (input.length == 0) {
      result = new double[0][][];
    }
    else {
      int[] arrayDim = {input[0].length, 1, input.length};
      result = new double[arrayDim[0]][arrayDim[1]][arrayDim[2]];
      for (int k = 0; k < input.length; k++) {
        for (int j = 0; j < input[0].length; j++) {
          result[j][0][k] = input[k][j];
        }
      }
    }

    return result;
  }

  /**
   * Convert 3D to 2D matrix.
   */
  public static double[][] dim3toDim2(double[][][] input)
  {
    // Inverse of dim2toDim3: the middle dimension must be 1, else it throws; [channels][1][frames]
    // becomes [frames][channels].
    if(input[0].length != 1) {throw new RuntimeException("wrong size in y-dimension: " + input[0].length);}
    int[] arrayDim = {input[0][0].length, input.length};
    double[][] result = new double[arrayDim[0]][arrayDim[1]];
    for (int k = 0; k < result.length; k++) {
      for (int j = 0; j < result[0].length; j++) {
        result[k][j] = input[j][0][k];
      }
    }

    return result;
  }

  @Override
  public void setReadWindowCM(float start, float end)
  {
    throw new RuntimeException("not supported so far");
  }

  @Override
  public void activateModes(Enum... modes)
  {
    // An empty mode list is accepted as a no-op; any mode throws.
    if(modes.length > 0){
      throw new RuntimeException("no modes supported but get " + Arrays.toString(modes) + ".");
    }
  }

  @Override
  public void deactivateModes(Enum... modes)
  {
  }

  @Override
  public void changeActiveModes(boolean b, Enum... modes)
  {
    // Deactivating any modes is accepted; only activating a non-empty list throws.
    if(b && modes.length > 0){
      throw new RuntimeException("no modes supported but get " + Arrays.toString(modes) + ".");
    }
  }

  @Override
  public void setModes(Enum... modes)
  {
    if(modes.length > 0){
      throw new RuntimeException("no modes supported but get " + Arrays.toString(modes) + ".");
    }
  }

  @Override
  public boolean isModeActive(Enum mode)
  {
    return false;
  }

  private void createUniqueID()
  {
    // Lazily built from network name, underscore and Arrays.hashCode of the graph bytes, so the
    // same graph file loaded under the same name yields the same id and cache entries match across
    // instances.
    if(uniqueID == null){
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
  public void setUniqueId(String id)
  {
    // A set id is kept by createUniqueID; setting null makes the next getUniqueId rebuild it.
    uniqueID = id;
  }

  private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException
  {
    //Always perform the default de-serialization first
    aInputStream.defaultReadObject();
    // Transient fields are not restored, so a memory cache is supplied here; session, graph and
    // preprocessing stay null until init() runs.
    if(cache == null){
      cache = new ConfMatCacheTransient();
    }
  }

  private void writeObject(ObjectOutputStream aOutputStream) throws IOException
  {
    //perform the default serialization for all non-transient, non-static fields
    aOutputStream.defaultWriteObject();
  }

  /**
   * Builds an eight-stage pipeline: contrast, size, shape, a second size and shape pass, slant,
   * crop and main-body squash. re sets the quantile band: re 0.5 gives imgHPercent 0.25, so lower
   * and upper quantiles of 0.75 and 0.25. Contrast, slant and crop keep default parameters.
   */
  public static final IImagePreProcess getPreProcess(int imgHeight, double re, int lineHeight){
    ImagePreprocModules pp = new ImagePreprocModules();
    pp.addModule("contrast",new ContrastNormalizer6());
    pp.addModule("size",new SizeNormalizer());
    pp.addModule("norm",new BasicShapeNormalizer());
    pp.addModule("size2",new SizeNormalizer());
    pp.addModule("norm2",new BasicShapeNormalizer());
    pp.addModule("slant",new SlantNormalizer());
    pp.addModule("crop", new Cropper());
    pp.addModule("squash",new BasicMainBodyNormalizer());
    pp.setParamPrefix("");

    ParamSet params = pp.getDefaultParamSet(null);
    double imgHPercent = (1.0 - re) / 2.;
    
    // SizeNormalizer, first run
    params.getParam("size/size_normalizer_lower_hist_type").copyFrom(SizeNormalizationUtil.VHistType.COLOR_CHANGE.toString());
    params.getParam("size/size_normalizer_upper_hist_type").copyFrom(SizeNormalizationUtil.VHistType.COLOR_CHANGE.toString());
    params.getParam("size/size_normalizer_lower_quantil").copyFrom(1. - imgHPercent);
    params.getParam("size/size_normalizer_upper_quantil").copyFrom(imgHPercent);
    // First pass scales to twice lineHeight with wide windows; the second pass uses lineHeight and
    // half that window.
    params.getParam("size/size_normalizer_target_size"  ).copyFrom(lineHeight * 2);
    // BasicShape Normalizer, first run
    params.getParam("norm/basic_shape_normalizer_quantil").copyFrom("0.5");
    params.getParam("norm/basic_shape_normalizer_hist_window_radius").copyFrom(lineHeight * 20);
    params.getParam("norm/basic_shape_normalizer_hist_step_size"    ).copyFrom(lineHeight * 2);
    // SizeNormalizer, second run
    params.getParam("size2/size_normalizer_lower_hist_type").copyFrom(SizeNormalizationUtil.VHistType.COLOR_CHANGE.toString());
    params.getParam("size2/size_normalizer_upper_hist_type").copyFrom(SizeNormalizationUtil.VHistType.COLOR_CHANGE.toString());
    params.getParam("size2/size_normalizer_lower_quantil").copyFrom(1. - imgHPercent);
    params.getParam("size2/size_normalizer_upper_quantil").copyFrom(imgHPercent);
    params.getParam("size2/size_normalizer_target_size"  ).copyFrom(lineHeight );
    // BasicShape Normalizer, last run
    params.getParam("norm2/basic_shape_normalizer_quantil").copyFrom("0.5");
    params.getParam("norm2/basic_shape_normalizer_hist_window_radius").copyFrom(lineHeight * 10);
    params.getParam("norm2/basic_shape_normalizer_hist_step_size"    ).copyFrom(lineHeight);
    // SquashNormalizer
    int h           = imgHeight - imgHeight / 2;
    int bodyTop     = h / 2;
    int bodyBottom  = h - bodyTop;
    params.getParam("squash/basic_main_body_normalizer_quantil").copyFrom("0.5");
    params.getParam("squash/basic_main_body_normalizer_squash_top").copyFrom(String.valueOf(bodyBottom-1));
    params.getParam("squash/basic_main_body_normalizer_squash_bottom").copyFrom(String.valueOf(bodyTop));
    params.getParam("squash/basic_main_body_normalizer_lower_border_size"  ).copyFrom(String.valueOf(bodyTop));
    params.getParam("squash/basic_main_body_normalizer_upper_border_size"  ).copyFrom(bodyBottom);

    // Parameters must be set before init(), which builds the modules from them.
    pp.setParamSet(params);
    pp.init();
    return pp;
  }
  
  /**
   * Marks format errors that make loadCharMap try its fallback; it carries a plain
   * RuntimeException with the same message, which is thrown if the fallback fails so callers never
   * see this private type.
   */
  private static class OtherFormatException extends RuntimeException{

    final RuntimeException wrappedException;
    public OtherFormatException(String message)
    {
      super(message);
      this.wrappedException = new RuntimeException(message);
    }
        public OtherFormatException(String message,Throwable t)
    {
      super(message,t);
      this.wrappedException = new RuntimeException(message,t);
    }

    public RuntimeException getException()
    {
      return wrappedException;
    }
  }
  
    public static CharMap<Integer> loadCharMap(File inputFile)
  {
    // Reads one of two formats and returns keys from 0 upward with ConfMat.NaC at key 0. Main
    // format: lines "chars=channel", where file channel k ends at key k+1; for example "a=1" and
    // "b=2" give {0: NaC, 1: "", 2: "a", 3: "b"}. A line with no '=', a bad or negative number, or
    // nothing before '=' switches to the fallback, which treats each non-empty line as the
    // characters of the next key starting at 1.
    CharMap<Integer> cmap = null;
    try {
      if (inputFile == null) {
        throw new NullPointerException("input file is not set");
      }
      ArrayList<String> lines = new ArrayList<>();
      try (BufferedReader br = new BufferedReader(new FileReader(inputFile))) {
        for (String line; (line = br.readLine()) != null;) {
          lines.add(line);
        }
        List<Pair<Integer, Character>> entries = new ArrayList<>();
        for (int j = 0; j < lines.size(); j++) {
          String line = lines.get(j);
          // lastIndexOf lets '=' itself be mapped: "==5" gives character "=" on channel 5.
          int posOfHash = line.lastIndexOf("=");
          if (posOfHash < 0) {
            throw new OtherFormatException("no '=' found in line " + (++j) + ": " + line);
          }
          int channel;
          try {
            channel = Integer.parseInt(line.substring(posOfHash + 1));
          } catch (Throwable e) {
            throw new OtherFormatException("cannot parse part behind '=' of line '" + line + "' to an integer", e);
          }
          if (channel < 0) {
            throw new OtherFormatException("channel number of line '" + line + "' must not be negativ");
          }
          String character = line.substring(0, posOfHash);
          if (character.isEmpty()) {
            throw new OtherFormatException("cannot interprete line '" + line + "': begins with an '='");
          }
          // A backslash, 'u' and hex digits give that code unit, and a backslash plus one
          // character gives that character; longer escapes throw a plain RuntimeException, which
          // skips the fallback.
          if (character.charAt(0) == '\\' && character.length() > 1) {
            if (character.charAt(1) == 'u') {
              character = "" + (char) Integer.parseInt(character.substring(2), 16);
            }
            else if (character.length() == 2) {
              character = character.substring(1);
            }
            else {
              throw new RuntimeException("cannot interprete line '" + line + "': begins with '\\' and " + character.length() + " sign(s) until '='.");
            }
          }
          if (character.length() > 1) {
            throw new RuntimeException("cannot interprete line '" + line + "': More than one character in front of '='");
          }
          entries.add(new Pair(channel, character.charAt(0)));
        }
        // Sorted by channel only; the sort is stable, so characters sharing a channel keep file
        // order.
        Collections.sort(entries, new Comparator<Pair<Integer, Character>>()
        {
          @Override
          public final int compare(Pair<Integer, Character> x, Pair<Integer, Character> y)
          {
            return Integer.compare(x.first, y.first);
          }
        });
        cmap = new CharMap<Integer>();
        cmap.put(0, ConfMat.NaC);
        String feld = "";
        int lastChannel = 0;
        // Channels must rise without gaps: each new channel flushes the collected characters to
        // the next key, a repeated channel appends (e.g. "a=3" then "A=3" give "aA"), and a gap
        // throws. Entries on channel 0 land at key 1.
        for (int z = 0; z < entries.size(); z++) {
          Pair<Integer, Character> pair = entries.get(z);
          int channel = pair.first;
          if (channel == lastChannel + 1) {
            cmap.put(cmap.keySet().size(), feld);
            feld = "" + pair.second;
            lastChannel++;
          }
          else if (channel == lastChannel) {
            feld += pair.second;
          }
          else {
            throw new RuntimeException("no characters found for channel number " + (lastChannel + 1) + ".");
          }
        }
        // Flushes the last channel; an empty file leaves only the NaC entry.
        if (!feld.isEmpty()) {
          cmap.put(cmap.keySet().size(), feld);
        }
      } catch (IOException e) {
        throw new RuntimeException("cannot load file " + inputFile + ".", e);
      }
    } catch (OtherFormatException parseException) {
      //try to retrieve character map with lines containing characters without "=" and numbers
      ArrayList<String> lines = new ArrayList<>();
      try (BufferedReader br = new BufferedReader(new FileReader(inputFile))) {
        for (String line; (line = br.readLine()) != null;) {
          lines.add(line);
        }
      } catch (IOException ex) {
        LOG.logThrowable(Logger2.WARN, "fallback without '=' and numbers does not work", ex);
        throw parseException.getException();
      }
      List<String> myLines = new ArrayList<>();
      Set<Character> used = new HashSet<>();
      // Empty lines are skipped, with a warning unless the line is last; a character appearing
      // twice rejects the fallback and rethrows the original format error.
      for (int z = 0; z < lines.size(); z++) {
        String line = lines.get(z);
        if (line.isEmpty()) {
          if (z < lines.size() - 1) {
            LOG.log(Logger2.WARN, "empty line in Charmap - ignore empty line");
          }
          continue;
        }
        for (char c : line.toCharArray()) {
          if (used.contains(c)) {
            RuntimeException fallbackException = new RuntimeException("character '" + c + "' is twice in CharMap");
            LOG.logThrowable(Logger2.WARN, "fallback without '=' and numbers does not work", fallbackException);
            throw parseException.getException();
          }
          used.add(c);
        }
        myLines.add(line);
      }
      cmap = new CharMap<>();
      cmap.put(0, ConfMat.NaC);
      // Line z gets key z+1, matching network channel z after the rotation in
      // runNetworkTensorflow.
      int channel = 1;
      for (int z = 0; z < myLines.size(); z++) {
        String line = myLines.get(z);
        cmap.put(channel++, line);
      }
    }
    return cmap;
  }
    
  @Override
  public ConfMat getConfMat(int i)
  {
    // Per-index and list accessors for multi-image batches always throw, as this class handles one
    // image per run.
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public List<ConfMat> getConfMats()
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean setInputs(List<ImageSource> list)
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
}
