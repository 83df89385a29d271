package de.seltarel.imaging.types;

import de.seltarel.math.trafo.TransformHolder;

import java.util.HashMap;

/**
 * Basic image properties. This class is inherited by all other classes and should be
 * used via this class to query some common information from image based objects
 * 
 */
public class ImageBase extends PropertyHolder implements TransformHolder
{
   /** the numbers of channel this image object holds */
   public int channels;
   
   /** the width in pixel of this image object */
   public int width;
   
   /** the height in pixel of this image object */
   public int height;

   /**
    * resets the dimensions and drops all properties
    */
   public void reset()
   {
      this.channels = 0;
      this.width = 0;
      this.height = 0;
      // Properties become null; getProperties later recreates an empty map, so callers still see
      // no entries.
      setProperties((HashMap<String, Object>) null);
   }

   /**
    * create an empty image entry
    */
   public ImageBase()
   {

   }

   /**
    * create an empty image entry with given dimension
    * 
    * @param width the width of the image in pixel
    * @param height the height of the image in pixel
    */
   public ImageBase(int width, int height)
   {
      // Defaults to a single channel.
      this(1, width, height);
   }

   /**
    * create an empty image entry with given dimension and channel
    * 
    * @param channels the numbers of channel the image data should hold
    * @param width the width of the image in pixel
    * @param height the height of the image in pixel
    */
   public ImageBase(int channels, int width, int height)
   {
      // The byte argument only selects the private constructor that leaves properties unset.
      this(channels, width, height, (byte) 0);
   }

   /**
    * create an empty image entry with given dimension and no properties
    * 
    * @param channels the numbers of channel the image data should hold
    * @param width the width of the image in pixel
    * @param height the height of the image in pixel
    * @param unused not evaluated
    */
   private ImageBase(int channels, int width, int height, byte unused)
   {
      // PropertyHolder(byte) keeps properties null until first access.
      super((byte) 0);
      this.channels = channels;
      this.width = width;
      this.height = height;
   }

   /**
    * @return the object as big string for inspection
    * 
    * @see Object#toString()
    */
   public String toString()
   {
      // getProperties creates an empty map when none exists, so toString can allocate one.
      return "channels=" + this.channels + ", width=" + this.width + ", height=" + this.height + ", properties="
               + getProperties();
   }
}
