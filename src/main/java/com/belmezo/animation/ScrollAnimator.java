/*
 * Animates a view's scroll position: each ValueAnimator frame interpolates the x and y ranges and
 * moves the view with scrollTo.
 */
package com.belmezo.animation;

import android.animation.ValueAnimator;

final class ScrollAnimator extends ViewAnimation
	implements ValueAnimator.AnimatorUpdateListener
{
	private Range scrollXRange;
	private Range scrollYRange;

	@Override
	public final void onAnimationUpdate(ValueAnimator pAnimator)
	{
      if (!isViewAttached())
         return;

		float lFact = pAnimator.getAnimatedFraction();
      int lscrollX;
      int lscrollY;

      // An axis without a range keeps its current offset, since scrollTo always sets both axes.
      lscrollX = ((isViewAttached()) ? view.get().getScrollX() : 0);
      lscrollY = ((isViewAttached()) ? view.get().getScrollY() : 0);

      lscrollX = (scrollXRange != null) ?
         (int)lerp(scrollXRange.from, scrollXRange.to, lFact) : lscrollX;
      lscrollY = (scrollYRange != null) ?
         (int)lerp(scrollYRange.from, scrollYRange.to, lFact) : lscrollY;

      view.get().scrollTo(lscrollX, lscrollY);
	}
}
