/*
 * Stands in for a network by serving confidence matrices from a ConfMat cache instead of computing
 * them. init() sets up the char map, an empty ConfMat, a logger and the cache, which is persistent
 * when the "cache" system property is set and transient otherwise. setInput() builds a key from
 * the image id and this network's id; on a cache hit it loads that matrix, and on a miss with a
 * cache present it throws NoUpdateException. getOutput() and getOutput2D() lazily turn the loaded
 * matrix into shared 2D and 3D arrays, which update() clears. Training, modes, multi-axis access
 * and copying throw UnsupportedOperationException.
 */
package de.seltarel.reco.types;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.concurrent.CountingBarrier;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.reco.cache.ConfMatCachePersistent;
import de.seltarel.reco.cache.ConfMatCacheTransient;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class SNetworkNoUniqueID extends ParamSetOrganizer implements ISNetwork, Serializable {
	private static final long   serialVersionUID	= 1L;

	/**
	 * Key of the last setInput call, of the form imageId + "_" + networkId; with the default id it
	 * ends in "_NONE".
	 */
	transient private String    cacheKey			= null;
	transient private ConfMatCache cache			= null;
	/**
	 * Lazily filled together with imageArray by getOutput() or getOutput2D(), so both always come
	 * from the same matrix; update() resets both to null.
	 */
	transient private double[][] output2DCache	= null;
	private CharMap<Integer>    charMap			= null;
	transient private ConfMat   confMat			= null;
	/**
	 * Set once a matrix has been taken from the cache; getConfMat() then returns the matrix even
	 * if input is set.
	 */
	transient private boolean   fromCache			= false;
	transient private Logger2 logger				= null;
	private ImageFilter         filter			= null;

	protected transient double[][][] imageArray	= null;
	protected transient HybridImage    input		= null;
	protected transient HybridImage    pre_input	= null;
	/**
	 * The image preprocessor of this network.
	 */
	protected IImagePreProcess  preproc			= null;

	/**
	 * Part of every cache key, so networks sharing an id read the same cached entries.
	 */
	private String              uniqueID			= "NONE";

	protected String            name				= null;

	/**
	 * Constructor setting the name.
	 * 
	 * @param name
	 *            the name of the SNetwork
	 */
	public SNetworkNoUniqueID(String name) {
		this.name = name;
	}

	@Override
	public void init() {

		// Wraps the existing charMap, which may already be set after deserialization, in a new
		// CharMap before confMat is bound to it.
		charMap = new CharMap<Integer>(charMap);
		confMat = new ConfMat();
		confMat.setCharMap(charMap);

		logger = Logger2.forTag(getClass().getName() + "." + name);

		// select cache
		if (System.getProperty("cache") != null) {
			cache = new ConfMatCachePersistent();
			Logger2.forTag(this.getClass().getName()).log(Logger2.WARN, "ConfMats are cached in directory cache/");
		} else {
			cache = new ConfMatCacheTransient();
		}
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#setCache(de.seltarel.itrtech.reco.ISNetwork.ConfMatCache)
	 */
	@Override
	public void setCache(ConfMatCache cache) {
		this.cache = cache;
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#setInput(de.seltarel.imaging.types.ImageSource)
	 */
	@Override
	public boolean setInput(ImageSource im) {
		// The key is built before the cache check, so it is updated even when no cache is set.
		cacheKey = im.getUniqueId() + "_" + getUniqueId();

		// Without a cache the raw image is kept; getConfMat() then returns null and update()
		// throws, because nothing here computes a matrix.
		if (cache == null) {
			input = im.getImage();
		}
		// confmat in cache
		else if (cache.containsKey(cacheKey)) {
			Logger2.forTag(this.getClass().getName()).log(Logger2.TRACE, "use cached confmat for uniqueID " + cacheKey);
			confMat = cache.get(cacheKey);
			fromCache = true;
			// Cached matrices may lack a char map (for example ones stored without it), so this
			// network's map is attached.
			if (confMat.getCharMap() == null) {
				confMat.setCharMap(getCharMap());
			}
			// Clearing input makes the method return false and lets update() pass.
			input = null;
		}
		// confmat not cached
		else {
			throw new NoUpdateException("could not update NoUniqueID-SNetwork");
		}

		return input != null;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * sets the preproc of this object
	 * 
	 * @param proc
	 *            the image preprocessor
	 */
	public void setPreProc(IImagePreProcess proc) {
		preproc = proc;
		// writeLogger is empty in this class, so the message is dropped unless a subclass
		// overrides it.
		this.writeLogger(this, "change preproc to " + (proc != null ? proc.getClass().getName() : "null"));
	}

	/**
	 * sets the image filter of this object
	 * 
	 * @param filter
	 *            the image filter
	 */
	public void setFilter(ImageFilter filter) {
		this.filter = filter;
		this.writeLogger(this, "change filter to " + (filter != null ? filter.getClass().getName() : "null"));
	}

	/**
	 * gets the preproc of this object
	 * 
	 * @return the image preprocessor
	 */
	public IImagePreProcess getPreProc() {
		return preproc;
	}

	/**
	 * returns this class's image filter
	 * 
	 * @return the image filter
	 */
	public ImageFilter getFilter() {
		return this.filter;
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#update()
	 */
	@Override
	public boolean update() {
		// A raw image set through the no-cache branch can't be processed, so updating fails loudly
		// instead of returning stale output.
		if (input != null) {
			throw new NoUpdateException("could not update NoUniqueID-SNetwork");
		}

		// Dropping both derived arrays forces the next getOutput() or getOutput2D() to rebuild
		// them from the current confMat.
		imageArray = null;
		output2DCache = null;
		return false;
	}

	public class NoUpdateException extends RuntimeException {
		public NoUpdateException() {
		}

		public NoUpdateException(String text) {
			super(text);
		}
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getConfMat(int)
	 */
	@Override
	public ConfMat getConfMat(int axis) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getConfMats()
	 */
	@Override
	public List<ConfMat> getConfMats() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#setInputs(java.util.List)
	 */
	@Override
	public boolean setInputs(List<ImageSource> images) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getOutput2D(int)
	 */
	@Override
	public double[][] getOutput2D(int axis) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getOutputs2D()
	 */
	@Override
	public List<double[][]> getOutputs2D() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getBestPathProb(int)
	 */
	@Override
	public Pair<String, double[]> getBestPathProb(int axis) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getBestPathProbs()
	 */
	@Override
	public List<Pair<String, double[]>> getBestPathProbs() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getOutput(int)
	 */
	@Override
	public double[][][] getOutput(int axis) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getOutputs()
	 */
	@Override
	public List<double[][][]> getOutputs() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getOutput()
	 */
	@Override
	public double[][][] getOutput() {
		// Both getters fill both caches at once, so a later call to the other getter reuses the
		// same arrays.
		if (imageArray == null) {
			output2DCache = ConfMat.copyTo(null, getConfMat().getDoubleMat());
			imageArray = dim2toDim3(output2DCache);
		}
		return imageArray;
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getOutput2D()
	 */
	@Override
	public double[][] getOutput2D() {
		if (output2DCache == null) {
			output2DCache = ConfMat.copyTo(null, getConfMat().getDoubleMat());
			imageArray = dim2toDim3(output2DCache);
		}

		return output2DCache;
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getConfMat()
	 */
	@Override
	public ConfMat getConfMat() {
		// Returns null only when a raw image was set and no cached matrix was ever loaded;
		// otherwise the current confMat.
		return input != null && !fromCache ? null : confMat;
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getBestPathProb()
	 */
	@Override
	public Pair<String, double[]> getBestPathProb() {
		throw new UnsupportedOperationException("Not supported for dummy SNetwork");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#setError(double[][][])
	 */
	@Override
	public void setError(double[][][] network_error) {
		throw new UnsupportedOperationException("Not supported for dummy SNetwork");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#backpropError(com.belmezo.misc.concurrent.CountingBarrier)
	 */
	@Override
	public void backpropError(CountingBarrier backpropagation_finished) {
		throw new UnsupportedOperationException("Not supported for dummy SNetwork");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#changeWeights(com.belmezo.misc.concurrent.CountingBarrier)
	 */
	@Override
	public void changeWeights(CountingBarrier weights_changed) {
		throw new UnsupportedOperationException("Not supported for dummy SNetwork");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getCopyWRef()
	 */
	@Override
	public SNetworkNoUniqueID getCopyWRef() {
		throw new UnsupportedOperationException("Not supported for dummy SNetwork");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getCharMap()
	 */
	@Override
	public CharMap<Integer> getCharMap() {
		return charMap;
	}

	/**
	 * Logging is disabled for this network.
	 * 
	 * @see de.seltarel.itrtech.reco.ISNetwork#writeLogger(Object, String)
	 */
	@Override
	public void writeLogger(Object caller, String msg) {
	}

	/**
	 * convert double[][] map into double[][][] map
	 * 
	 * @param t2
	 *            double[degree][length]
	 * @return double[length][1][degree]
	 */
	public static double[][][] dim2toDim3(double[][] t2) {
		if (t2.length == 0) {
			return new double[0][][];
		}

		// Transposes [degree][length] into [length][1][degree]: for example a 3×4 input gives t3
		// of size 4×1×3, and t2[2][1] lands in t3[1][0][2]. Row 0's length is taken for all rows,
		// so rows must be equally long.
		double[][][] t3 = new double[t2[0].length][1][t2.length];
		for (int degree = 0; degree < t2.length; degree++) {
			for (int length = 0; length < t2[0].length; length++) {
				t3[length][0][degree] = t2[degree][length];
			}
		}

		return t3;
	}

	/**
	 * convert double[][][] map into double[][] map
	 * 
	 * @param t3
	 *            double[length][1][degree]
	 * @return double[degree][length]
	 */
	public static double[][] dim3toDim2(double[][][] t3) {
		// Only a y-size of 1 is accepted, matching the shape dim2toDim3 produces; an empty t3
		// fails on t3[0] with an index exception.
		if (t3[0].length != 1) {
			throw new RuntimeException("wrong size in y-dimension: " + t3[0].length);
		}

		// Inverse of dim2toDim3: a 4×1×3 input gives a 3×4 array with t2[d][s] = t3[s][0][d].
		double[][] t2 = new double[t3[0][0].length][t3.length];
		for (int d = 0; d < t2.length; d++) {
			for (int s = 0; s < t2[0].length; s++) {
				t2[d][s] = t3[s][0][d];
			}
		}

		return t2;
	}

	/**
	 * Read windows are ignored, so callers get the full cached matrix.
	 */
	@Override
	public void setReadWindowCM(float start, float end) {
		// not supported
	}

	// modes are not supported

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#activateModes(Enum[])
	 */
	@Override
	public void activateModes(Enum... modes) {
		throw new UnsupportedOperationException("Not supported for dummy SNetwork");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#deactivateModes(Enum[])
	 */
	@Override
	public void deactivateModes(Enum... modes) {
		throw new UnsupportedOperationException("Not supported for dummy SNetwork");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#changeActiveModes(boolean, Enum[])
	 */
	@Override
	public void changeActiveModes(boolean activate, Enum... modes) {
		throw new UnsupportedOperationException("Not supported for dummy SNetwork");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#setModes(Enum[])
	 */
	@Override
	public void setModes(Enum... modes) {
		throw new UnsupportedOperationException("Not supported for dummy SNetwork");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#isModeActive(Enum)
	 */
	@Override
	public boolean isModeActive(Enum mode) {
		throw new UnsupportedOperationException("Not supported for dummy SNetwork");
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#getUniqueId()
	 */
	@Override
	public String getUniqueId() {
		return uniqueID;
	}

	/**
	 * @see de.seltarel.itrtech.reco.ISNetwork#setUniqueId(String)
	 */
	@Override
	public void setUniqueId(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	/**
	 * The cache is transient and null after deserialization, so a transient cache is created to
	 * keep setInput on its cache path.
	 */
	private void readObject(java.io.ObjectInputStream in)
	        throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (cache == null) {
			cache = new ConfMatCacheTransient();
		}
	}
}
