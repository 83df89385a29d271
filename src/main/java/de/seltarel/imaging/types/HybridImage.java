/*
 * Keeps one image in up to eight interchangeable representations, each held in a Slot that pairs a
 * strong reference with a soft one, and builds a missing representation from whichever existing
 * one the chosen search order reaches first. The conversion getters store their result, and their
 * finally blocks trim the other representations through releasePinned or, under tracing, through
 * releaseExcept. Both end in releaseSlots, which also clears the soft references, unique id and
 * properties once nothing strong is left. Properties set on the image are pushed onto every
 * reachable representation that is a PropertyHolder. When HYBRID_IMAGE_CHECK is set, every
 * construction records its call stack in a shared registry that releaseSlots clears again and
 * printRegistryStats summarizes per creation site.
 */
package de.seltarel.imaging.types;

import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.io.ImgIO;
import de.seltarel.imaging.io.LoadMode;
import de.seltarel.imaging.util.ImageDigest;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformHolder;
import de.seltarel.math.trafo.TransformIdent;
import de.seltarel.math.util.MatrixUtil;

import com.belmezo.misc.logging.Logger2;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * image that stores its data in several representations (double, float, byte,
 * buffered, OpenCV Mat, ...) and converts between them on demand
 */
@SuppressWarnings("unchecked")
public class HybridImage extends PropertyHolder implements ImageSource, TransformHolder
{
    public static ImageChecker imageChecker = null;
    /** if true, a conversion keeps only the requested representation and drops all others */
    public static boolean      tracing      = false;
    /**
     * selects the order in which the existing representations are tried
     * when a missing representation has to be converted
     */
    public static boolean      lazyConversion = true;
    /**
     * engine setting for computing with short (16 bit) values; the image itself only carries the
     * flag
     */
    public static boolean      useShortCalc   = false;

    /**
     * Compared by name against stack frames in callerMatching to pick out the frames that belong
     * to this class.
     */
    private static final Class  classRef      = HybridImage.class;
    private final static Logger2 logger       = Logger2.forClass(HybridImage.class);
    /**
     * Shared counter behind imageId; getAndAdd on an AtomicLong hands out distinct values even
     * when images are created on several threads at once.
     */
    private static final AtomicLong idCounter = new AtomicLong();

    /**
     * Set only by the static block at the end of the class. Static initializers run in textual
     * order, so this false is assigned first and the block's value then replaces it.
     */
    private static boolean       checkingEnabled           = false;
    /**
     * Every checkInterval-th registered creation prints the registry. A negative configured value
     * still turns registration on but never satisfies the check for a positive interval, so stats
     * are then printed only at shutdown.
     */
    private static int           checkInterval             = 0;
    /**
     * Counts creations since the last periodic printout; it is only read and written while holding
     * the locationRegistry lock.
     */
    private static int           opCounter                 = 0;
    /**
     * Maps a creation-site string, one "class:line" per external stack frame, to weak entries for
     * the images created there; every access happens inside a synchronized block on this map.
     */
    private static final HashMap<String, ArrayList<ImageRef> > locationRegistry
    = new HashMap<String, ArrayList<ImageRef> >();

    /**
     * Registry key of this image. It is null when checking is off or after releaseSlots has
     * unregistered the image, which keeps a second release from touching the registry again.
     */
    private String location;
    /**
     * Bit mask of the representations that releasePinned keeps. The default -1 has every bit set,
     * so releaseExcept(-1, true) becomes releaseSlots(0, true) and nothing is dropped.
     */
    private int pinMask                                     = -1;
    /**
     * Digest of the byte representation, filled lazily by getUniqueId and cleared when setMat
     * stores a different Mat or when releaseSlots leaves the image empty.
     */
    private String uniqueId                                 = null;
    /**
     * Assigned from the shared counter during field initialization, before any constructor body
     * runs, so logCreation can already print it; copyTo later extends it to the form
     * "dstId=srcId".
     */
    private String imageId                                  = String.valueOf(HybridImage.idCounter.getAndAdd(1));

    /**
     * weak reference to a registered image together with the largest byte count seen for it
     */
    private static final class ImageRef
    {
        /**
         * weak reference to the registered image, cleared once the image was garbage collected
         */
        WeakReference<HybridImage> imageRef = null;
        /**
         * High-water mark of the image's strong byte count, kept after the image is collected so
         * getBytesWithoutGc can still report what the entry once held.
         */
        long maxBytes = 0l;

        /**
         * Every constructor registers before it stores any representation, so the first
         * updateMaxBytes call here records 0 and later stats calls raise the value.
         */
        private ImageRef( HybridImage imageRef )
        {
            if ( imageRef != null )
                {
                this.imageRef = new WeakReference<HybridImage>(imageRef);
                updateMaxBytes();
                }
        }

        /**
         * Takes the maximum of the stored value and the current byte count. Once the weak
         * reference has been cleared, the entry drops it, so later calls and the reachable counts
         * skip this entry.
         */
        final void updateMaxBytes()
            {
            if ( imageRef != null )
                {
                final HybridImage hybridImage = imageRef.get();
                if ( hybridImage != null )
                    maxBytes = Math.max(maxBytes, hybridImage.getByteCount());
                else
                    imageRef = null;
                }
            }
        }

    /**
     * holds one representation strongly and additionally through a soft reference
     */
    public abstract static class Slot<T>
        {
        /**
         * Strong holder. releaseSlots nulls only this field and leaves softRef, so get can bring
         * the data back until the garbage collector clears the soft reference.
         */
        T                             strongRef;
        /**
         * Survives a partial release so the representation can be recovered; releaseSlots clears
         * it together with all other soft references once the image becomes empty.
         */
        SoftReference<T>              softRef;

        Slot() {}

        abstract int getWidth();
        abstract int getHeight();
        abstract int getChannels();
        abstract long getByteSize();

        /**
         * Replaces both references at once, so storing null clears the slot completely. The
         * argument is returned so a conversion can store and return its result in one expression.
         */
        final synchronized T store( T _T )
            {
            if ( imageChecker != null )
                {
                final ImageChecker checker = imageChecker;
                }

            strongRef = _T;
            softRef = _T == null ? null : new SoftReference<T>( _T );
            return _T;
            }

        /**
         * A released representation whose soft reference still holds data is promoted back to
         * strong here, so after a get it again counts for isEmpty, getWidth and getByteCount.
         */
        public final synchronized T get()
            {
            if ( strongRef == null && softRef != null )
                strongRef = softRef.get();
            return strongRef;
            }

        /**
         * Describes only strongly held data. For example, a 640 by 480 double[][] gives "[[D:
         * 640x480x1". The result is null when nothing strong is held.
         */
        @Override
        public String toString()
            {
            return strongRef != null ? (strongRef.getClass().getName() + ": " + getWidth() + "x" + getHeight() + "x" + getChannels()) : null;
            }
        }

    /**
     * statistics of the images registered for one creation site
     */
    public static final class CacheStats
        {
        /**
        * the number of registered images that have not been garbage collected yet
        */
        public final int  imagesWithGc;

        /**
        * the number of registered entries, including those whose image was already
        * garbage collected
        */
        public final int  imagesWithoutGc;
        /**
        * the bytes currently held by the registered images that are still reachable
        */
        public final long bytesWithGc;
        /**
        * the sum of the largest byte counts recorded for all registered entries,
        * including those whose image was already garbage collected
        */
        public final long bytesWithoutGc;

        /**
        * a flag that indicates, if a registered image holds representations
        * that differ in width, height or number of channels
        */
        public final boolean inconsistent;

        /**
        * constructor, that calculates the stats from the given registry entries
        */
        private CacheStats( ArrayList<ImageRef> _cache )
            {
            // Each statistic walks the same entry list separately; the two byte passes also
            // refresh every entry's high-water mark on the way.
            this.imagesWithGc  = CacheStats.getImagesWithGc( _cache );
            this.imagesWithoutGc = CacheStats.getImagesWithoutGc( _cache );
            this.bytesWithGc   = CacheStats.getBytesWithGc( _cache );
            this.bytesWithoutGc  = CacheStats.getBytesWithoutGc( _cache );
            this.inconsistent  = CacheStats.getInconsistent( _cache );
            }

        /**
         * Field-by-field constructor for statistics that are already computed.
         */
        private CacheStats( int imagesWithGc
                , int imagesWithoutGc
                , long bytesWithGc
                , long bytesWithoutGc
                , boolean _inconsistent )
            {
            this.imagesWithGc   = imagesWithGc;
            this.imagesWithoutGc = imagesWithoutGc;
            this.bytesWithGc     = bytesWithGc;
            this.bytesWithoutGc  = bytesWithoutGc;
            this.inconsistent   = _inconsistent;
            }

        /**
         * Counts only entries whose image is still reachable; entries already pruned by
         * updateMaxBytes or whose image was collected are skipped.
         */
        private static int getImagesWithGc( ArrayList<ImageRef> _cache )
            {
            int retVal = 0;

            for ( final ImageRef imageRef : _cache )
                {
                if ( imageRef == null || imageRef.imageRef == null || imageRef.imageRef.get() == null )
                    continue;

                ++retVal;
                }
            return retVal;
            }

        /**
         * Every entry counts, reachable or not, because entries leave the list only when their
         * image is emptied through releaseSlots.
         */
        private static int getImagesWithoutGc( ArrayList<ImageRef> _cache )
            {
            return _cache.size();
            }

        /**
         * Sums the current strong byte counts of the reachable images and raises each visited
         * entry's high-water mark as a side effect.
         */
        private static long getBytesWithGc( ArrayList<ImageRef> _cache )
            {
            long retVal = 0;

            for ( final ImageRef imageRef : _cache )
                {
                if ( imageRef == null || imageRef.imageRef == null )
                    continue;

                final HybridImage hybridImage = imageRef.imageRef.get();
                if ( hybridImage == null )
                    continue;

                imageRef.updateMaxBytes();
                retVal += hybridImage.getByteCount();
                }
            return retVal;
            }

        /**
         * Example: an entry that peaked at 1000 bytes and whose image was collected still adds
         * 1000, while a live image now at 400 bytes that once held 900 adds 900.
         */
        private static long getBytesWithoutGc( ArrayList<ImageRef> _cache )
            {
            long retVal = 0;

            for ( final ImageRef imageRef : _cache )
                {
                imageRef.updateMaxBytes();
                retVal += imageRef.maxBytes;
                }

            return retVal;
            }

        /**
         * Compares every strong slot of each reachable image with its first strong slot in
         * collectSlots order, and the first mismatch in width, height or channels ends both loops.
         * Example: a 640x480 double[][] with one channel next to a 640x480 ByteImage with three
         * channels is inconsistent.
         */
        private static boolean getInconsistent( ArrayList<ImageRef> _cache )
            {
            boolean retVal = false;
            for ( final ImageRef imageRef : _cache )
                {
                if ( imageRef == null || imageRef.imageRef == null )
                    continue;

                final HybridImage hybridImage = imageRef.imageRef.get();
                if ( hybridImage == null )
                    continue;

                final List< Slot > slots = hybridImage.collectSlots(StorageLevel.STRONG);
                if ( slots.isEmpty() )
                    continue;

                final int refWidth  = slots.get( 0 ).getWidth();
                final int refHeight = slots.get( 0 ).getHeight();
                final int refCount  = slots.get( 0 ).getChannels();

                for ( final Slot slot : slots )
                    if ( slot.getWidth()    != refWidth  || slot.getHeight() != refHeight || slot.getChannels() != refCount )
                        {
                        retVal = true;
                        break;
                        }
                if ( retVal )
                    break;
                }
            return retVal;
            }
        }

    /**
     * Every constructor registers the creation site first and logs second, so the registry entry
     * exists before any representation is stored.
     */
    private HybridImage()
        {
        captureCreationSite();
        logCreation();
        }

    /**
     * Adopts the ByteImage's properties; the overridden setProperties then hands that map to all
     * reachable representations, here the same ByteImage.
     */
    private HybridImage( ByteImage _xyimg )
        {
        captureCreationSite();
        logCreation();
        byteImage.store( _xyimg );
        setProperties( _xyimg.getProperties() );
        }

    /**
     * Stores the sparse image as the raw representation, from which the other forms are drawn on
     * demand, and adopts its properties.
     */
    private HybridImage( SparseBinaryImage _xyimg )
        {
        captureCreationSite();
        logCreation();
        rawData.store( _xyimg );
        setProperties( _xyimg.getProperties() );
        }

    /**
     * The BufferedImage becomes the only representation, and its properties are derived through
     * ImageUtils.
     */
    private HybridImage( BufferedImage _input )
        {
        captureCreationSite();
        logCreation();
        bufferedData.store( _input );
        setProperties( ImageUtils.getProperties( _input ) );
        }

    /**
     * Reads the whole stream into a byte array and decodes it with the loader's default mode,
     * while the byte[] constructor asks for grayscale.
     */
    private HybridImage( InputStream _input )
        {
        captureCreationSite();
        logCreation();
        loadFromBytes( ImgIO.readStream( _input ), false );
        }

    /**
     * Loads into a temporary image, copies it into this one and then empties the temporary, which
     * also releases any Mat its soft reference still reaches.
     */
    private HybridImage( String _filename )
        {
        captureCreationSite();
        logCreation();
        final ImgIO imgIO = new ImgIO(false);
        final HybridImage hybridImage = imgIO.loadImage( _filename );
        hybridImage.copyTo(this);
        hybridImage.releaseSlots( -1, false );
        }
    
    /**
     * Stores the given Mat itself, not a copy; setMat or an emptying releaseSlots later calls
     * release on it.
     */
    private HybridImage( Mat _mat )
    {
        captureCreationSite();
        logCreation();
        matData.store( _mat );
    }

    /**
     * HybridImage from encoded image bytes, loaded as grayscale
     * @param arr bytes containing image data 
     */
    private HybridImage(byte[] arr)
    {
        captureCreationSite();
        logCreation();
        loadFromBytes(arr, true);
    }

    /**
     * The array is stored by reference, so later changes made by the caller show up in this image.
     */
    private HybridImage( double[][] _data )
        {
        captureCreationSite();
        logCreation();
        doubleData.store( _data );
        }

    private HybridImage( float[][] _data )
        {
        captureCreationSite();
        logCreation();
        floatData.store( _data );
        }

    /**
     * The fixed order double, float, buffered, byte, raw, tile, row, mat decides which slot
     * getWidth, getHeight and the consistency check take as their reference.
     */
    private List< Slot > collectSlots( StorageLevel _storageLevel )
    {
        List< Slot > retVal = new ArrayList< Slot >();
        HybridImage.addIfStored(retVal, doubleData, _storageLevel);
        HybridImage.addIfStored(retVal, floatData, _storageLevel);
        HybridImage.addIfStored(retVal, bufferedData, _storageLevel);
        HybridImage.addIfStored(retVal, byteImage, _storageLevel);
        HybridImage.addIfStored(retVal, rawData, _storageLevel);
        HybridImage.addIfStored(retVal, tileData, _storageLevel);
        HybridImage.addIfStored(retVal, rowData, _storageLevel);
        HybridImage.addIfStored(retVal, matData, _storageLevel);
        return retVal;
    }

    /**
     * STRONG lists slots with a strong reference, SOFT also those whose soft reference still holds
     * data, and NONE every slot.
     */
    @SuppressWarnings("rawtypes")
    private static void addIfStored( List< Slot > _list, Slot _imageRef, StorageLevel _storageLevel )
    {
        switch ( _storageLevel )
            {
            case STRONG:
                {
                if ( _imageRef.strongRef != null )
                    _list.add( _imageRef );
                break;
                }
            case SOFT:
                {
                if ( _imageRef.strongRef != null || ( _imageRef.softRef != null && _imageRef.softRef.get() != null ) )
                    _list.add( _imageRef );
                break;
                }
            case NONE:
                {
                _list.add( _imageRef );
                break;
                }
            }
    }

    /**
     * Builds all stats while holding the registry lock, so the counts come from one consistent
     * state of the map.
     */
    private static HashMap< String, CacheStats > snapshotRegistry()
        {
        final HashMap< String, CacheStats > retVal;
        retVal = new HashMap< String, CacheStats >();
        synchronized ( HybridImage.locationRegistry )
            {
            final Set< Entry< String, ArrayList< ImageRef > > > locationEntries = HybridImage.locationRegistry.entrySet();
            for ( final Iterator< Entry< String, ArrayList< ImageRef > > > it = locationEntries.iterator(); it.hasNext(); )
                {
                final Entry< String, ArrayList< ImageRef > > locationEntry = it.next();
                retVal.put( locationEntry.getKey(), new CacheStats( locationEntry.getValue() ) );
                }
            }
        return retVal;
        }

    /**
     * prints the statistics of all registered creation sites to stdout
     */
    public static void printRegistryStats()
        {
        // Sorted in ascending order, so the creation sites holding the most bytes are printed
        // last, nearest the end of the output.
        final ArrayList< Entry< String, CacheStats > > registryEntries;
        registryEntries = new ArrayList< Entry< String, CacheStats > >( HybridImage.snapshotRegistry().entrySet() );
        /**
         * sorting
         */
        Collections.sort( registryEntries, new Comparator< Entry< String, CacheStats > >()
            {
            @Override
            public int compare( Entry< String, CacheStats > _lhs, Entry< String, CacheStats > _rhs )
                {
                int retVal = 0;
                final CacheStats lhsCacheStats = _lhs.getValue();
                final CacheStats rhsCacheStats = _rhs.getValue();

                // Ties on peak bytes fall through to current bytes, then to the number of entries
                // and finally to the number of reachable images.
                if ( retVal == 0 )
                    retVal = Long.compare( lhsCacheStats.bytesWithoutGc, rhsCacheStats.bytesWithoutGc );
                if ( retVal == 0 )
                    retVal = Long.compare( lhsCacheStats.bytesWithGc,    rhsCacheStats.bytesWithGc );
                if ( retVal == 0 )
                    retVal = Integer.compare( lhsCacheStats.imagesWithoutGc, rhsCacheStats.imagesWithoutGc );
                if ( retVal == 0 )
                    retVal = Integer.compare( lhsCacheStats.imagesWithGc,    rhsCacheStats.imagesWithGc );

                return  retVal;
                }
            } );

        // Each location key already ends with a newline, so the first println after it starts on a
        // line of its own.
        for ( final Entry< String, CacheStats > entry : registryEntries )
            {
            System.out.print( "location:\n" + entry.getKey() );
            System.out.println( "num of images   w/  GC: " + entry.getValue().imagesWithGc );
            System.out.println( "num of images   w/o GC: " + entry.getValue().imagesWithoutGc );
            System.out.println( "bytes in images w/  GC: " + entry.getValue().bytesWithGc );
            System.out.println( "bytes in images w/o GC: " + entry.getValue().bytesWithoutGc );

            if ( entry.getValue().inconsistent )
                System.out.println( "inconsistent   : " + "true" );

            System.out.println( "" );
            }
        }

    /**
     * @return the last method of this class on the stack whose name matches the pattern, followed by "()"
     */
    private static String callerMatching(String _pattern)
        {
        // Stays empty when no frame matches, giving the result "()".
        String retVal = "";
        // A fresh Throwable captures the current call stack; index 0 is the innermost frame, here
        // callerMatching itself.
        final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        final Pattern pattern = Pattern.compile(_pattern);
        for ( int i = 0; i < stackTrace.length; ++i )
            {
            final StackTraceElement element = stackTrace[ i ];
            final String className = element.getClassName();

            final String methodName = element.getMethodName();
            final boolean match = pattern != null
                            && className.equals( HybridImage.classRef.getName() )
                            && pattern.matcher( methodName ).find();

            // Frames are logged only when trace logging is on: frames of other classes, plus the
            // frames of this class that match.
            if ( logger.isTraceEnabled() && ( !className.equals( HybridImage.classRef.getName() ) || match ) )
                logger.log( Logger2.TRACE, "at " + className + ":" + element.getLineNumber() + ":" + methodName + "()" );

            // Later frames overwrite earlier matches, so the outermost match wins. Example: copy
            // calls create, whose constructor calls logCreation; the matching frames are <init>
            // and then copy, so the result is "copy()".
            if ( match )
                retVal = methodName;
            }
        return retVal + "()";
        }

    /**
     * helper method that registers/unregisters the current object for the caching purposes
     * @param _register if enabled, the current object is enrolled for the cache, if false, it is unenrolled 
     * @return the number of entries registered for the current location
     */
    private int updateRegistry(boolean _register)
        {
        // The caller must hold the locationRegistry lock; captureCreationSite and releaseSlots
        // both call this inside that lock.
        int   retVal   = 0;
        ArrayList< ImageRef > cache;

        // Creates the list even for an unregister, so the size returned below is defined;
        // releaseSlots removes the location when that size is 0.
        cache = HybridImage.locationRegistry.get(location);
        if ( cache == null )
            HybridImage.locationRegistry.put(location, cache = new ArrayList< ImageRef >() );

        // Only the first entry referring to this image is removed, found by identity with ==
        // rather than by equals.
        if ( !_register )
            { /** we have to remove an entry */
            for ( int i = 0; i < cache.size(); ++i )
                {
                final ImageRef imageRef = cache.get( i );
                if ( imageRef != null && imageRef.imageRef != null && imageRef.imageRef.get() == this )
                    {
                    cache.remove( i );
                    break;
                    }
                }
            }
        else
            /** we have to add an entry */
            cache.add( new ImageRef( this ) );

        /** just for counting purposes */
        retVal = cache.size();

        // Zero tells releaseSlots that the site has no entries left.
        return retVal;
        }
    
    /**
     * registers current image to enroll for statistics
     */
    private void captureCreationSite()
        {
        // With checking off no location is set, so releaseSlots never touches the registry for
        // this image.
        if ( !HybridImage.checkingEnabled )
            return;

        synchronized ( HybridImage.locationRegistry )
            {
            // Example: with an interval of 100, the 100th creation prints the stats and resets the
            // counter, so the next printout comes after another 100 creations. Because of the
            // pre-increment, the first creation counts as 1.
            if ( HybridImage.checkInterval > 0 && ++HybridImage.opCounter % HybridImage.checkInterval == 0 )
                {
                HybridImage.printRegistryStats();

                /**
                 * restart
                 */
                HybridImage.opCounter = 0;
                }

            // Frames of this class are skipped, so images created from the same external call line
            // share one key, whichever factory and constructor they went through.
            final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            final StringBuilder sb = new StringBuilder();
            for ( int i = 0; i < stackTrace.length; ++i )
                {
                final StackTraceElement element = stackTrace[ i ];
                final String className = element.getClassName();
                if ( className.equals( HybridImage.class.getName() ) )
                    continue;

                /**
                 * building complete location
                 */
                sb.append( className ).append( ":" ).append( element.getLineNumber() ).append( "\n" );
                }
            // Every remaining frame is part of the key, so it identifies the whole external call
            // chain, not only the direct caller.
            location = sb.toString();

            /**
             * registering by adding
             */
            updateRegistry(true);
            }
        }
    
    /**
     * Returns early unless debug logging is on, so the stack walk in callerMatching runs only when
     * its message is written.
     */
    private void logCreation()
        {
        if ( !logger.isDebugEnabled() )
            return;

        // The pattern picks the outermost copy, getAs, newInstance or constructor frame of this
        // class as the reported origin.
        final String msg = "id: " + imageId + " - " + HybridImage.callerMatching("^(?:copy|getAs|newInstance|<init>)");
        logger.log(Logger2.DEBUG, msg);
        }
    
    /**
     * creates a deep copy of this HybridImage, all internal raster data arrays
     * are copied. Take care for RAM usage!
     */
    public final HybridImage copy()
        {
        // create leaves the destination empty, so copyTo can fill it without clearing anything
        // first.
        final HybridImage dst = HybridImage.create();
        copyTo( dst );
        return dst;
        }
    
    /**
     * copies this HybridImage's contents to the supplied destination
     */
    public final void copyTo(final HybridImage dst)
        {
        // The finally block trims both images even when a copy step throws.
        try {
            dst.pinMask        = pinMask;
            dst.uniqueId       = uniqueId;
            // Keeps the destination's own id and appends the source's, e.g. "12=5" when image 5 is
            // copied into image 12.
            dst.imageId        = dst.imageId + "=" + imageId;

            dst.mergeProperties( getProperties() );

            if (doubleData.get() != null) dst.doubleData.store(HybridImage.copyDoubles(doubleData.get()));
            if (floatData.get() != null) dst.floatData.store(HybridImage.copyFloats(floatData.get()));
            // The buffered image is copied by way of a deep copy of the byte representation, which
            // fetchByteImage builds on this image if it is missing. The destination gets both that
            // ByteImage and a BufferedImage rebuilt from it.
            if (bufferedData.get() != null) {
                final ByteImage byteCopy = this.fetchByteImage().deepCopy();
                dst.byteImage.store(byteCopy);
                dst.bufferedData.store(byteCopy.toBufferedImage());
            }

            // If a byte representation exists here, including one just built by fetchByteImage
            // above, it replaces the destination's ByteImage with its copy, while the
            // BufferedImage from the deep copy stays.
            if (byteImage.get() != null) dst.byteImage.store(byteImage.get().copy());

            if (rawData.get() != null) dst.rawData.store(rawData.get().copy());
            if (tileData.get() != null) dst.tileData.store(tileData.get().deepCopy());
            if (rowData.get() != null) dst.rowData.store(rowData.get().copy());
            // Mat.clone copies the pixel data, so releasing one of the two Mats later leaves the
            // other intact.
            if (matData.get() != null) dst.matData.store(matData.get().clone());

            dst.logCreation();
        } finally {
            // With the default pinMask of -1 this keeps everything; with a narrower mask, both
            // images drop their unpinned representations once the copy is done.
            this.releasePinned();
            dst.releasePinned();
        }
    }
    
    // ################################################
    // BEGIN FACTORY METHODS
    // ################################################

    @Override
    public HybridImage getImage()
    {
        // Lets the image act as its own ImageSource.
        return this;
    }
    
    /**
     * Returns an image with no representation; isEmpty stays true until a setter or a copy stores
     * data.
     */
    public static HybridImage create()
        {
        return new HybridImage();
        }

    /**
     * Like every from factory except fromRawData, a null argument yields null instead of an image.
     */
    public static HybridImage fromPath( String _filename )
        {
        return _filename == null ? null : new HybridImage( _filename );
        }

    public static HybridImage fromStream( InputStream _input )
        {
        return _input == null ? null : new HybridImage( _input );
        }

    public static HybridImage fromDoubles( double[][] _data )
        {
        return _data == null ? null : new HybridImage( _data );
        }

    public static HybridImage fromFloats( final float[][] _data )
        {
        return _data == null ? null : new HybridImage( _data );
        }

    public static HybridImage fromBufferedImage( BufferedImage _img )
        {
        return _img == null ? null : new HybridImage( _img );
        }

    public static HybridImage fromByteImage( ByteImage _image )
        {
        return _image == null ? null : new HybridImage( _image );
        }

    /**
     * The rows are wrapped into a ByteImage first, so the image starts with a byte representation
     * and that image's properties.
     */
    public static HybridImage fromByteRows( byte[][] _in )
        {
        return _in == null ? null : HybridImage.fromByteImage( new ByteImage( _in ) );
        }

    public static HybridImage fromBytes(final byte[] _in )
        {
        return _in == null ? null : new HybridImage( _in );
        }
    
    /**
     * No null check here: the constructor calls getProperties on the argument, so null input
     * throws NullPointerException.
     */
    public static HybridImage fromRawData( SparseBinaryImage _in )
        {
        return new HybridImage( _in );
        }

    /**
     * wraps an OpenCV Mat in a HybridImage
     * @param _mat OpenCV Mat to be wrapped in the returned HybridImage
     */
    public static HybridImage fromMat( Mat _mat )
        {
        return _mat == null ? null : new HybridImage( _mat );
        }
    
    // ################################################
    // END FACTORY METHODS
    // ################################################
    public Slot<Mat> matData =  new Slot<Mat>()
    {
        // Width is the Mat's column count and height its row count; an absent Mat reports 0 for
        // all three sizes.
        @Override
        final int getWidth()
        {
            return strongRef == null ? 0 : strongRef.cols();
        }

        @Override
        final int getHeight()
        {
            return strongRef == null ? 0 : strongRef.rows();
        }

        @Override
        final int getChannels()
        {
            return strongRef == null ? 0 : strongRef.channels();
        }

        @Override
        public final String toString()
        {
            // Names the element type through CvType, e.g. "CV_8UC3", instead of printing a plain
            // channel count.
            return strongRef == null ? null : strongRef.getClass().getName() + ": " + getWidth() + "x" + getHeight()
                            + "x" + CvType.typeToString( strongRef.type() );
        }

        @Override
        final long getByteSize()
        {
            return strongRef == null ? 0 : ImageSizes.byteSize( strongRef );
        }
    };

    /**
     * Same as fetchMat; both hold the image monitor for the whole conversion and the trim that
     * follows.
     */
    public final synchronized Mat getMat()
    {
        return convertToMat();
    }

    public final synchronized Mat fetchMat()
    {
        return convertToMat();
    }

    private Mat convertToMat()
    {
        try {
            // Loads the OpenCV bridge before any Mat is touched, even when a Mat is already
            // stored.
            OpenCvBridge.load();
            if (matData.get() != null) return matData.get();

            logCreation();

            // Converts from the whole image through OpenCvBridge and keeps the result; unlike the
            // other converters there is no search order here.
            return matData.store(OpenCvBridge.imageToMat(this));
        } finally {
            // Runs even after an exception. Under tracing, every representation except the Mat is
            // dropped, while at least one is kept.
            if (HybridImage.tracing) releaseExcept(MAT_DATA, true);
            else                    releasePinned();
        }
    }

    /**
     * replaces all representations by the given Mat, releasing the previously stored one
     */
    public final synchronized HybridImage setMat( Mat _mat )
    {
        // Drops the strong references of all other representations without keeping a minimum. If
        // no strong Mat was held, the image counts as empty at this point, so soft references,
        // unique id and properties are cleared and a Mat reachable only softly is released.
        releaseExcept( MAT_DATA, false );
        final Mat previous = matData.get();
        // Storing the same Mat again changes nothing and keeps the unique id; a different Mat
        // releases the previous native buffer and clears the id, so getUniqueId computes it anew.
        if ( previous != _mat )
            {
            if ( previous != null )
                previous.release();
            uniqueId = null;
            matData.store( _mat );
            }
        return this;
    }

    public Slot<double[][]> doubleData = new Slot<double[][]>()
            {
                @Override
                final int getWidth()
                    {
                    // Width is the length of the first row, so a jagged array reports that row's
                    // length; an array with no rows gives 0.
                    return strongRef == null || strongRef.length <= 0 ? 0 : strongRef[ 0 ].length;
                    }

                @Override
                final int getHeight()
                    {
                    return strongRef == null ? 0 : strongRef.length;
                    }

                @Override
                final int getChannels()
                    {
                    // A plain double matrix always counts as one channel, even when it is empty.
                    return 1;
                    }

                @Override
                final long getByteSize()
                    {
                    return strongRef == null ? 0 : ImageSizes.byteSize( strongRef );
                    }
            };

    public Slot<float[][]> floatData = new Slot<float[][]>()
            {
                @Override
                final int getWidth()
                    {
                    return strongRef == null || strongRef.length <= 0 ? 0 : strongRef[ 0 ].length;
                    }

                @Override
                final int getHeight()
                    {
                    return strongRef == null ? 0 : strongRef.length;
                    }

                @Override
                final int getChannels()
                    {
                    return 1;
                    }

                @Override
                final long getByteSize()
                    {
                    return strongRef == null ? 0 : ImageSizes.byteSize( strongRef );
                    }
            };

    Slot<BufferedImage> bufferedData = new Slot<BufferedImage>()
            {
                @Override
                final int getWidth()
                    {
                    return strongRef == null ? 0 : strongRef.getWidth();
                    }

                @Override
                final int getHeight()
                    {
                    return strongRef == null ? 0 : strongRef.getHeight();
                    }

                @Override
                final int getChannels()
                    {
                    // Counts color components only, so an alpha channel does not add to the count.
                    return strongRef == null ? 0 : strongRef.getColorModel().getNumColorComponents();
                    }

                @Override
                final long getByteSize()
                    {
                    return strongRef == null ? 0 : ImageSizes.byteSize( strongRef );
                    }
            };

    /**
     * Holds the image monitor while the conversion runs with _lock true, so unpinned
     * representations are trimmed once at the end.
     */
    public final synchronized BufferedImage getBufferedData()
        {
        return toBufferedImage(true);
        }
    
    /**
     * returns the buffered image representation, converting it from another representation if needed
     * @param _lock if true, the unpinned representations are released afterwards
     */
    private BufferedImage toBufferedImage(final boolean _lock)
        {
        // Each branch converts from the first representation found and stores the result, so the
        // next call returns it directly without converting again.
        try {
            // With lazyConversion off, the double and float matrices are tried first; with it on,
            // the ByteImage and the Mat come first.
            if (!HybridImage.lazyConversion) {
                if (bufferedData.get() != null) return bufferedData.get();

                logCreation();

                if (doubleData.get() != null) return bufferedData.store(ImageConverter.doubleMatrixToImage(doubleData.get()));
                if (floatData.get() != null) return bufferedData.store(ImageConverter.floatMatrixToImage(floatData.get()));
                if (byteImage.get() != null) return bufferedData.store(byteImage.get().toBufferedImage());
                if (tileData.get() != null) return bufferedData.store(tileData.get().toBufferedImage());
                if (rowData.get() != null) return bufferedData.store(rowData.get().toBufferedImage());
                // The raw image is drawn into a ByteImage that is kept as well, so this branch
                // adds two representations.
                if (rawData.get() != null) return bufferedData.store(byteImage.store(rawData.get().draw()).toBufferedImage());
                // A Mat first becomes a ByteImage, and the nested call then finds it and builds
                // the BufferedImage. Passing false leaves the trim to this outer call. If
                // matToByteRaster returns null, the store yields null and the search continues.
                if (matData.get() != null && byteImage.store(OpenCvBridge.matToByteRaster( matData.get())) != null) return toBufferedImage(false);
            } else {
                if (bufferedData.get() != null) return bufferedData.get();

                logCreation();

                if (byteImage.get() != null) return bufferedData.store(byteImage.get().toBufferedImage());
                if (matData.get() != null && byteImage.store(OpenCvBridge.matToByteRaster( matData.get())) != null) return toBufferedImage(false);
                if (tileData.get() != null) return bufferedData.store(tileData.get().toBufferedImage());
                if (rowData.get() != null) return bufferedData.store(rowData.get().toBufferedImage());
                if (doubleData.get() != null) return bufferedData.store(ImageConverter.doubleMatrixToImage(doubleData.get()));
                if (floatData.get() != null) return bufferedData.store(ImageConverter.floatMatrixToImage(floatData.get()));
                if (rawData.get() != null) return bufferedData.store(byteImage.store(rawData.get().draw()).toBufferedImage());
            }
            // Reached when none of the tried representations exists, or when the Mat conversion
            // returned null.
            return null;
        } finally {
            // Under tracing the trim also runs in the nested call made for a Mat, and both leave
            // the BufferedImage as the one strong representation.
            if (HybridImage.tracing) releaseExcept(BUFFERED_DATA, true);
            else if (_lock)         releasePinned();
        }
    }

    /**
     * Returns the double matrix, converting when needed; the result is null when the image holds
     * no data at all.
     */
    public final synchronized double[][] getDoubleData()
        {
        return toDoubles(true);
        }
    
    public final synchronized float[][] getFloatData()
        {
        return toFloats(true);
        }
    
    /**
     * Both orders end in a stored double matrix. Intermediate forms made on the way, such as
     * floats from a FloatImage or a ByteImage from raw data, are stored too and later trimmed like
     * any other unpinned representation.
     */
    private double[][] toDoubles(final boolean _lock)
        {
        try {
            if (!HybridImage.lazyConversion) {
                if (doubleData.get() != null) return doubleData.get();

                logCreation();

                if (floatData.get() != null) return doubleData.store(ImageConverter.toDoubleMatrix(floatData.get()));
                if (bufferedData.get() != null) return doubleData.store(ImageConverter.imageToDoubles(bufferedData.get()));
                if (byteImage.get() != null) return doubleData.store(ImageConverter.byteImageToDoubles(byteImage.get()));
                if (tileData.get() != null) return doubleData.store(ImageConverter.grayscaleOfChannels(tileData.get().planes));
                // The FloatImage is reduced to one float channel through grayscaleOfFloatChannels,
                // kept as the float representation, and then widened to doubles.
                if (rowData.get() != null) return doubleData.store(ImageConverter.toDoubleMatrix(floatData.store(ImageConverter.grayscaleOfFloatChannels(rowData.get().pixels))));
                if (rawData.get() != null) return doubleData.store(ImageConverter.byteImageToDoubles(byteImage.store(rawData.get().draw())));
                // A Mat becomes a DoubleImage first; in both orders the tile branch comes before
                // the Mat branch, so the nested call reduces that image's channels to one matrix.
                if (matData.get() != null && tileData.store(OpenCvBridge.matToDoubleRaster( matData.get())) != null) return toDoubles(false);
            } else {
                if (doubleData.get() != null) return doubleData.get();

                logCreation();

                // With lazyConversion on, the DoubleImage and the Mat are preferred over all other
                // sources.
                if (tileData.get() != null) return doubleData.store(ImageConverter.grayscaleOfChannels(tileData.get().planes));
                if (matData.get() != null && tileData.store(OpenCvBridge.matToDoubleRaster( matData.get())) != null) return toDoubles(false);
                if (floatData.get() != null) return doubleData.store(ImageConverter.toDoubleMatrix(floatData.get()));
                if (rowData.get() != null) return doubleData.store(ImageConverter.toDoubleMatrix(floatData.store(ImageConverter.grayscaleOfFloatChannels(rowData.get().pixels))));
                if (bufferedData.get() != null) return doubleData.store(ImageConverter.imageToDoubles(bufferedData.get()));
                if (byteImage.get() != null) return doubleData.store(ImageConverter.byteImageToDoubles(byteImage.get()));
                if (rawData.get() != null) return doubleData.store(ImageConverter.byteImageToDoubles(byteImage.store(rawData.get().draw())));
            }
            return null;
        } finally {
            // Nested calls pass false, so outside tracing only the outermost call trims.
            if (HybridImage.tracing) releaseExcept(DOUBLE_DATA, true);
            else if (_lock)         releasePinned();
        }
    }
    
    /**
     * Example with lazyConversion on and only a Mat stored: the Mat becomes a FloatImage, the next
     * call turns that into a float matrix and stores it, and a third call returns it. Only the
     * first call, which has _lock true, trims.
     */
    private float[][] toFloats(final boolean _lock)
        {
        try {
            if (!HybridImage.lazyConversion) {
                if (floatData.get() != null) return floatData.get();

                logCreation();

                if (doubleData.get() != null) return floatData.store(ImageConverter.toFloatMatrix(doubleData.get()));
                if (bufferedData.get() != null) return floatData.store(ImageConverter.imageToFloats(bufferedData.get()));
                if (byteImage.get() != null) return floatData.store(ImageConverter.byteImageToFloats(byteImage.get()));
                // Combining store with != null lets a null from the converter fall through to the
                // next branch instead of returning null.
                if (rowData.get() != null && floatData.store(ImageConverter.grayscaleOfFloatChannels(rowData.get().pixels)) != null) return toFloats(false);
                // The DoubleImage is reduced to a double matrix, and the nested call then narrows
                // that matrix to floats through toFloatMatrix.
                if (tileData.get() != null && doubleData.store(ImageConverter.grayscaleOfChannels(tileData.get().planes)) != null) return toFloats(false);
                if (rawData.get() != null) return floatData.store(ImageConverter.byteImageToFloats(byteImage.store(rawData.get().draw())));
                if (matData.get() != null && rowData.store(OpenCvBridge.matToFloatRaster( matData.get())) != null) return toFloats(false);
            } else {
                if (floatData.get() != null) return floatData.get();

                logCreation();

                if (doubleData.get() != null) return floatData.store(ImageConverter.toFloatMatrix(doubleData.get()));
                if (rowData.get() != null && floatData.store(ImageConverter.grayscaleOfFloatChannels(rowData.get().pixels)) != null) return toFloats(false);
                if (tileData.get() != null && doubleData.store(ImageConverter.grayscaleOfChannels(tileData.get().planes)) != null) return toFloats(false);
                if (matData.get() != null && rowData.store(OpenCvBridge.matToFloatRaster( matData.get())) != null) return toFloats(false);
                if (bufferedData.get() != null) return floatData.store(ImageConverter.imageToFloats(bufferedData.get()));
                if (byteImage.get() != null) return floatData.store(ImageConverter.byteImageToFloats(byteImage.get()));
                if (rawData.get() != null) return floatData.store(ImageConverter.byteImageToFloats(byteImage.store(rawData.get().draw())));
            }
            return null;
        } finally {
            if (HybridImage.tracing) releaseExcept(FLOAT_DATA, true);
            else if (_lock)         releasePinned();
        }
    }
    
    /**
     * Clears every representation, the unique id and the properties before storing, so the new
     * matrix becomes the only data. With checking on, this also removes the image from the
     * registry, which then no longer tracks it.
     */
    public final synchronized HybridImage setDoubleData( double[][] _data )
        {
        releaseSlots( -1, false );

        doubleData.store( _data );

        return this;
        }

    /**
     * Same clearing as setDoubleData, with a float matrix as the only data afterwards.
     */
    public final synchronized HybridImage setFloatData( float[][] _data )
        {
        releaseSlots( -1, false );

        floatData.store( _data );

        return this;
        }

    Slot<ByteImage> byteImage = new Slot<ByteImage>()
            {
                @Override
                final int getWidth()
                    {
                    return strongRef == null ? 0 : strongRef.width;
                    }

                @Override
                final int getHeight()
                    {
                    return strongRef == null ? 0 : strongRef.height;
                    }

                @Override
                final int getChannels()
                    {
                    return strongRef == null ? 0 : strongRef.channels;
                    }

                @Override
                final long getByteSize()
                    {
                    return strongRef == null ? 0 : ImageSizes.byteSize( strongRef );
                    }
            };
    
    /**
     * Identical to fetchByteImage.
     */
    public final synchronized ByteImage getByteImage()
        {
        return convertToByteImage();
        }
    public final synchronized ByteImage fetchByteImage()
        {
        return convertToByteImage();
        }
    
    /**
     * Unlike the other converters it has no _lock parameter, so every call runs the trim step in
     * its finally block.
     */
    private ByteImage convertToByteImage()
        {   
            try {
                if (!HybridImage.lazyConversion) {
                    if (byteImage.get() != null) return byteImage.get();

                    logCreation();

                    if (tileData.get() != null) return byteImage.store( new ByteImage( tileData.get() ) );
                    if (rowData.get() != null) return byteImage.store( new ByteImage( rowData.get() ) );
                    if (bufferedData.get() != null) return byteImage.store( new ByteImage( bufferedData.get() ) );
                    // A matrix carries no properties, so the converted ByteImage receives this
                    // image's map before it is stored.
                    if (doubleData.get() != null) {
                        final ByteImage converted = ImageConverter.doublesToByteImage(doubleData.get());
                        converted.setProperties(getProperties());
                        return byteImage.store(converted);
                    }
                    if (floatData.get() != null) {
                        final ByteImage converted = ImageConverter.floatsToByteImage(floatData.get());
                        converted.setProperties(getProperties());
                        return byteImage.store(converted);
                    }
                    // The sparse image is drawn into a new ByteImage.
                    if (rawData.get() != null) return byteImage.store(rawData.get().draw());
                    if (matData.get() != null) {
                        final ByteImage converted = OpenCvBridge.matToByteRaster( matData.get() );
                        converted.setProperties(getProperties());
                        return byteImage.store(converted);
                    }
                } else {
                    if (byteImage.get() != null) return byteImage.get();

                    logCreation();

                    // This order differs from the other one only in trying the Mat before the
                    // double and float matrices.
                    if (tileData.get() != null) return byteImage.store( new ByteImage( tileData.get() ) );
                    if (rowData.get() != null) return byteImage.store( new ByteImage( rowData.get() ) );
                    if (bufferedData.get() != null) return byteImage.store( new ByteImage( bufferedData.get() ) );
                    if (matData.get() != null) {
                        final ByteImage converted = OpenCvBridge.matToByteRaster( matData.get() );
                        converted.setProperties(getProperties());
                        return byteImage.store(converted);
                    }
                    if (doubleData.get() != null) {
                        final ByteImage converted = ImageConverter.doublesToByteImage(doubleData.get());
                        converted.setProperties(getProperties());
                        return byteImage.store(converted);
                    }
                    if (floatData.get() != null) {
                        final ByteImage converted = ImageConverter.floatsToByteImage(floatData.get());
                        converted.setProperties(getProperties());
                        return byteImage.store(converted);
                    }
                    if (rawData.get() != null) return byteImage.store(rawData.get().draw());
                }
                // Reached when nothing is stored; the finally block then passes null to
                // propagateMap, which ignores it.
                return null;
            } finally {
                // Also runs for a ByteImage that was already present, so an existing ByteImage
                // receives this image's properties on every call.
                propagateMap((PropertyHolder) byteImage.get());

                if (HybridImage.tracing) releaseExcept(BYTE_IMAGE, true);
                else                    releasePinned();

            }
        }

    public final synchronized HybridImage setByteImage( ByteImage _data )
        {
        // Clears all data, the id and the properties first, then adopts the ByteImage's
        // properties, which setProperties also hands back to that ByteImage.
        releaseSlots( -1, false );

        byteImage.store( _data );
        setProperties( _data.getProperties() );

        return this;
        }
    
    public Slot<DoubleImage> tileData = new Slot<DoubleImage>()
            {
                @Override
                final int getWidth()
                    {
                    return strongRef == null ? 0 : strongRef.width;
                    }

                @Override
                final int getHeight()
                    {
                    return strongRef == null ? 0 : strongRef.height;
                    }

                @Override
                final int getChannels()
                    {
                    return strongRef == null ? 0 : strongRef.channels;
                    }

                @Override
                final long getByteSize()
                    {
                    return strongRef == null ? 0 : ImageSizes.byteSize( strongRef );
                    }
            };

    /**
     * Holds the image monitor and trims unpinned representations once the DoubleImage is
     * available.
     */
    public final synchronized DoubleImage getTileData()
    {
        return convertToTile(true);
    }
    
    /**
     * Every branch yields a DoubleImage; the properties are applied afterwards in the finally
     * block.
     */
    private DoubleImage convertToTile(final boolean _lock)
    {       
        try {
            if (!HybridImage.lazyConversion) {
                if (tileData.get() != null) return tileData.get();

                logCreation();

                if (rowData.get() != null) return tileData.store( new DoubleImage( rowData.get() ) );
                if (byteImage.get() != null) return tileData.store( new DoubleImage( byteImage.get() ) );
                if (bufferedData.get() != null) return tileData.store( new DoubleImage( bufferedData.get() ) );
                // The double matrix is not wrapped as it is: the result of MatrixUtil.copyMatrix
                // goes through complementInPlace, and the DoubleImage is built from that.
                if (doubleData.get() != null) {
                    final double[][] copied = MatrixUtil.copyMatrix(doubleData.get());
                    MatrixUtil.complementInPlace(copied);
                    return tileData.store( new DoubleImage( copied ) );
                }
                if (floatData.get() != null) {
                    // The float matrix gets the same treatment and is widened to doubles
                    // afterwards.
                    final float[][] copied = MatrixUtil.copyRows(floatData.get());
                    MatrixUtil.complementInPlace(copied);
                    // The tile is built from the complemented copy, like the double path.
                    return tileData.store( new DoubleImage( MatrixUtil.toDoubles(copied) ) );
                }
                if (rawData.get() != null) return tileData.store( new DoubleImage( rawData.get().draw() ) );
                // Mat conversion goes to OpenCvBridge; with lazyConversion on, this branch moves
                // to the front.
                if (matData.get() != null) return tileData.store( OpenCvBridge.matToDoubleRaster( matData.get() ));
            } else {
                if (tileData.get() != null) return tileData.get();

                logCreation();

                if (matData.get() != null) return tileData.store( OpenCvBridge.matToDoubleRaster( matData.get() ));
                if (rowData.get() != null) return tileData.store( new DoubleImage( rowData.get() ) );
                if (byteImage.get() != null) return tileData.store( new DoubleImage( byteImage.get() ) );
                if (bufferedData.get() != null) return tileData.store( new DoubleImage( bufferedData.get() ) );
                if (doubleData.get() != null) {
                    final double[][] copied = MatrixUtil.copyMatrix(doubleData.get());
                    MatrixUtil.complementInPlace(copied);
                    return tileData.store( new DoubleImage( copied ) );
                }
                if (floatData.get() != null) {
                    final float[][] copied = MatrixUtil.copyRows(floatData.get());
                    MatrixUtil.complementInPlace(copied);
                    return tileData.store( new DoubleImage( MatrixUtil.toDoubles(copied) ) );
                }
                if (rawData.get() != null) return tileData.store( new DoubleImage( rawData.get().draw() ) );
            }
            return null;
        } finally {
            // Gives the DoubleImage, whether new or already present, this image's properties.
            propagateMap(tileData.get());

            if (HybridImage.tracing) releaseExcept(TILE_DATA, true);
            else if (_lock)         releasePinned();

        }
    }
    
    public Slot<FloatImage> rowData = new Slot<FloatImage>()
            {
                @Override
                final int getWidth()
                    {
                    return strongRef == null ? 0 : strongRef.width;
                    }

                @Override
                final int getHeight()
                    {
                    return strongRef == null ? 0 : strongRef.height;
                    }

                @Override
                final int getChannels()
                    {
                    return strongRef == null ? 0 : strongRef.channels;
                    }

                @Override
                final long getByteSize()
                    {
                    return strongRef == null ? 0 : ImageSizes.byteSize( strongRef );
                    }
            };
    
    /**
     * Holds the image monitor and trims unpinned representations once the FloatImage is available.
     */
    public final synchronized FloatImage getRowData()
    {
        return convertToRows(true);
    }
    
    /**
     * Mirrors convertToTile with a FloatImage as target; matrices again pass through
     * complementInPlace, and doubles are narrowed to floats.
     */
    private FloatImage convertToRows(final boolean _lock)
    {
        try {
            if (!HybridImage.lazyConversion) {
                if (rowData.get() != null) return rowData.get();

                logCreation();

                if (tileData.get() != null) return rowData.store( new FloatImage( tileData.get() ) );
                if (byteImage.get() != null) return rowData.store( new FloatImage( byteImage.get() ) );
                if (bufferedData.get() != null) return rowData.store( new FloatImage( bufferedData.get() ) );
                if (floatData.get() != null) {
                    final float[][] copied = MatrixUtil.copyRows(floatData.get());
                    MatrixUtil.complementInPlace(copied);
                    return rowData.store( new FloatImage( copied ) );
                }
                if (doubleData.get() != null) {
                    final double[][] copied = MatrixUtil.copyMatrix(doubleData.get());
                    MatrixUtil.complementInPlace(copied);
                    // The FloatImage is built from the complemented copy, like the float path.
                    return rowData.store( new FloatImage( MatrixUtil.toFloats(copied) ) );
                }
                if (rawData.get() != null) return rowData.store( new FloatImage( rawData.get().draw() ) );
                if (matData.get() != null) return rowData.store( OpenCvBridge.matToFloatRaster( matData.get() ));
            } else {
                if (rowData.get() != null) return rowData.get();

                logCreation();

                if (tileData.get() != null) return rowData.store( new FloatImage( tileData.get() ) );
                // With lazyConversion on, the Mat is tried right after the DoubleImage.
                if (matData.get() != null) return rowData.store( OpenCvBridge.matToFloatRaster( matData.get() ));
                if (byteImage.get() != null) return rowData.store( new FloatImage( byteImage.get() ) );
                if (bufferedData.get() != null) return rowData.store( new FloatImage( bufferedData.get() ) );
                if (floatData.get() != null) {
                    final float[][] copied = MatrixUtil.copyRows(floatData.get());
                    MatrixUtil.complementInPlace(copied);
                    return rowData.store( new FloatImage( copied ) );
                }
                if (doubleData.get() != null) {
                    final double[][] copied = MatrixUtil.copyMatrix(doubleData.get());
                    MatrixUtil.complementInPlace(copied);
                    return rowData.store( new FloatImage( MatrixUtil.toFloats(copied) ) );
                }
                if (rawData.get() != null) return rowData.store( new FloatImage( rawData.get().draw() ) );
            }
            return null;
        } finally {
            // Gives the FloatImage, whether new or already present, this image's properties.
            propagateMap(rowData.get());

            if (HybridImage.tracing) releaseExcept(ROW_DATA, true);
            else if (_lock)         releasePinned();

        }
    }
    
    public Slot<SparseBinaryImage> rawData = new Slot<SparseBinaryImage>()
            {
                @Override
                final int getWidth()
                    {
                    return strongRef == null ? 0 : strongRef.width;
                    }

                @Override
                final int getHeight()
                    {
                    return strongRef == null ? 0 : strongRef.height;
                    }

                @Override
                final int getChannels()
                    {
                    return strongRef == null ? 0 : strongRef.channels;
                    }

                @Override
                final long getByteSize()
                    {
                    return strongRef == null ? 0 : ImageSizes.byteSize( strongRef );
                    }
            };

    /**
     * Computed once from the byte representation and cached; building that representation may
     * trigger a conversion and a trim through fetchByteImage.
     */
    @Override
    public synchronized String getUniqueId()
        {
        if ( uniqueId == null )
            uniqueId = ImageDigest.md5( fetchByteImage() );
        return uniqueId;
        }

    /**
     * Decodes through a fresh ImgIO and copies the result in. A failed decode that returns null
     * leaves this image emptied instead of throwing.
     */
    private HybridImage loadFromBytes(byte[] ib, boolean _grayscale)
        {
        final HybridImage inputImage;
        ImgIO loader = new ImgIO(false);
        // Only the byte[] constructor asks for grayscale; the stream constructor passes false.
        if ( _grayscale )
            loader.setLoadMode( LoadMode.GRAYSCALE );
        inputImage = loader.loadImageFromBytes(ib, 0);
        if ( inputImage == null )
            releaseSlots( -1, false );
        else
            {
            inputImage.copyTo( this );
            // The temporary image is emptied after the copy, so its Mat, if any, is released while
            // this image keeps its own clone.
            inputImage.releaseSlots( -1, false );
            }
        return this;
        }
    
    /**
     * Save this image
     * @param path where to save
     */
    public final HybridImage save(String path)
    {
        // Writes through ImgIO with creation of parent directories enabled and returns this image
        // for chaining.
        ImgIO loader = new ImgIO(false);
        loader.createParentDirs = true;
        loader.saveImage(path, this);
        return this;
    }

    /**
     * Counts slots with a strong reference only; data reachable only through a soft reference is
     * not counted.
     */
    private synchronized int countStrongSlots()
        {
        final List< Slot > strongSlots = collectSlots(StorageLevel.STRONG);
        return strongSlots.size();
        }

    /**
     * @return true if no representation is strongly held
     */
    public final boolean isEmpty()
        {
        // Soft-only data does not make the image non-empty, even though the next get on that slot
        // can restore it.
        return countStrongSlots() == 0;
        }

    /**
     * @return true if no representation is held at all, neither strongly nor through a soft
     * reference, e.g. after releaseSlots(-1, false)
     */
    public final synchronized boolean isReleased()
        {
        // Uses the SOFT level, so data reachable only through a soft reference still counts as
        // held.
        return collectSlots(StorageLevel.SOFT).isEmpty();
        }

    /** @return whether the image has invalid size */
    public final boolean hasZeroSize()
    {
        // An empty image reports width 0 and therefore counts as zero-sized.
        return getWidth() <= 0 || getHeight() <= 0;
    }

    /**
     * drops the strongly held representations selected by _mask; if _check is set,
     * at least one representation is kept. When no representation is left, all
     * soft references, the unique id and the properties are cleared as well.
     */
    public final synchronized HybridImage releaseSlots( final int _mask, boolean _check )
        {
        // With _check set, the count starts at the number of strong slots and each drop needs more
        // than one to remain; without it, the count starts at Integer.MAX_VALUE and never blocks a
        // drop.
        int strongSlotCount = _check ? countStrongSlots() : Integer.MAX_VALUE;

        // The order float, double, buffered, raw, byte, row, tile, mat decides what survives under
        // _check. Example: strong float, ByteImage and Mat with all bits set drops the float and
        // the ByteImage and keeps the Mat.
        if ( floatData.strongRef != null && ( _mask & FLOAT_DATA ) != 0 && strongSlotCount > 1 )
            {
            floatData.strongRef = null;
            --strongSlotCount;
            }

        if ( doubleData.strongRef != null && ( _mask & DOUBLE_DATA ) != 0 && strongSlotCount > 1 )
            {
            doubleData.strongRef = null;
            --strongSlotCount;
            }

        if ( bufferedData.strongRef != null && ( _mask & BUFFERED_DATA ) != 0 && strongSlotCount > 1 )
            {
            bufferedData.strongRef = null;
            --strongSlotCount;
            }

        if ( rawData.strongRef != null && ( _mask & RAW_DATA ) != 0 && strongSlotCount > 1 )
            {
            rawData.strongRef = null;
            --strongSlotCount;
            }

        if ( byteImage.strongRef != null && ( _mask & BYTE_IMAGE ) != 0 && strongSlotCount > 1 )
            {
            byteImage.strongRef = null;
            --strongSlotCount;
            }

        if ( rowData.strongRef != null && ( _mask & ROW_DATA ) != 0 && strongSlotCount > 1 )
            {
            rowData.strongRef = null;
            --strongSlotCount;
            }

        if ( tileData.strongRef != null && ( _mask & TILE_DATA ) != 0 && strongSlotCount > 1 )
            {
            tileData.strongRef = null;
            --strongSlotCount;
            }
        
        if ( matData.strongRef != null && ( _mask & MAT_DATA ) != 0 && strongSlotCount > 1 )
            {
            matData.strongRef = null;
            --strongSlotCount;
            }

        // The soft references are cut only when no strong reference remains, so a partial release
        // leaves data recoverable through get.
        if ( isEmpty() )
            {
            doubleData.softRef   = null;
            floatData.softRef    = null;
            bufferedData.softRef = null;
            rawData.softRef      = null;
            byteImage.softRef    = null;
            tileData.softRef     = null;
            rowData.softRef      = null;
            // A Mat still reachable through its soft reference gets release called, so its native
            // buffer is freed right away.
            if ( matData.softRef != null ) {
                Mat mat = matData.softRef.get();
                matData.softRef = null;
                if ( mat != null )
                mat.release();
            }

            /**
             * clear some attributes
             */
            uniqueId = null;
            // Passing null through the overridden setProperties reaches no representation, because
            // all soft references were cleared above.
            setProperties( (HashMap< String, Object > )null );

            // Unregistering is tied to becoming empty, so images that still hold data stay in the
            // registry's counts.
            if ( HybridImage.checkingEnabled )
            /**
             * unregister
             */
            synchronized ( HybridImage.locationRegistry )
                {
                /**
                 * if all slots are empty, this image can be removed
                 * from the history
                 */
                if ( location != null )
                    {
                    // The whole location is removed once its last entry is gone, so the map drops
                    // sites that no longer have images.
                    if ( updateRegistry(false) == 0 )
                        HybridImage.locationRegistry.remove( location );

                    /**
                     * we know that this image is "empty"
                     */
                    location = null;
                    }
                }
            }

        return this;
        }
    
    /**
     * releases all representations except those selected by _mask
     */
    private HybridImage releaseExcept( final int _mask, boolean _check )
        {
        // The mask is inverted, so releaseExcept(MAT_DATA, true) becomes releaseSlots(~0x40, true)
        // and drops everything but the Mat.
        return releaseSlots( ~_mask, _check );
        }
    
    /**
     * releases all representations that are not pinned
     */
    private HybridImage releasePinned()
        {
        // Passes true, so at least one representation survives the trim.
        return releaseExcept( pinMask, true );
        }

    /**
     * Get the width of the image plane
     * @return the width of the image
     */
    public final int getWidth()
    {
        // Taken from the first strong slot in collectSlots order; an empty image gives 0.
        final List< Slot > strongSlots = collectSlots(StorageLevel.STRONG);
        return !strongSlots.isEmpty() ? strongSlots.get( 0 ).getWidth() : 0;
    }

    /**
     * Get the height of the image plane
     * @return the height of the image
     */
    public final int getHeight()
    {
        // Taken from the same first strong slot as getWidth, so both describe one representation.
        final List< Slot > strongSlots = collectSlots(StorageLevel.STRONG);
        return !strongSlots.isEmpty() ? strongSlots.get( 0 ).getHeight() : 0;
    }

    /**
     * @return the bytes held by all strongly held representations
     */
    public final long getByteCount()
        {
        // Each slot's size comes from ImageSizes; data held only through a soft reference adds
        // nothing.
        long retVal = 0;
        for ( final Slot slot : collectSlots(StorageLevel.STRONG) )
            retVal += slot.getByteSize();
        return retVal;
        }

    @Override
    public String toString()
        {
        // Example: a strong double matrix and a strong Mat give "[[D:
        // 640x480x1/org.opencv.core.Mat: 640x480xCV_8UC1".
        final List< Slot > strongSlots = collectSlots(StorageLevel.STRONG);
        if ( strongSlots.isEmpty() )
            return "HybridImage: empty";

        StringBuffer retVal = null;
        for ( final Slot slot : strongSlots )
            if ( retVal == null )
                retVal = new StringBuffer().append( slot );
            else
                retVal.append( "/" ).append( slot );
        return retVal.toString();
        }

    /**
     * Rows are copied one by one with their own lengths, so a jagged matrix keeps its shape;
     * neither the argument nor any row may be null.
     */
    private static double[][] copyDoubles(final double[][] _A)
        {
        final double[][] retVal = new double[ _A.length ][];
        for ( int i = 0; i < _A.length; ++i )
            retVal[ i ] = Arrays.copyOf( _A[ i ], _A[ i ].length );

        return retVal;
        }

    /**
     * Copies each float row with its own length, like copyDoubles.
     */
    private static float[][] copyFloats( final float[][] _A)
        {
        final float[][] retVal = new float[ _A.length ][];
        for ( int i = 0; i < _A.length; ++i )
            retVal[ i ] = Arrays.copyOf( _A[ i ], _A[ i ].length );

        return retVal;
        }
    
    /**
     * Reads directly from the inherited property map.
     */
    @Override
    public final Object getProperty(String _key)
    {
        return getProperties().get(_key);
    }
    
    @Override
    public final void removeProperty( String _key )
        {
        getProperties().remove( _key );
        }

    @Override
    public final void setProperty(String _key, Object _obj)
    {
        getProperties().put(_key, _obj);
    }

    /**
     * The identity transform is created and stored on the first request, so later calls return the
     * same object.
     */
    @Override
    public final ITransform getTransform()
    {
        ITransform retVal = ( ITransform ) getProperty( "trafo" );
        if ( retVal == null )
            {
            retVal = new TransformIdent();
            setTransform( retVal );
            }
        return retVal;
    }
    
    /**
     * Stored under the key "trafo", which getTransform reads.
     */
    @Override
    public final void setTransform( ITransform _val )
    {
        setProperty( "trafo", _val );
    }
    
    /**
     * helper method that propagates the object's map to the given receiver, if it is not null
     * @param _recv object whose map is to be adapted
     */
    private void propagateMap(final PropertyHolder _recv)
    {
        // Null receivers are ignored, as when a conversion produced nothing.
        if ( _recv != null )
            _recv.setProperties( getProperties() );
    }

    /**
     * Overridden so the map also reaches every still reachable representation, held strongly or
     * softly, that is a PropertyHolder.
     */
    @Override
    public final void setProperties( HashMap< String, Object > _map )
        {
        /**
         * copying references of existing map
         */
        super.setProperties( _map );

        /**
         * try to adopt the attributes to those instances that are still available  
         */
        final List< Slot > softSlots = collectSlots(StorageLevel.SOFT);

        // Each soft reference is read once into this list, which holds the data strongly, so the
        // garbage collector cannot clear it between the check and the update.
        final ArrayList< Object > validStores = new ArrayList< Object >();

        for ( final Slot slot : softSlots )
            {
            Object data = slot.strongRef;
            if ( data == null && slot.softRef != null )
                data = slot.softRef.get();

            if ( data != null )
                validStores.add( data );
            }

        /**
         * updating the properties of the stored objects 
         */
        for ( final Object validStore : validStores )
            /**
             * if we have got an object then propagate our properties to it
             */
            if ( validStore instanceof PropertyHolder)
                ( (PropertyHolder) validStore ).setProperties( _map );
        }

    // ################################################
    // FLAGS (use with bit operators | and & to combine and to test) 
    // ################################################
    /** bit for the double[][] representation */
    private static final int DOUBLE_DATA = 0x1;
    /** bit for the BufferedImage representation */
    private static final int BUFFERED_DATA = 0x2;
    /** bit for the ByteImage representation */
    private static final int BYTE_IMAGE = 0x8;
    /** bit for the SparseBinaryImage representation */
    private static final int RAW_DATA = 0x10;
    /** bit for the DoubleImage representation */
    private static final int TILE_DATA = 0x20;
    /** bit for the Mat representation */
    private static final int MAT_DATA = 0x40;    
    /** bit for the FloatImage representation */
    private static final int ROW_DATA = 0x80;
    /** bit for the float[][] representation */
    private static final int FLOAT_DATA = 0x100;
    
    /**
     * An enumeration of the defined storing levels in the image.
     */
    enum StorageLevel
        {
        /**
         * collectSlots uses STRONG for sizes, counts, byte totals and toString, and SOFT for
         * isReleased and setProperties.
         */
        NONE
        , SOFT
        , STRONG
        }

    // ################################################
    // CACHE
    // ################################################

    static 
    {
        // A system property takes precedence over the environment variable of the same name.
        String v = System.getProperty("HYBRID_IMAGE_CHECK");
        if ( v == null ) v = System.getenv("HYBRID_IMAGE_CHECK");

        if ( v != null )
            {
            // The value must be an integer; anything else makes Integer.parseInt throw during
            // class initialization, so the class cannot be loaded.
            final int i=Integer.parseInt(v);

            // Zero leaves checking off; any other value turns it on and becomes the print
            // interval.
            if ( i != 0 )
                {
                HybridImage.checkingEnabled = true;
                HybridImage.checkInterval   = i;

                // A shutdown hook prints the final registry stats when the JVM shuts down.
                Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
                    {
                        @Override
                        public final void run()
                            {
                            HybridImage.printRegistryStats();
                            }
                    }));
                }
            }
    }
}
