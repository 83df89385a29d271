/*
 * Animates a view's layout width and height: each ValueAnimator frame interpolates every
 * configured range into the held layout params, leaving a dimension with a null range as it is,
 * then requests layout.
 */
package com.belmezo.animation;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class LayoutSizeAnimator extends ViewAnimation
	implements ValueAnimator.AnimatorUpdateListener
{
	private Range widthRange;
	private Range heightRange;
   private ViewGroup.LayoutParams layoutParams;

	@Override
	public final void onAnimationUpdate(ValueAnimator pAnimator)
	{
      if (!isViewAttached())
         return;

		float lFact = pAnimator.getAnimatedFraction();

      if (widthRange != null)
      {
         layoutParams.width =
            (int)lerp(widthRange.from, widthRange.to, lFact);
      }

      if (heightRange != null)
      {
         layoutParams.height =
            (int)lerp(heightRange.from, heightRange.to, lFact);
      }

      // Changing the params alone does not resize the view; requestLayout applies the new size.
      view.get().requestLayout();
	}
}
