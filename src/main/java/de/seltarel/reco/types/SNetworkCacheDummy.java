/*
 * Produces confidence matrices by looking them up in a ConfMat cache instead of computing them,
 * while meeting the ISNetwork contract. After init has copied the char map, created an empty
 * ConfMat and chosen a persistent or transient cache, setInput builds a key from the image's id
 * and this object's id: on a hit it loads the cached ConfMat and clears input, on a miss it keeps
 * the image. getOutput and getOutput2D build their arrays lazily from getConfMat, which also
 * stores the current ConfMat in the cache under that key, and update clears those arrays between
 * inputs. Training, mode and multi-input methods throw; main turns a serialized network into one
 * of these objects.
 */
package de.seltarel.reco.types;

import com.belmezo.misc.concurrent.CountingBarrier;
import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageSource;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.reco.ISNetwork;
import de.seltarel.reco.cache.ConfMatCachePersistent;
import de.seltarel.reco.cache.ConfMatCacheTransient;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.List;

/** SNetwork that gets input and outputs ConfMat.
 * The ConfMats are taken from a cache; training and back propagation of error are not supported.
 */
public class SNetworkCacheDummy extends ParamSetOrganizer implements ISNetwork, Serializable {

    private static final long serialVersionUID = 1L;

    /** key to cache map (uniqueID of image + uniqueID of this SNetworkCacheDummy). */
    private transient String cacheKey;
    /** cache for ConfMats */
    private transient ConfMatCache cache;
    /** 2 dimensional outputs. */
    private transient double[][] outputMatrix;
    /** char map of this network.
     * @see CharMap
     */
    private CharMap<Integer> charMap;
    /** ConfMat created by this network. */
    private transient ConfMat confMat;
    /** true if {@link #confMat} is already filled */
    private transient boolean confMatCached;
    /** {@link Logger2} for this network */
    private transient Logger2 logger;
    /** image filter */
    private ImageFilter filter;
    /** 3 dimensional output. */
    protected transient double[][][] imageArray;
    /** currently processed image. */
    protected transient HybridImage input;
    /** currently processed image.
     *  Before IImagePreProcess is applied. */
    protected transient HybridImage pre_input;
    /** preprocessor for this SNet */
    protected IImagePreProcess preproc;

    /**
     * Forms the second half of every cache key; null until setUniqueId or readObject sets it.
     */
    private String uniqueID;

    protected String name;

    /**
     * Only the name is set; init must run before use, since the charMap copy, confMat, logger and
     * cache are all set up there.
     */
    public SNetworkCacheDummy( String name ) {
        this.name = name;
    }

    /** ConfMat/Cache/Logger are set up and {@link #charMap} is replaced by a copy.
     */
    @Override
    public void init() {
        // charMap is the value restored by deserialization or assigned by main; the new ConfMat is
        // given the copy that replaces it.
        this.charMap = new CharMap<>( this.charMap );
        this.confMat = new ConfMat();
        this.confMat.setCharMap( this.charMap );

        this.logger = Logger2.forTag( this.getClass().getName() +
                "." + this.name );
        // Any value of the system property, even an empty one, selects the persistent cache, and
        // only its absence gives the transient one; either way a cache passed to setCache earlier
        // is replaced.
        if ( System.getProperty( "cache" ) != null ) {
            this.cache = new ConfMatCachePersistent();
            Logger2.forTag( this.getClass().getName() ).log( Logger2.WARN,
                    "ConfMats are cached in directory cache/" );
        } else {
            this.cache = new ConfMatCacheTransient();
        }
    }

    /**
     * @param cache Cache for ConfMats.
     */
    @Override
    public void setCache( ConfMatCache cache ) {
        this.cache = cache;
    }

    /** Try to get the {@link ConfMat} directly from a cache
     * or {@link ImageSource#getImage() the image}.
     * @param input input image
     * @return true if an image is set, false if the ConfMat was taken from the cache or there is no image
     */
    @Override
    public boolean setInput( final ImageSource input ) {
        boolean ok = true;

        // The key joins both ids with an underscore: image id img7 and net id netA give img7_netA,
        // and a null id appears as the text null.
        this.cacheKey = input.getUniqueId() + "_" + this.getUniqueId();
        // cache is null if setCache(null) was called or init has not run on a new object, and then
        // every input is treated as a miss.
        if ( cache != null && this.cache.containsKey( this.cacheKey ) ) {
            Logger2.forTag( this.getClass().getName() ).log( Logger2.TRACE,
                    "use cached confmat for uniqueID " + this.cacheKey );
            this.confMat = this.cache.get( this.cacheKey );
            this.confMatCached = true;
            // A cached ConfMat without a char map is given this network's map before it is used.
            if ( this.confMat.getCharMap() == null ) {
                this.confMat.setCharMap( getCharMap() );
            }
            // input stays null on a hit; update and getConfMat use this to tell a hit from a miss.
            this.input = null;
        } else {
            this.input = input.getImage();
        }

        // True only on a miss where getImage returned an image; a hit returns false even though a
        // ConfMat is ready.
        ok = this.input != null;
        return ok;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setPreProc( final IImagePreProcess preProc ) {
        this.preproc = preProc;
        // writeLogger is a no-op in this class, so this message is not logged anywhere.
        this.writeLogger( this, "change preproc to " +
                ( preProc != null ? preProc.getClass().getName() : "null" ) );
    }

    public void setFilter( final ImageFilter filter ) {
        this.filter = filter;
        this.writeLogger( this, "change filter to " +
                ( filter != null ? filter.getClass().getName() : "null" ) );
    }

    public IImagePreProcess getPreProc() {
        return this.preproc;
    }

    public ImageFilter getFilter() {
        return this.filter;
    }

    @Override
    public boolean update() {
        // An image kept by a miss cannot be turned into an output here, so update throws; after a
        // hit it drops the lazily built arrays so the next getter rebuilds them from the new
        // ConfMat, then returns false.
        if ( this.input != null ) {
            throw new RuntimeException( "could not update dummy SNetwork" );
        }

        this.imageArray = null;
        this.outputMatrix = null;

        return false;
    }

    @Override
    public double[][][] getOutput() {
        // Both arrays are built together, so after either getter runs both stay filled until
        // update clears them; building them calls getConfMat, which also writes the ConfMat to the
        // cache.
        if ( this.imageArray == null ) {
            this.outputMatrix = ConfMat.copyTo(
                    null, this.getConfMat().getDoubleMat() );
            this.imageArray = dim2toDim3( this.outputMatrix );
        }
        return this.imageArray;
    }

    @Override
    public double[][] getOutput2D() {
        if ( this.outputMatrix == null ) {
            this.outputMatrix = ConfMat.copyTo(
                    null, this.getConfMat().getDoubleMat() );
            this.imageArray = dim2toDim3( this.outputMatrix );
        }
        return this.outputMatrix;
    }

    /**
     * Copies the {@link #confMat} to the cache and returns it.
     * @return output of the last processed image in a ConfMat.
     */
    @Override
    public ConfMat getConfMat() {
        // On a miss with no ConfMat cached yet, a new one is built from outputMatrix with this
        // network's char map and marked cached, so later calls reuse it.
        if ( this.input != null && !this.confMatCached ) {
            this.confMat = new ConfMat( this.charMap );
            this.confMat.copyFrom( this.outputMatrix );
            this.confMatCached = true;
        }

        Logger2.forTag( this.getClass().getName() ).log( Logger2.TRACE,
                "put confmat in cache for uniqueID " + this.uniqueID );
        // Each call writes the entry again under the current cacheKey; with a null cache nothing
        // is stored, but the ConfMat is still returned.
        if ( this.cache != null ) {
            this.cache.put( this.cacheKey, this.confMat );
        }

        return this.confMat;
    }

    @Override
    public Pair<String, double[]> getBestPathProb() {
        throw new UnsupportedOperationException( "Not supported for dummy SNetwork" );
    }

    @Override
    public void setError( final double[][][] outGrad ) {
        throw new UnsupportedOperationException( "Not supported for dummy SNetwork" );
    }

    @Override
    public void backpropError( final CountingBarrier barrier ) {
        throw new UnsupportedOperationException( "Not supported for dummy SNetwork" );
    }

    @Override
    public void changeWeights( final CountingBarrier barrier ) {
        throw new UnsupportedOperationException( "Not supported for dummy SNetwork" );
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public SNetworkCacheDummy getCopyWRef() {
        throw new UnsupportedOperationException( "Not supported for dummy SNetwork" );
    }

    @Override
    public CharMap<Integer> getCharMap() {
        return this.charMap;
    }

    /** NO writing to logger. */
    @Override
    public void writeLogger( final Object caller, final String message ) {
        // no logging for dummy net
    }

    /**
     * Converts input matrix into 3 dimensional array.
     * @param input 2 Dimensional matrix.
     * @return 3 dimensional matrix with y dimension of length 1.
     */
    public static double[][][] dim2toDim3( final double[][] input ) {
        double[][][] result;
        // An input with no rows gives an empty array, since there is no input[0] to size the
        // result.
        if ( input.length == 0 ) {
            result = new double[0][][];
        } else {
            // Array.newInstance with three lengths creates a rectangular array of shape
            // [columns][1][rows]: a 3x2 input gives 2 elements of 1x3, and input[2][1] is written
            // to result[1][0][2]. The column count comes from row 0, so every row must be at least
            // that long.
            result = (double[][][]) Array.newInstance(
                    double.class,
                    input[0].length, 1, input.length );
            for ( int i = 0; i < input.length; i++ ) {
                for ( int j = 0; j < input[0].length; j++ ) {
                    result[j][0][i] = input[i][j];
                }
            }
        }
        return result;
    }

    /**
     * Converts the 3 dimensional array into 2 dimensional array.
     * @param input 3 dimensional matrix
     * @return 2 dimensional matrix with same values.
     * @see #dim2toDim3(double[][]) inverse
     */
    public static double[][] dim3toDim2( final double[][][] input ) {
        // only a y dimension of length 1 can be converted
        if( input[0].length != 1 ) {
            throw new RuntimeException( "wrong size in y-dimension: " + input[0].length );
        }
        // Only input[0] is checked for a middle length of 1, and an empty input fails on input[0]
        // with ArrayIndexOutOfBoundsException. The result has shape
        // [input[0][0].length][input.length] with result[i][j] = input[j][0][i], which undoes
        // dim2toDim3: a [2][1][3] input gives back a 3x2 matrix.
        double[][] result =(double[][]) Array.newInstance(
                double.class,
                input[0][0].length, input.length );
        for ( int i = 0; i < result.length; i++ ) {
            for ( int j = 0; j < result[0].length; j++ ) {
                result[i][j] = input[j][0][i];
            }
        }
        return result;
    }

    /**
     * Ignores both arguments and changes no state.
     */
    @Override
    public void setReadWindowCM( float startWindow, float endWindow ) {
        // nothing to do
    }

    @Override
    public void activateModes( Enum... modes ) {
        throw new UnsupportedOperationException( "Not supported for dummy SNetwork" );
    }

    @Override
    public void deactivateModes( Enum... modes ) {
        throw new UnsupportedOperationException( "Not supported for dummy SNetwork" );
    }

    @Override
    public void changeActiveModes( boolean active, Enum... modes ) {
        throw new UnsupportedOperationException( "Not supported for dummy SNetwork" );
    }

    @Override
    public void setModes( Enum... modes ) {
        throw new UnsupportedOperationException( "Not supported for dummy SNetwork" );
    }

    @Override
    public boolean isModeActive( Enum mode ) {
        throw new UnsupportedOperationException( "Not supported for dummy SNetwork" );
    }

    @Override
    public String getUniqueId() {
        return this.uniqueID;
    }

    /** The uniqueID identifies this SNet in the ConfMat cache.
     * @see ISNetwork#setUniqueId(String)
     * @see ISNetwork#getUniqueId()
     */
    @Override
    public void setUniqueId( String uniqueID ) {
        this.uniqueID = uniqueID;
    }

    private void readObject( ObjectInputStream in )
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // Streams written without a uniqueID fall back to the name, so cache keys still carry a
        // network id whenever a name was set.
        if ( this.uniqueID == null ) { // objects serialized without uniqueID
            this.uniqueID = this.getName();
        }

        // cache is transient and therefore null after defaultReadObject, so a transient cache is
        // installed here, which init replaces again; the other transient fields stay null or false
        // until init and setInput fill them.
        if ( this.cache == null ) {
            this.cache = new ConfMatCacheTransient();
        }
    }

    private void writeObject( ObjectOutputStream out )
            throws IOException {
        // Only the default form is written; the non-transient fields of this class are charMap,
        // filter, preproc, uniqueID and name.
        out.defaultWriteObject();
    }

    public static void main( String[] args )
            throws IOException, ClassNotFoundException {
        // Expects exactly one argument, the path of a serialized network.
        if ( args.length != 1 ) {
            throw new RuntimeException( "please set only one SNetwork as argument" );
        }

        ISNetwork net = (ISNetwork) Serializer.loadObject( args[0] );
        // The loaded network gets an empty prefix and its default parameters and is initialised
        // before its char map is read.
        net.setParamPrefix( "" );
        net.setParamSet( net.getDefaultParamSet( new ParamSet() ) );
        net.init();

        SNetworkCacheDummy dummy = new SNetworkCacheDummy( net.getName() );
        dummy.setUniqueId( net.getUniqueId() );
        // charMap is assigned directly since no setter exists; init on the new object later
        // replaces it with a copy.
        dummy.charMap = net.getCharMap();

        // Every occurrence of .sprnn or .tf in the path is replaced by .cdy, so models/a.sprnn
        // becomes models/a.cdy, and a path containing neither is written back to itself.
        Serializer.writeFile( dummy, args[0].replace( ".sprnn", ".cdy" ).replace( ".tf", ".cdy" ) );
    }

    @Override
    public ConfMat getConfMat( int k ) {
        // This and the following list and index-based methods throw; only the single-input path is
        // served.
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public List<ConfMat> getConfMats() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public boolean setInputs( List<ImageSource> input ) {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public double[][] getOutput2D( int k ) {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public List<double[][]> getOutputs2D() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public Pair<String, double[]> getBestPathProb( int k ) {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public List<Pair<String, double[]>> getBestPathProbs() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public double[][][] getOutput( int k ) {
        throw new UnsupportedOperationException( "Not supported yet." );
    }

    @Override
    public List<double[][][]> getOutputs() {
        throw new UnsupportedOperationException( "Not supported yet." );
    }
}
