/*
 * Animates a view's four margins: each ValueAnimator frame interpolates the sides that have a
 * range into the held margin params, then requests layout so they apply; sides without a range
 * keep their current margin.
 */
package com.belmezo.animation;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class MarginAnimator extends ViewAnimation
	implements ValueAnimator.AnimatorUpdateListener
{
   private ViewGroup.MarginLayoutParams marginParams;
	private Range leftRange;
	private Range topRange;
	private Range rightRange;
	private Range bottomRange;

	@Override
	public final void onAnimationUpdate(ValueAnimator pAnimator)
	{
      if (!isViewAttached())
         return;

		// Fraction 0 yields a range's from and 1 its to; the int cast truncates each result toward
		// zero.
		float   lFact = pAnimator.getAnimatedFraction();

      if (leftRange != null)
      {
         marginParams.leftMargin =
            (int)lerp(leftRange.from, leftRange.to, lFact);
      }

      if (topRange != null)
      {
         marginParams.topMargin =
            (int)lerp(topRange.from, topRange.to, lFact);
      }

      if (rightRange != null)
      {
         marginParams.rightMargin =
            (int)lerp(rightRange.from, rightRange.to, lFact);
      }

      if (bottomRange != null)
      {
         marginParams.bottomMargin =
            (int)lerp(bottomRange.from, bottomRange.to, lFact);
      }

      view.get().requestLayout();
	}
}
