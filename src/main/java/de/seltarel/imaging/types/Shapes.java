package de.seltarel.imaging.types;

import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.util.List;

/**
 * 
 * These are interfaces that must be implemented to work with the shapes package
 * 
 */
public interface Shapes
{
   /**
    * Implement this interface to get x/y position with one call
    * 
    */
   static interface Coordinates
   {
      /**
       * @return the absolute x index in pixel
       */
      public double getX();
      
      /**
       * @return the absolute y index in pixel
       */
      public double getY();
   }
   
   /**
    * Empty marker interface
    * 
    */
   static interface Anchor
   {
      
   }
   
   /**
    * Implement this interface to deliver a set of rectangles in the plane
    * that can be individually addressed
    * 
    */
   static interface RegionsProvider
   {
      /**
       * @return all tile regions the whole object is sectioned into
       */
      public List<Shapes.RectProvider> getRegions();
   }

   /**
    * Implement this interface to deliver bounding rectangles for some arbitrary object
    * 
    */
   static interface RectProvider
   {
      /**
       * provides the rectangle of the object
       * 
       * @return the rectangle that contains content as definition
       */
      public Rectangle2DInt getBounds();
   }
}
