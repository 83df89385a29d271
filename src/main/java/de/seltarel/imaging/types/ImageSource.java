package de.seltarel.imaging.types;

/** 
 * Source of an image identified by a unique id
 * 
 */
public interface ImageSource
{
   /**
    * @return the image
    */
   public HybridImage getImage();

   /** 
    * @return the unique id describing the image
    */
   public String getUniqueId();
}
