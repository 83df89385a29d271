package de.seltarel.imaging.types;

import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.util.TrafoUtil;
import de.seltarel.math.trafo.ITransform;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.HashMap;

/**
 * holds 8-bit unsigned values
 */
public final class ByteImage extends ImageBase implements java.lang.Cloneable {

	/**
	 * planes[channel][y][x], planes[0] is the red channel for RGB images;
	 * if only one channel is available, this is a single-plain image (planes[0][y][x])
	 */
	public byte[][][] planes; 
	
	// =========================================================================
	// constructor methods
	// =========================================================================
	/**
	 * default constructor
	 */
	public ByteImage() {
		// do nothing
	}
	
	/**
	 * Creates a single-channel image; the planes start zero-filled, which reads back as 0 through
	 * getPixel.
	 */
	public ByteImage(int width, int height) {
		super(width, height);
		this.planes = new byte[1][height][width];
	}
	
	/**
	 * Allocates one height x width plane per channel, all zero. A negative size throws
	 * NegativeArraySizeException.
	 */
	public ByteImage(int channels, int width, int height) {
		super(channels, width, height);
		this.planes = new byte[channels][height][width];
	}

	/**
	 * loads an image from a file
	 * @param filename name of the file
	 */
	public ByteImage(final String filename) {
		// The loaded image is converted and then shallow-copied: this instance takes over the
		// planes array and properties of the converted ByteImage instead of copying pixels.
		final HybridImage hi = HybridImage.fromPath(filename);
		hi.getByteImage().copyInto(this, false);
		hi.releaseSlots(-1, false);
	}

	public ByteImage(final java.awt.image.BufferedImage image) {
		// getData returns the whole image as one Raster copy, so the row reads below do not depend
		// on the source's tile layout.
		final java.awt.image.Raster raster       = image.getData();
		final java.awt.image.ColorModel colorMod = image.getColorModel();
		//
		super.width  = raster.getWidth();
		super.height = raster.getHeight();
		// prepare an array that defines the correspondence between different
		// values of the sample and 8-bit grey levels
		final byte[][] data = de.seltarel.imaging.util.ImageUtils.buildByteLookup( raster.getSampleModel(), colorMod );

		/*
		 * directly extract image data into image planes of that class 
		 */
		// load the image plane depending on the number of image bands/channels
		switch ( raster.getSampleModel().getNumBands() ) {
		// A single band is treated as an index into the lookup, so the channel count comes from
		// data.length, not from the band count. Every sample must be smaller than the lookup row
		// length.
		case 1: {
			final int minX = raster.getMinX();
			final int minY = raster.getMinY();
			this.planes    = new byte[data.length][super.height][super.width];
			int[] tempBuf  = null;
			for ( int y=0; y<super.height; y++ ) {
				// getPixels allocates tempBuf on the first row and reuses it afterwards; for one
				// row it holds width * bands samples, interleaved pixel by pixel.
				tempBuf = raster.getPixels( minX, y + minY, super.width, 1, tempBuf );
				for ( int plane=0; plane<data.length; plane++ ) {
					final byte[] planeBuf = this.planes[plane][y];
					final byte[] dataBuf  = data[plane];
					for ( int col=0; col<super.width; col++ ) {
						planeBuf[col] = dataBuf[ tempBuf[ col ] ];
					} 
				}
			}
			break;
		}
		
		// Two or more bands skip the lookup: each sample is cast straight to byte, keeping only
		// its low 8 bits (e.g. 300 becomes 44, and 200 is stored as -56).
		case 2: {
			final int minX = raster.getMinX();
			final int minY = raster.getMinY();
			this.planes    = new byte[2][super.height][super.width];
			int[] tempBuf  = null;
			for ( int y=0; y<super.height; y++ ) {
				final byte[] plane0 = this.planes[0][y];
				final byte[] plane1 = this.planes[1][y];
				tempBuf = raster.getPixels( minX, y + minY, super.width, 1, tempBuf );
				int bufPos = 0;
				for ( int col=0; col<super.width; col++ ) {
					// The interleaved buffer holds band 0, then band 1 for each pixel, so bufPos
					// advances once per band.
					plane0[col] = (byte) tempBuf[bufPos++]; 
					plane1[col] = (byte) tempBuf[bufPos++];
				}
			}
			break;
		}
		
		case 3: {
			final int minX = raster.getMinX();
			final int minY = raster.getMinY();
			this.planes    = new byte[3][super.height][super.width];
			int[] tempBuf  = null;
			for ( int y=0; y<super.height; y++ ) {
				final byte[] plane0 = this.planes[0][y];
				final byte[] plane1 = this.planes[1][y];
				final byte[] plane2 = this.planes[2][y];
				tempBuf = raster.getPixels( minX, y + minY, super.width, 1, tempBuf );
				int bufPos = 0;
				for ( int col=0; col<super.width; col++ ) {
					plane0[col] = (byte) tempBuf[bufPos++]; 
					plane1[col] = (byte) tempBuf[bufPos++];
					plane2[col] = (byte) tempBuf[bufPos++];
				}
			}
			break;
		}

		case 4: {
			final int minX = raster.getMinX();
			final int minY = raster.getMinY();
			this.planes    = new byte[4][super.height][super.width];
			int[] tempBuf  = null;
			for ( int y=0; y<super.height; y++ ) {
				final byte[] plane0 = this.planes[0][y];
				final byte[] plane1 = this.planes[1][y];
				final byte[] plane2 = this.planes[2][y];
				final byte[] plane3 = this.planes[3][y];
				tempBuf = raster.getPixels( minX, y + minY, super.width, 1, tempBuf );
				int bufPos = 0;
				for ( int col=0; col<super.width; col++ ) {
					plane0[col] = (byte) tempBuf[bufPos++]; 
					plane1[col] = (byte) tempBuf[bufPos++];
					plane2[col] = (byte) tempBuf[bufPos++];
					plane3[col] = (byte) tempBuf[bufPos++];
				}
			}
			break;
		}
		
		// Bands beyond four go through the same interleaved copy, just with an inner loop over
		// bands.
		default: {
			final int numBands     = raster.getSampleModel().getNumBands(); 
			final int minX         = raster.getMinX();
			final int minY         = raster.getMinY();
			this.planes            = new byte[ numBands ][super.height][super.width];
			int[] tempBuf          = null;
			for ( int y=0; y<super.height; y++ ) {
				tempBuf = raster.getPixels( minX, y + minY, super.width, 1, tempBuf );
				int bufPos = 0;
				for ( int col=0; col<super.width; col++ ) {
					for ( int band=0; band<numBands; band++ ) {
						this.planes[band][y][col] = (byte) tempBuf[bufPos++];
					}
				}
			}
			break;
		}
		} // end switch on number of bands
		// Set from the planes actually built, because the single-band path may produce more
		// channels than the raster has bands.
		super.channels = this.planes.length;

		//===============================================================
		// get the properties from the source image
		//===============================================================
		super.setProperties( (HashMap) null );
		// create default translation if coordinates are not (0,0) for top-left pixel
		final int translX = -raster.getMinX();
		final int translY = -raster.getMinY();
		// Moves the raster's top-left corner to (0,0), e.g. minX=5, minY=-3 gives a shift of (-5,
		// 3).
		if ( (translX != 0) || (translY != 0) ) {
			super.setTransform( new de.seltarel.math.trafo.TransformShift( translX, translY ) );
		}

		// extract properties from a possibly existing HashMap
		final String[] propNames = image.getPropertyNames();
		// getPropertyNames returns null when the source has no properties.
		if (propNames != null) {
			for ( String propName : propNames ) {
				// a transformation has to be treated different, concat it
				// with our current transformation
				if ( !propName.equals( "trafo" ) ) {
					// "trafo" is left out here because the source transform is combined with the
					// shift below, with the source transform applied first.
					super.setProperty( propName, image.getProperty( propName ) );
				} 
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
	 * constructor for an 8-bit image out of a 64-bit image
	 * @param image the 64-bit double image
	 */
	public ByteImage(final DoubleImage image) {
		// Size and channel count are taken from the source. The pixel conversion is done by
		// ImageConverter, and the properties are copied afterwards.
		super.channels = image.channels;
		super.width    = image.width;
		super.height   = image.height;
		 // convert image to byte image
		this.planes    = de.seltarel.imaging.convert.ImageConverter.doubleChannelsToBytes( image.planes );
		// copy properties
		super.copyPropertiesFrom( image );
	}
	
	/**
	 * constructor for an 8-bit image out of a 32-bit image
	 * @param image the 32-bit float image
	 */
	public ByteImage(final FloatImage image) {
		super.channels = image.channels;
		super.width    = image.width;
		super.height   = image.height;
		// convert image to byte image
		this.planes    = de.seltarel.imaging.convert.ImageConverter.floatChannelsToBytes( image.pixels );
		// copy properties
		super.copyPropertiesFrom( image );
	}
	
	/**wraps a single channel byte array (the array is not copied)
	 * @param planes single channel byte array
	 */
	public ByteImage(byte[][] planes) {
		int height, width = 0;
		// A null or empty array, or an empty first row, yields an empty image instead of an
		// exception.
		if (planes == null || planes.length == 0 || planes[0] == null || planes[0].length == 0) {
			this.reset();
			return;
		}
		for (byte[][] p : new byte[][][]{planes}) {
			if (p == null || p.length == 0 || p[0] == null || p[0].length == 0) {
				this.reset();
				return;
			}
		}

		// The caller's array is wrapped, not copied, so setPixel and fillChannel write through to
		// it.
		this.planes = new byte[][][]{planes};
		this.channels = 1;

		height = 0;

		// The height is the smallest row count over all channels; with one channel this is
		// planes.length.
		for (int i = 0; i < this.channels; i++) {
			int len = this.planes[i].length;
			if (i == 0 || len < height) {
				height = len;
			}
		}

		// The width is the shortest row length, so a jagged array is treated as cropped, e.g. rows
		// of 5, 3 and 4 give width 3. A null row after the first throws NullPointerException.
		for (int i = 0; i < this.channels; i++) {
			final byte[][] plane = this.planes[i];
			for (int y = 0; y < height; y++) {
				final int len = plane[y].length;
				// i + y == 0 only for the first row of the first channel, which seeds the minimum.
				if ((i + y == 0) || len < width) {
					width = len;
				}
			}
		}

		this.height = height;
		this.width = width;
	}
	
	// =========================================================================
	// end constructor methods
	// =========================================================================

	/**
	 * resets this image, so that it becomes empty, i.e. getWidth()==0 and
	 * getHeight()==0 and getChannels()==0 and planes==null
	 */
	@Override
	public final void reset() {
		super.reset();
		// Both the base-class sizes and the planes reference are cleared, so isEmpty becomes true.
		this.planes = null;
	}

	/**
	 * converts this image to a java.awt.image.BufferedImage
	 * @return the converted image
	 */
	public final BufferedImage toBufferedImage() {
		final byte[][][] planes = this.planes;
		final int channels      = super.channels;
		final int width         = super.width;
		final int height        = super.height;
		// a single-channel image is written to a TYPE_BYTE_GRAY image
		BufferedImage result;
		// One channel maps to TYPE_BYTE_GRAY, three to TYPE_INT_RGB and four to TYPE_INT_ARGB. Two
		// channels throw UnsupportedOperationException, and other counts throw RuntimeException.
		if ( channels == 1 ) {
			final byte[][] planeBytes = planes[0];
			final de.seltarel.imaging.types.ByteImage.ImageHolder ih = new de.seltarel.imaging.types.ByteImage.ImageHolder( 1, width, height );
			final WritableRaster wRas = ih.image.getWritableTile( 0, 0 );
			// for efficiency reasons, we copy one row at a time
			final int[] lineBytes = new int[ width ];
			for ( int y=0; y<height; y++ ) {
				final byte[] line = planeBytes[y];
				// map the signed bytes -128...127 to the unsigned range 0...255
				for ( int x=0; x<width; x++ ) lineBytes[x] = line[x] & 0xFF;
				// Samples must be 0...255, which is why the bytes are masked before this call.
				wRas.setPixels( 0, y, width, 1, lineBytes );
			} // end for y
			ih.image.releaseWritableTile( 0, 0 );
			//
			result = ih.image;
		} // end if single channel
		// else CAREFUL: check that usage of TYPE_INT_ARGB is correct!
		else {
			final de.seltarel.imaging.types.ByteImage.ImageHolder ih = new de.seltarel.imaging.types.ByteImage.ImageHolder( channels, width, height );
			final WritableRaster wRas = ih.image.getWritableTile( 0, 0 );
			// for efficiency reasons, we copy one row at a time
			int p                     = 0;
			final byte[][] line       = new byte[ channels ][];
			// One interleaved row: width * channels samples in plane order, e.g. width 4 with 3
			// channels needs 12 ints.
			final int[] lineBytes     = new int[ width*channels ];
			for ( int y=0; y<height; y++ ) {
				// first get all "lines"
				for ( int b=0; b<channels; b++ ) line[b] = planes[b][y];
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
	 * gets the pixel at position (x, y) as an unsigned integer value (clamped at the borders)
	 * @param x x-position in the range 0 ... width-1
	 * @param y y-position in the range 0 ... height-1
	 * @return unsigned int value in the range: 0 ... 255
	 */
	public final int getPixel(int x, int y) {
		// Out-of-range coordinates snap to the nearest edge, e.g. x=-4 gives 0 and x=width+2 gives
		// width-1. Only channel 0 is read.
		x          = clamp(x, super.width);
		y          = clamp(y, super.height);
		final int red = this.planes[0][y][x] & 0xFF;
		return red;
	}
	
	/**
	 * sets the pixel at position (x, y) (clamped at the borders)
	 * @param x    the x-position of the pixel
	 * @param y    the y-position of the pixel
	 * @param gray the gray value in the range 0 ... 255
	 */
	public final void setPixel(
		int        x,
		int        y,
		final int  gray
	) {
		x                    = clamp(x, width);
		y                    = clamp(y, height);
		// Only the low 8 bits of gray are kept, so 256 stores 0 and -1 reads back as 255. Only
		// channel 0 is written.
		this.planes[0][y][x] = (byte) gray;
	}
	
	/**
	 * transforms this image to a grayscale image with one or two planes (one plus alpha)
	 */
	public final ByteImage toGrayscale() {
		// Works in place and returns this. planes keeps its length, and the dropped entries become
		// null, so callers must go by channels, not planes.length.
		switch (this.channels) {
			case 1:
			case 2:
				// do nothing
				break;
			case 3:
				// Plane 0 is overwritten with the gray value; planes 1 and 2 are only read, so the
				// order of writes does not matter.
				combineChannels();
				this.channels = 1;
				this.planes[1] = null;
				this.planes[2] = null;
				break;
			case 4:
				combineChannels();
				this.channels = 2;
				// The alpha plane moves to index 1 so that the two remaining channels are gray and
				// alpha.
				this.planes[1] = this.planes[3];
				this.planes[2] = null;
				this.planes[3] = null;
				break;
			default:
				// Images with zero or more than four channels cannot be converted.
				throw new IllegalArgumentException("cannot handle images with " + this.channels + " channels");
		}
		return this;
	}
	
	/**
	 * Requires at least three planes of height x width; the result replaces the data in plane 0.
	 */
	private void combineChannels() {
		for (int y = 0; y < height; y++) {
			final byte[] plane0 = this.planes[0][y];
			final byte[] plane1 = this.planes[1][y];
			final byte[] plane2 = this.planes[2][y];
			for (int x = 0; x < width; x++) {
				plane0[x] = (byte) ImageConverter.rgbToGrayLevel(plane0[x] & 0xFF, plane1[x] & 0xFF, plane2[x] & 0xFF);
			}
		}
	}
	
	/**
	 * saves an 8-bit image to a file (the format depends on the file extension)
	 * @param filename name of the file
	 */
	public final void save(final String filename) {
		final HybridImage hi = HybridImage.fromByteImage(this);
		hi.save(filename);
		hi.releaseSlots(-1, false);
	}

	/**
	 * encodes this image losslessly (PNG), so that HybridImage.fromBytes reads it back
	 * @return the encoded image
	 */
	public final byte[] toBytes() {
		final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			javax.imageio.ImageIO.write(toBufferedImage(), "png", out);
		} catch (java.io.IOException ex) {
			throw new RuntimeException(ex);
		}
		return out.toByteArray();
	}

	/**
	 * clamps x to the range [0 ... range-1]
	 * @param x     value that should be clamped
	 * @param range clamp range
	 * @return the clamped value
	 */
	private static int clamp(
		int x,
		final int range
	) {
		int res = 0;
		// x <= 0 is tested first, so with range 0 a negative x gives 0 but a positive x gives -1.
		if (x <= 0) res = 0;
		else if (x >= range) res = range - 1;
		else res = x;
		return res;
	}

	/**
	 * fills a whole channel with a given value
	 * @param channel the channel number in the range 0...getChannels()-1
	 * @param value   the value to be used
	 */
	public final ByteImage fillChannel(
		final int channel,
		final int value
	) {
		// The value is cast to byte, so only its low 8 bits are used. A channel outside
		// 0...channels-1 throws ArrayIndexOutOfBoundsException.
		for (int y = 0; y < height; y++) {
			final byte[] line = planes[channel][y];
			Arrays.fill( line, (byte) value);
		}
		return this;
	}

	/**
	 * deep copies this image instance to a new instance and returns it
	 * @return new ByteImage with new instances of planes
	 */
	public final ByteImage deepCopy() {
		final ByteImage result = new ByteImage();
		this.copyInto( result, true );
		return result;
	}
	
	/**
	 * deep copies this image instance to a new instance and returns it
	 * @return new ByteImage with new instances of planes
	 */
	@Deprecated
	public final ByteImage copy() {
		return this.deepCopy();
	}
	@Deprecated
	@Override
	public final Object clone() {
		// super.clone is not called; the result is always a deep copy.
		return this.deepCopy();
	}

	/**
	 * copies this image instance to another ByteImage instance
	 * @param target  ByteImage instance, in which this image will be copied
	 * @param deepCpy if true, a new instance of the planes is created and
	 *                filled with data; otherwise only a shallow copy is done
	 */
	private void copyInto(
		final ByteImage target,
		final boolean   deepCpy
	) {
		target.channels = this.channels;
		target.width    = this.width;
		target.height   = this.height;
		// copy all the data
		if ( deepCpy ) {
			// Each row is copied to exactly width bytes, so wider rows from a wrapped jagged array
			// are trimmed in the copy.
			target.planes = new byte[ this.channels ][ this.height ][];
			for ( int chan=0; chan<this.channels; chan++ ) {
				final byte[][] chan1 = this.planes[ chan ];
				final byte[][] chan2 = target.planes[ chan ];
				for ( int y=0; y<this.height; y++ ) {
					chan2[y] = Arrays.copyOf( chan1[y], this.width );
				}
			}
			target.copyPropertiesFrom( this );
		}
		else {
			// The shallow copy shares the planes, so pixel changes show up in both images.
			target.planes = this.planes;
			target.setProperties( this.getProperties() );
		}
	}

	public final boolean isEmpty() {
		return ((this.channels <= 0) || (this.width <= 0) || (this.height <= 0));
	}

	@Override
	public final boolean equals(Object object) {
		// Subclasses cannot occur (the class is final), so matching the exact class is the same as
		// matching the type.
		if (object == null || this.getClass() != object.getClass())
			return false;

		ByteImage other = (ByteImage) object;
		if (this.channels != other.channels || this.width != other.width || this.height != other.height)
			return false;

		// Only the channels x height x width region is compared, so extra row data and the null
		// planes left by toGrayscale do not matter.
		for (int chan = 0; chan < this.channels; chan++) {
			final byte[][] chan1 = this.planes[chan];
			final byte[][] chan2 = other.planes[chan];
			for (int y = 0; y < this.height; y++) {
				final byte[] line1 = chan1[y];
				final byte[] line2 = chan2[y];
				for (int x = 0; x < this.width; x++) {
					if (line1[x] != line2[x])
						return false;
				}
			}
		}

		return true;
	}

	@Override
	public final int hashCode() {
		// Samples a grid of pixels with a stride of at most 10, shrunk to fit the smaller side,
		// e.g. 100x4 gives a stride of 3 and 1x1 gives 1. Only pixels that equals compares feed
		// the hash.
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
		// Equivalent to hash = 90 * hash + channels; overflow just wraps.
		hash += 89 * hash + this.channels;
		hash += 89 * hash + this.height;
		hash += 89 * hash + this.width;
		for (int chan = 0; chan < this.channels; chan++) {
			final byte[][] chan1 = this.planes[chan];
			for (int y = 0; y < this.height; y += step) {
				final byte[] line1 = chan1[y];
				for (int x = 0; x < this.width; x += step) {
					hash += line1[x] & 0xFF;
				}
			}
		}
		return hash;
	}

	@Override
	public final String toString() {
		return "ByteImage: " + super.toString();
	}
	
	
	private final static class ImageHolder {
		final BufferedImage image;
		//
		ImageHolder(
			final int numChannels,
			final int width,
			final int height
		) {
			// The channel count selects the BufferedImage type that toBufferedImage writes
			// interleaved samples into.
			switch ( numChannels ) {
			case 1:
				this.image = new BufferedImage( width, height, BufferedImage.TYPE_BYTE_GRAY );
				break;
			case 2:
				throw new UnsupportedOperationException( "not supported" );
			case 3:
				this.image = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
				break;
			case 4:
				this.image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
				break;
			default:
				throw new RuntimeException(
					"invalid number of channels: " + numChannels + ", only 1 ... 4 are allowed"
				);
			}
		}
	} // end nested static class ImageHolder
} // end class ByteImage
