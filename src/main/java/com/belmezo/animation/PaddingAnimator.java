/*
 * Animates a view's padding: each ValueAnimator frame interpolates the sides that have a range and
 * applies all four in one setPadding call.
 */
package com.belmezo.animation;

import android.animation.ValueAnimator;

final class PaddingAnimator extends ViewAnimation
	implements ValueAnimator.AnimatorUpdateListener
{
	private Range leftRange;
	private Range topRange;
	private Range rightRange;
	private Range bottomRange;

	@Override
	public final void onAnimationUpdate(ValueAnimator pAnimator)
	{
      if (!isViewAttached())
         return;

		float lFact = pAnimator.getAnimatedFraction();
      int lpadLeft;
      int lpadTop;
      int lpadRight;
      int lpadBottom;

      // Sides without a range start from the current padding because setPadding replaces all four
      // sides at once; without this step those sides would be set to zero.
      lpadLeft = ((isViewAttached()) ? view.get().getPaddingLeft() : 0);
      lpadTop = ((isViewAttached()) ? view.get().getPaddingTop() : 0);
      lpadRight = ((isViewAttached()) ? view.get().getPaddingRight() : 0);
      lpadBottom = ((isViewAttached()) ? view.get().getPaddingBottom() : 0);

      // E.g. a left range 0 to 16 at fraction 0.5 gives 16 - 16*0.5 = 8.
      lpadLeft = (leftRange != null) ?
         (int)lerp(leftRange.from, leftRange.to, lFact) : lpadLeft;
      lpadTop = (topRange != null) ?
         (int)lerp(topRange.from, topRange.to, lFact) : lpadTop;
      lpadRight = (rightRange != null) ?
         (int)lerp(rightRange.from, rightRange.to, lFact) : lpadRight;
      lpadBottom = (bottomRange != null) ?
         (int)lerp(bottomRange.from, bottomRange.to, lFact) : lpadBottom;

      view.get().setPadding(lpadLeft, lpadTop, lpadRight, lpadBottom);
	}
}
