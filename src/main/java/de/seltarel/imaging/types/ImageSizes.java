/*
 * Estimates how many bytes an image-like object's pixel data occupies, by checking its runtime
 * type in byteSize. Two-dimensional double and float arrays, and this package's float, double and
 * byte images, multiply their dimensions by the bytes per sample. Sparse binary images sum the
 * storage of their polygon points, an OpenCV Mat uses its element size, and a HybridImage reports
 * its own count. Any other object is accepted only if its simple class name is BufferedImage, and
 * reflectByteSize then reads its width, height and pixel bit size through reflection.
 */
package de.seltarel.imaging.types;

import de.seltarel.math.geom2d.types.Polygon2DInt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.opencv.core.Mat;

/**
 * Estimates the memory size of image objects in bytes.
 */
public final class ImageSizes
{
    
   /**
    * reflectiv image size determination
    * 
    * @param ob an object with getWidth, getHeight and getColorModel methods, e.g. a BufferedImage
    * @return a size of the buffered image, based on the pixels
    */
   private static long reflectByteSize(Object ob)
   {
      long sz = 0;
      if (ob == null)
      {
         return sz;
      }
      try
      {
         Method getWidth = ob.getClass().getMethod("getWidth");
         Method getHeight = ob.getClass().getMethod("getHeight");
         // The boxed int results are unboxed and widened to long, so width * height is multiplied
         // in long arithmetic and cannot overflow int.
         long width = (int) getWidth.invoke(ob);
         long height = (int) getHeight.invoke(ob);
         Method getColorModel = ob.getClass().getMethod("getColorModel");
         Object colorModel = getColorModel.invoke(ob);
         Method getPixelSize = colorModel.getClass().getMethod("getPixelSize");
         long bytes = ((int) getPixelSize.invoke(colorModel));
         // Bits per pixel are rounded up to whole bytes: 24 bits give 3, 32 give 4, and 1 bit
         // still counts as 1 byte.
         long pixelBytes = (long) Math.ceil(bytes / 8.0);
         sz = pixelBytes * (width * height);
      }
      catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
      {
         // Reflection failures are rethrown unchecked, so byteSize declares no checked exceptions.
         throw new RuntimeException(e);
      }
      return sz;
   }
   
   /**
    * @param object a double[][] or float[][] array, an image object of this package, an OpenCV Mat
    *        or a BufferedImage
    * @return the size of the object in bytes
    */
   public static long byteSize(Object object)
   {
      long byteSize = 0;
      if (object instanceof double[][])
      {
         double[][] obj = (double[][]) object;
         if (obj == null || obj.length == 0 || obj[0] == null || obj[0].length == 0)
         {
            byteSize = 0;
         }
         else
         {
            // The width is taken from row 0 and multiplied by the row count. For example, 100 rows
            // of 200 doubles give 200 * 100 * 8 = 160000 bytes, with the long cast applied before
            // the multiply.
            byteSize = obj[0].length * (long) obj.length * 8;
         }
      }
      else if (object instanceof float[][])
      {
         float[][] obj = (float[][]) object;
         if (obj == null || obj.length == 0 || obj[0] == null || obj[0].length == 0)
         {
            byteSize = 0;
         }
         else
         {
            byteSize = obj[0].length * (long) obj.length * 4;
         }
      }
      else if (object instanceof FloatImage)
      {
         FloatImage img = (FloatImage) object;
         if (object == null || img.channels <= 0 || img.width <= 0 || img.height <= 0)
         {
            byteSize = 0;
         }
         else
         {
            // A 3-channel 640x480 image gives 640 * 480 * 3 * 4 = 3686400 bytes.
            byteSize = img.width * (long) img.height * img.channels * 4;
         }
      }
      else if (object instanceof DoubleImage)
      {
         DoubleImage img = (DoubleImage) object;
         if (object == null || img.channels <= 0 || img.width <= 0 || img.height <= 0)
         {
            byteSize = 0;
         }
         else
         {
            byteSize = img.width * (long) img.height * img.channels * 8;
         }
      }
      else if (object instanceof ByteImage)
      {
         ByteImage bimg = (ByteImage) object;
         if (bimg == null || (bimg.isEmpty()))
         {
            byteSize = 0;
         }
         else
         {
            // Byte images count one byte per sample in each channel.
            byteSize = ((long) bimg.width * bimg.height) * bimg.channels;
         }
      }
      else if (object instanceof SparseBinaryImage)
      {
         SparseBinaryImage bimg = (SparseBinaryImage) object;
         if (bimg == null || bimg.channels <= 0 || bimg.width <= 0 || bimg.height <= 0)
         {
            byteSize = 0;
         }
         else
         {
            for (ArrayList<Polygon2DInt> pa : bimg.polygons)
            {
               for (Polygon2DInt p : pa)
               {
                  // Only the vertex arrays are counted, at 4 bytes per int coordinate, so a
                  // polygon with 5 x and 5 y points adds 40 bytes.
                  byteSize += (((long) (p.xpoints.length) + (p.ypoints.length)) * 4L);
               }
            }
         }
      }
      else if (object instanceof Mat)
      {
         Mat bimg = (Mat) object;
         if (bimg == null || bimg.empty())
         {
            byteSize = 0;
         }
         else
         {
            // elemSize is the byte size of one element across all of the Mat's channels.
            byteSize = ((long) bimg.cols() * bimg.rows()) * bimg.elemSize();
         }
      }
      else if (object instanceof HybridImage)
      {
         byteSize = ((HybridImage) object).getByteCount();
      }
      else
      {
         // The type is matched by simple class name rather than instanceof, so any class with that
         // name takes the reflective path, and every other type throws IllegalArgumentException.
         if (object.getClass().getSimpleName().equals("BufferedImage"))
         {
            byteSize = reflectByteSize(object);
         }
         else
         {
            throw new IllegalArgumentException("unsupported image type: " + object.getClass().getSimpleName());
         }
      }
      return byteSize;
   }
}
