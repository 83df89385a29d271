package de.seltarel.imaging.types;

import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.util.TrafoUtil;
import de.seltarel.math.trafo.ITransform;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.HashMap;

/**
 * holds double precision values
 */
public final class DoubleImage extends ImageBase implements java.lang.Cloneable {

	/**
	 * planes[channel][y][x], planes[0] is the red channel for RGB images;
	 * if only one channel is available, this is a single-plain image (planes[0][y][x])
	 */
	public double[][][] planes;

	/**
	 * Maps 8-bit levels to [0, 1], e.g. 51 becomes 0.2 and 255 becomes 1.0. Only indices 0...255
	 * exist, so larger samples throw ArrayIndexOutOfBoundsException.
	 */
	private static double[] lookupTable;
	static {
		lookupTable = new double[ 256 ];
		for ( int i=0; i<256; i++ ) {
			lookupTable[i] = de.seltarel.math.util.Clamp.clampDouble( 0.0D, ((double) i)/255.0D, 1.0D );
		}
	}
	
	// =========================================================================
	// constructor methods
	// =========================================================================
	/**
	 * default constructor
	 */
	public DoubleImage() {
		// do nothing
	}
	
	public DoubleImage(
		final int channels,
		final int width,
		final int height
	) {
		super( channels, width, height );
		// All samples start at 0.0.
		this.planes = new double[ channels ][ height ][ width ];
	}

	public DoubleImage(final java.awt.image.BufferedImage image) {
		// getData returns the whole image as one Raster copy, so the row reads do not depend on
		// the tile layout.
		final java.awt.image.Raster raster       = image.getData();
		final java.awt.image.ColorModel colorMod = image.getColorModel();
		//
		super.width  = raster.getWidth();
		super.height = raster.getHeight();
		// prepare an array that defines the correspondence between different
		// values of the sample and 8-bit grey levels
		final int[][] data = de.seltarel.imaging.util.ImageUtils.buildIntLookup( raster.getSampleModel(), colorMod );

		/*
		 * directly extract image data into image planes of that class 
		 */
		// load the image plane depending on the number of image bands/channels
		switch ( raster.getSampleModel().getNumBands() ) {
		// Each sample goes through two lookups: first to an 8-bit level through data[plane], then
		// to [0, 1] through lookupTable. The channel count comes from data.length.
		case 1: {
			final int minX = raster.getMinX();
			final int minY = raster.getMinY();
			this.planes    = new double[data.length][super.height][super.width];
			int[] tempBuf  = null;
			for ( int y=0; y<super.height; y++ ) {
				tempBuf = raster.getPixels( minX, y + minY, super.width, 1, tempBuf );
				for ( int plane=0; plane<data.length; plane++ ) {
					final double[] planeBuf = this.planes[plane][y];
					final int[] dataBuf     = data[plane];
					for ( int col=0; col<super.width; col++ ) {
						planeBuf[col] = lookupTable[ dataBuf[ tempBuf[ col ] ] ];
					} 
				}
			}
			break;
		}

		// With three bands the raw samples index lookupTable directly, so they must lie in
		// 0...255.
		case 3: {
			final int minX = raster.getMinX();
			final int minY = raster.getMinY();
			this.planes    = new double[3][super.height][super.width];
			int[] tempBuf  = null;
			for ( int y=0; y<super.height; y++ ) {
				final double[] plane0  = this.planes[0][y];
				final double[] plane1  = this.planes[1][y];
				final double[] plane2  = this.planes[2][y];
				tempBuf = raster.getPixels( minX, y + minY, super.width, 1, tempBuf );
				int bufPos = 0;
				for ( int col=0; col<super.width; col++ ) {
					plane0[col] = lookupTable[ tempBuf[bufPos++] ]; 
					plane1[col] = lookupTable[ tempBuf[bufPos++] ];
					plane2[col] = lookupTable[ tempBuf[bufPos++] ];
				}
			}
			break;
		}
		
		// Two, four or more bands use the same direct indexing, one lookup per interleaved sample.
		default: {
			final int numBands     = raster.getSampleModel().getNumBands(); 
			final int minX         = raster.getMinX();
			final int minY         = raster.getMinY();
			this.planes            = new double[ numBands ][super.height][super.width];
			int[] tempBuf          = null;
			for ( int y=0; y<super.height; y++ ) {
				tempBuf = raster.getPixels( minX, y + minY, super.width, 1, tempBuf );
				int bufPos = 0;
				for ( int col=0; col<super.width; col++ ) {
					for ( int band=0; band<numBands; band++ ) {
						this.planes[band][y][col] = lookupTable[ tempBuf[bufPos++] ];
					}
				}
			}
			break;
		}
		} // end switch on number of bands
		// Set from the planes built, which in the single-band path may differ from the band count.
		super.channels = this.planes.length;

		//===============================================================
		// get the properties from the source image
		//===============================================================
		super.setProperties( (HashMap) null );
		// create default translation if coordinates are not (0,0) for top-left pixel
		final int translX = -raster.getMinX();
		final int translY = -raster.getMinY();
		// Moves the raster's top-left corner to (0,0), e.g. minX=2, minY=0 gives a shift of (-2,
		// 0).
		if ( (translX != 0) || (translY != 0) ) {
			super.setTransform( new de.seltarel.math.trafo.TransformShift( translX, translY ) );
		}

		// extract properties from a possibly existing HashMap
		final String[] propNames = image.getPropertyNames();
		// getPropertyNames returns null when the source has no properties. Every name is copied
		// here, and the transform is set afterwards.
		if (propNames != null) {
			for ( String propName : propNames ) {
				super.setProperty( propName, image.getProperty( propName ) );
			} 
		}
		// get the transformation from the source image and concat it; 
		// ensure that source image trafo is applied _first_ and then our own trafo
		super.setTransform( 
			de.seltarel.math.trafo.TransformUtil.concat( (ITransform) null, 
					 new de.seltarel.math.trafo.ITransform[] { 
				TrafoUtil.getTrafo( image ), super.getTransform() }
					 )
				);
	}
	
	/**
	 * constructor with a 8-bit image
	 * @param image a 8-bit image
	 */
	public DoubleImage(final ByteImage image) {
		// Size and channel count come from the source. ImageConverter converts the planes, and the
		// properties are copied afterwards.
		super.channels = image.channels;
		super.width    = image.width;
		super.height   = image.height;
		// convert image to double image
		this.planes    = de.seltarel.imaging.convert.ImageConverter.bytesToDoubleChannels( image.planes );
		// copy properties
		super.copyPropertiesFrom( image );
	}

	/**
	 * constructor with a 32-bit image
	 * @param image the 32-bit image
	 */
	public DoubleImage(final FloatImage image) {
		super.channels = image.channels;
		super.width    = image.width;
		super.height   = image.height;
		// convert image to double image
		this.planes    = de.seltarel.imaging.convert.ImageConverter.floatChannelsToDouble( image.pixels );
		// copy properties
		super.copyPropertiesFrom( image );
	}
	
	/**wraps a single channel double array (the array is not copied)
	 * @param planes single channel double array
	 */
	public DoubleImage(double[][] planes) {
		// Wraps the caller's array without copying. A null or empty array throws, and the width is
		// taken from the first row only.
		this.channels = 1;
		this.width = planes[0].length;
		this.height = planes.length;
		this.planes = new double[][][]{planes};
	}

	// =========================================================================
	// end constructor methods
	// =========================================================================
	
	/**
	 * converts this image to a java.awt.image.BufferedImage
	 * @return the converted image
	 */
	public final BufferedImage toBufferedImage() {
		final double[][][] planes = this.planes;
		final int channels    = super.channels;
		final int width       = super.width;
		final int height      = super.height;
		BufferedImage result;
		// Only one channel (gray) or three channels (RGB) are supported; other counts make
		// ImageHolder throw RuntimeException.
		if ( channels == 1 ) {
			final double[][] planeBytes = planes[0];
			final de.seltarel.imaging.types.DoubleImage.ImageHolder ih = new de.seltarel.imaging.types.DoubleImage.ImageHolder( 1, width, height );
			final WritableRaster wRas = ih.image.getWritableTile( 0, 0 );
			// for efficiency reasons, we copy one row at a time
			final int[] lineBytes = new int[ width ];
			for ( int y=0; y<height; y++ ) {
				final double[] line = planeBytes[y];
				// convert the row to bytes and map them to the unsigned range 0...255
				final byte[] tempBytes = ImageConverter.doublesToBytes( line );
				for ( int x=0; x<width; x++ ) lineBytes[x] = tempBytes[x] & 0xFF;
				wRas.setPixels( 0, y, width, 1, lineBytes );
			} // end for y
			ih.image.releaseWritableTile( 0, 0 );
			//
			result = ih.image;
		} // end if single channel
		else {
			final de.seltarel.imaging.types.DoubleImage.ImageHolder ih = new de.seltarel.imaging.types.DoubleImage.ImageHolder( channels, width, height );
			final WritableRaster wRas = ih.image.getWritableTile( 0, 0 );
			// for efficiency reasons, we copy one row at a time
			int p                     = 0;
			final byte[][] line       = new byte[ channels ][];
			final int[] lineBytes     = new int[ width*channels ];
			for ( int y=0; y<height; y++ ) {
				// first get all "lines"
				for ( int b=0; b<channels; b++ ) line[b] = de.seltarel.imaging.convert.ImageConverter.doublesToBytes( planes[b][y] );
				// then copy them
				p = 0;
				for ( int x=0; x<width; x++ ) {
					for ( int b=0; b<channels; b++ ) {
						lineBytes[p++] = line[b][x] & 0xFF;
					} // end for b
				} // end for x
				wRas.setPixels( 0, y, width, 1, lineBytes );
			} // end for y
			ih.image.releaseWritableTile( 0, 0 );
			//
			result = ih.image;
		}
		//
		return result;
	}
	
	/**
	 * deep copies this image instance to a new instance and returns it
	 * @return new DoubleImage with new instances of planes
	 */
	@Deprecated
	public final DoubleImage deepCopy() {
		final DoubleImage result = new DoubleImage();
		result.channels = this.channels;
		result.width    = this.width;
		result.height   = this.height;
		// copy all the data
		result.planes = new double[ this.channels ][ this.height ][];
		for ( int chan=0; chan<this.channels; chan++ ) {
			final double[][] chan1 = this.planes[ chan ];
			final double[][] chan2 = result.planes[ chan ];
			for ( int y=0; y<this.height; y++ ) {
				// Rows are copied to exactly width values, trimming any longer rows.
				chan2[y] = Arrays.copyOf( chan1[y], this.width );
			}
		}
		result.copyPropertiesFrom( this );
		return result;
	}
	@Deprecated
	@Override
	public final Object clone() {
		// Always a deep copy; super.clone is not used.
		return this.deepCopy();
	}

	/**
	 * resets this image, so that it becomes empty, i.e. getWidth()==0 and
	 * getHeight()==0 and getChannels()==0 and planes==null
	 */
	@Override
	public final void reset() {
		super.reset();
		this.planes = null;
	}

	@Override
	public final int hashCode() {
		// Samples a grid of pixels with a stride of at most 10, fitted to the smaller side, e.g.
		// 5x50 gives a stride of 4.
		int step = 10;
		if (step >= this.height) {
			step = this.height - 1;
		}
		if (step >= this.width) {
			step = this.width - 1;
		}
		if (step <= 0) {
			step = 1;
		}

		int hash = 7;
		hash += 89 * hash + this.channels;
		hash += 89 * hash + this.height;
		hash += 89 * hash + this.width;
		for (int chan = 0; chan < this.channels; chan++) {
			final double[][] chan1 = this.planes[chan];
			for (int y = 0; y < this.height; y += step) {
				final double[] line1 = chan1[y];
				for (int x = 0; x < this.width; x += step) {
					// doubleToLongBits treats 0.0 and -0.0 as different and all NaNs as one value.
					// This matches the comparison that Arrays.deepEquals applies to double arrays.
					final long longHash = Double.doubleToLongBits( line1[x] );
					hash += 89 * hash + (int) (longHash ^ (longHash >>> 32));
				}
			}
		}
		return hash;
	}

	@Override
	public final boolean equals(Object object) {
		if (object == null || this.getClass() != object.getClass())
			return false;

		DoubleImage other = (DoubleImage) object;
		// A cheap size check comes before the full array comparison.
		if (this.channels != other.channels || this.width != other.width || this.height != other.height)
			return false;

		// Compares the whole arrays, so row lengths and values beyond width and height must match
		// as well.
		return Arrays.deepEquals(this.planes, other.planes);
	}

	@Override
	public final String toString() {
		return "DoubleImage: " + super.toString();
	}

	
	private final static class ImageHolder {
		final BufferedImage image;
		//
		ImageHolder(
			final int numChannels,
			final int width,
			final int height
		) {
			// Only gray (one channel) and RGB (three channels) targets exist here.
			switch ( numChannels ) {
			case 1:
				this.image = new BufferedImage( width, height, BufferedImage.TYPE_BYTE_GRAY );
				break;
			case 3:
				this.image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
				break;
			default:
				throw new RuntimeException(
					"invalid number of channels: " + numChannels + ", only 1 or 3 are allowed"
				);
			}
		}
	} // end nested static class ImageHolder
} // end class DoubleImage
