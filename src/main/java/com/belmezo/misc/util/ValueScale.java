/*
 * Holds a linear map from [min, max] onto about the signed byte range, and its inverse.
 */
package com.belmezo.misc.util;

public final class ValueScale {
   public double min = 0.0;

   public double max = 0.0;

   public double scale = 0.0;

   public double offset = 0.0;

   public double inverseScale = 0.0;

   public double inverseOffset = 0.0;

   public ValueScale() {
   }

   public ValueScale(double min, double max) {
      this.min = min;
      this.max = max;
      // Then scale*min+offset is -127.5 and scale*max+offset is 127.5, while
      // inverseScale*(-128)+inverseOffset gives min back.
      scale = 255.0 / (max - min);
      offset = -128 - scale * min + 0.5;
      inverseScale = 1.0 / scale;
      inverseOffset = min - inverseScale * -128.0;
   }
}
