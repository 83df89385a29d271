package de.seltarel.imaging.types;

import de.seltarel.imaging.convert.ImageConverter;
import de.seltarel.imaging.util.ImageUtils;
import de.seltarel.imaging.util.TrafoUtil;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformShift;
import de.seltarel.math.trafo.TransformUtil;
import de.seltarel.math.util.Clamp;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Arrays;

/**
 * Image class that holds image data as 32bit float values, one mn-array per channel.
 */
public final class FloatImage extends ImageBase implements Cloneable
{
   /** pixels in the image as mn image */
   public float[][][] pixels;

   /** little lut for faster pixel conversion */
   private static float[] linearLut = new float[256];
   /**
    * Maps 8-bit levels to 0..1 by i/255, so 0 gives 0.0, 128 about 0.502 and 255 exactly 1.0; all
    * indices into this table must lie in 0..255.
    */
   static
   {
      // linear conversion lut of 1.0f/255.0f
      for (int i = 0; i < 256; linearLut[i] = Clamp.clampFloat(i / 255f, 1.0f), i++)
         ;
   }

   /**
    * @return a deep copy of this image
    * @deprecated use copy() to create a deep copy
    * @see Object#clone()
    */
   @Deprecated
   @Override
   public final Object clone()
   {
      // Delegates to copy(), so clone never calls Object.clone and always returns a deep copy of
      // the pixels.
      return copy();
   }

   /**
    * Uncritical method to release as much memory from this objects members the gc can collect. The
    * object can become invalid and unusable. Create a new object.
    * 
    * @see de.seltarel.imaging.types.ImageBase#reset()
    */
   @Override
   public final void reset()
   {
      // Clears dimensions and properties first; dropping pixels afterwards leaves the object
      // unusable until new data is assigned.
      super.reset();
      this.pixels = null;
   }

   /**
    * Create an empty object with no data or content.
    */
   public FloatImage()
   {

   }

   /**
    * Create a float image object with three MxN channels
    * 
    * @param width the width of the image in px
    * @param height the height of the image in px
    */
   public FloatImage(int width, int height)
   {
      super(3, width, height);
      // Layout is [channel][row][column], so height comes before width.
      pixels = new float[3][height][width];
   }

   /**
    * Convert a current 24bit image to float. LUT is used
    * 
    * @param source the bufferedimage to convert to FloatImage
    */
   public FloatImage(BufferedImage source)
   {
      // getData returns the whole image as one raster; its min coordinates may be non-zero and are
      // turned into a shift transform below.
      Raster raster = source.getData();
      ColorModel colorModel = source.getColorModel();
      width = raster.getWidth();
      height = raster.getHeight();

      // these are the levels for each channel for a fromByte conversion
      int[][] intLut = ImageUtils.buildIntLookup(raster.getSampleModel(), colorModel);

      float[][][] data = null;
      int[] levels = null;
      switch (raster.getSampleModel().getNumBands())
      {
      case 1:
         // Optimization: single conversion with 1/255 scale
         int minX = raster.getMinX();
         int minY = raster.getMinY();
         // These locals shadow the width and height fields set above, so the assignments in all
         // switch branches leave the fields unchanged.
         int width = raster.getWidth();
         int height = raster.getHeight();
         // The channel count here follows the lookup table length, not the band count.
         data = new float[intLut.length][height][width];
         // init pixel structure
         for (int y = 0; y < height; y++)
         {
            // Passing levels back in reuses one buffer for every row after the first.
            levels = raster.getPixels(minX, y + minY, width, 1, levels);

            for (int b = 0; b < intLut.length; b++)
            {
               float[] line = data[b][y];
               int[] localLut = intLut[b];
               for (int x = 0; x < width; x++)
               {
                  // Each sample goes through the per-band lookup first; that lookup must yield
                  // values in 0..255 to index linearLut.
                  line[x] = linearLut[localLut[levels[x]]];
               }
            }
         }
         break;
      case 3:
         // Optimization: no normalized intLut but direct linear scale
         minX = raster.getMinX();
         minY = raster.getMinY();
         width = raster.getWidth();
         height = raster.getHeight();
         // The three-band path skips intLut, so raw samples index linearLut directly and must lie
         // in 0..255.
         data = new float[3][height][width];
         // init pixel structure
         float[] linePtr0 = null;
         float[] linePtr1 = null;
         float[] linePtr2 = null;
         for (int y = 0; y < height; y++)
         {
            linePtr0 = data[0][y];
            linePtr1 = data[1][y];
            linePtr2 = data[2][y];
            levels = raster.getPixels(minX, y + minY, width, 1, levels);
            // Samples are interleaved per pixel, so x advances three times per pixel x2; e.g.
            // pixel 2 reads levels[6..8].
            for (int x = 0, x2 = 0; x2 < width; x2++)
            {
               linePtr0[x2] = linearLut[levels[x++]];
               linePtr1[x2] = linearLut[levels[x++]];
               linePtr2[x2] = linearLut[levels[x++]];
            }
         }
         break;
      default:
         // slow version with scaling to 1.0 and no scale
         int bands = raster.getSampleModel().getNumBands();
         minX = raster.getMinX();
         minY = raster.getMinY();
         width = raster.getWidth();
         height = raster.getHeight();
         data = new float[bands][height][width];
         // init pixel structure
         for (int y = 0; y < height; y++)
         {
            levels = raster.getPixels(minX, y + minY, width, 1, levels);
            for (int x = 0, x2 = 0; x2 < width; x2++)
               for (int b = 0; b < bands; b++)
               {
                  // Samples are interleaved band by band within each pixel, so x runs to width
                  // times bands.
                  data[b][y][x2] = linearLut[levels[x++]];
               }
         }
      }
      this.pixels = data;
      channels = pixels.length;

      // Drops any properties; the map is recreated lazily on the next property access.
      setProperties(null);
      // A raster starting at (10, 5) gives a shift of (-10, -5); no shift is stored when both are
      // zero.
      int offsetX = -raster.getMinX();
      int offsetY = -raster.getMinY();
      if (offsetX != 0 || offsetY != 0)
      {
         setTransform(new TransformShift(offsetX, offsetY));
      }
      // A source property named "trafo" replaces the shift set above.
      String[] pknames = source.getPropertyNames();
      if (pknames != null)
      {
         for (String pk : pknames)
         {
            setProperty(pk, source.getProperty(pk));
         }
      }
      // combine the location of the source with the current transform
      setTransform(TransformUtil.concat((ITransform) null, TrafoUtil.getTrafo(source), getTransform()));
   }

   /**
    * Build a float image from a bytes image
    * 
    * @param bimg the byte image to convert to FloatImage
    */
   public FloatImage(ByteImage bimg)
   {
      this.channels = bimg.channels;
      this.width = bimg.width;
      this.height = bimg.height;
      this.pixels = ImageConverter.bytesToFloatChannels(bimg.planes);
      // Also copies the byte image's transform, since it is stored as the "trafo" property.
      copyPropertiesFrom(bimg);
   }

   /**
    * Build a float image from a double image
    * 
    * @param dimg the double image to convert to FloatImage
    */
   public FloatImage(DoubleImage dimg)
   {
      this.channels = dimg.channels;
      this.width = dimg.width;
      this.height = dimg.height;
      this.pixels = ImageConverter.doubleChannelsToFloat(dimg.planes);
      copyPropertiesFrom(dimg);
   }

   /**
    * Create a float image from a mn-float array. This will become a 1 channel float image
    * 
    * @param pix Pixels as mn floating point array
    * @see #pixels for the structure of the pixel array
    */
   public FloatImage(float[][] pix)
   {
      this.channels = 1;
      // pix is wrapped, not copied; an empty outer array throws here, and every row is assumed to
      // have the length of row 0.
      this.width = pix[0].length;
      this.height = pix.length;
      this.pixels = new float[][][] { pix };
   }

   /**
    * convert a floating point image to a byte based buffered image type. A 1 channel image becomes
    * a gray image, a 3 channel image an RGB image.
    * 
    * @return a BufferedImage containing pixels between 0...255
    * @see BufferedImage
    */
   public final BufferedImage toBufferedImage()
   {
      BufferedImage result = null;
      float[][][] img = this.pixels;
      int nChannels = this.channels;
      int imgWidth = this.width;
      int imgHeight = this.height;
      // Only 1 or 3 channels are supported; any other count makes ImageBuffer throw.
      if (nChannels == 1)
      {
         float[][] data1 = img[0];
         ImageBuffer buffer = new ImageBuffer(1, imgWidth, imgHeight);
         // A BufferedImage built with this constructor has a single tile at (0, 0).
         WritableRaster wr = buffer.image.getWritableTile(0, 0);
         byte[] lineBytes;
         int[] lineData = new int[imgWidth];
         for (int y = 0; y < imgHeight; y++)
         {
            lineBytes = ImageConverter.floatsToBytes(data1[y]);
            for (int x = 0; x < imgWidth; x++)
            {
               // Masking turns the signed byte into 0..255 before it is written as a sample.
               lineData[x] = lineBytes[x] & 0xff;
            }
            wr.setPixels(0, y, imgWidth, 1, lineData);
         }
         buffer.image.releaseWritableTile(0, 0);
         result = buffer.image;
      }
      else
      {
         ImageBuffer buffer = new ImageBuffer(nChannels, imgWidth, imgHeight);
         byte[][] lineBytes = new byte[nChannels][];
         WritableRaster wr = buffer.image.getWritableTile(0, 0);
         // One row of interleaved samples; width 100 with 3 channels gives 300 entries.
         int[] lineData = new int[imgWidth * nChannels];
         int ptr = 0;
         for (int y = 0; y < imgHeight; y++)
         {
            for (int c = 0; c < nChannels; c++)
            {
               lineBytes[c] = ImageConverter.floatsToBytes(img[c][y]);
            }
            ptr = 0;
            for (int x = 0; x < imgWidth; x++)
               for (int c = 0; c < nChannels; c++)
               {
                  // Writes samples pixel by pixel in channel order, matching the band order the
                  // raster expects.
                  lineData[ptr++] = lineBytes[c][x] & 0xff;
               }
            wr.setPixels(0, y, imgWidth, 1, lineData);
         }
         buffer.image.releaseWritableTile(0, 0);
         result = buffer.image;
      }
      return result;
   }

   /**
    * Delivering a deep copy of itself.
    * 
    * @return a deep copy containing the same data
    * @deprecated
    */
   @Deprecated
   public final FloatImage copy()
   {
      FloatImage out = new FloatImage();

      out.channels = this.channels;
      out.width = this.width;
      out.height = this.height;

      // Rows are allocated per channel below; copyOf to this.width truncates longer rows and pads
      // shorter ones with zeros.
      out.pixels = new float[channels][height][];
      for (int c = 0; c < out.channels; c++)
      {
         float[][] osc = pixels[c];
         float[][] oc = out.pixels[c];
         for (int i = 0; i < out.height; i++)
         {
            oc[i] = Arrays.copyOf(osc[i], this.width);
         }
      }
      // Property values, including the transform object, are shared with the source, not cloned.
      out.copyPropertiesFrom(this);
      return out;
   }

   /**
    * @return a hash code for that object
    * @see java.lang.Object#hashCode()
    */
   @Override
   public final int hashCode()
   {
      // Hashes a grid sampled every step pixels, step at most 10 and at least 1; a 5 x 100 image
      // uses step 4.
      int step = 10;
      if (step >= height)
      {
         step = height - 1;
      }
      if (step >= width)
      {
         step = width - 1;
      }
      if (step <= 0)
      {
         step = 1;
      }
      final int prime = 89;
      int result = 7;
      // result += prime * result + v equals result * 90 + v.
      result += prime * result + channels;
      result += prime * result + height;
      result += prime * result + width;
      float[] lineData = null;
      for (int c = 0; c < channels; c++)
      {
         float[][] data = pixels[c];
         for (int y = 0; y < height; y += step)
         {
            lineData = data[y];
            for (int x = 0; x < width; x += step)
            {
               // floatToIntBits matches how Arrays.deepEquals compares floats, so equal images
               // hash equally.
               result += prime * result + Float.floatToIntBits(lineData[x]);
            }
         }
      }
      return result;
   }

   /**
    * @param obj the object to compare
    * @return if images are equal -> true or false
    * @see Object#equals
    */
   @Override
   public final boolean equals(Object obj)
   {
      if (obj == null)
      {
         return false;
      }
      // Exact class match; properties and transform take no part in equality.
      if (getClass() != obj.getClass())
      {
         return false;
      }
      FloatImage other = (FloatImage) obj;
      if (channels != other.channels || width != other.width || height != other.height)
      {
         return false;
      }
      // Float comparison uses bit patterns, so NaN equals NaN while 0.0f and -0.0f differ.
      return Arrays.deepEquals(pixels, other.pixels);
   }

   /**
    * @see Object#toString()
    */
   @Override
   public final String toString()
   {
      return "FloatImage: " + super.toString();
   }

   /**
    * @see de.seltarel.imaging.types.FloatImage#toBufferedImage for the usage
    */
   private static final class ImageBuffer
   {
      /** the internal image object to use as container */
      final BufferedImage image;

      /**
       * Internal creator for a image buffer for fast conversion operations. Supports 1 and 3
       * channel images. See toBufferedImage for the usage
       * 
       * @param channels the numbers of channel to generate
       * @param width the width in px of the image to produce
       * @param height the height in px of the image to produce
       * @see de.seltarel.imaging.types.FloatImage#toBufferedImage
       */
      ImageBuffer(int channels, int width, int height)
      {
         switch (channels)
         {
         case 1:
            image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            break;
         case 3:
            // Three channels go to an int-packed RGB image; setPixels still accepts three separate
            // samples per pixel.
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            break;
         default:
            throw new RuntimeException("invalid number of channels: " + channels + ", only 1 or 3 are allowed");
         }
      }
   }
}
