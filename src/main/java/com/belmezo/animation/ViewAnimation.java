/*
 * Base for the view animators, holding the weakly referenced target view, the from/to Range type
 * and linear interpolation.
 */
package com.belmezo.animation;

import android.view.View;

import java.lang.ref.WeakReference;

abstract class ViewAnimation
{
   protected final class Range
   {
      public int from;
      public int to;
   };

   protected WeakReference<View> view = null;

   /**
    * E.g. lerp(100, 200, 0.25) = 200 - 100*0.75 = 125.
    */
   public static float lerp(float pStart, float pEnd, float pFact)
   { return pEnd-(pEnd-pStart)*(1.0f-pFact); }

   protected final boolean isViewAttached()
   { return (view.get() != null); }
}
