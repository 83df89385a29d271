package de.seltarel.android.apps.argussearch.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.widget.ProgressBar;

public final class ProgressBars {

  /**
   * Maps the specified value to an alpha value (value * 130 + 20).
   *
   * @param value number to be mapped
   * @return alpha value as integer
   */
  public static int toAlpha(final Number value) {
    // The product is truncated before 20 is added: 0.5 gives 65 + 20 = 85, and 0.0 gives 20.
    return (int) (value.doubleValue() * 130) + 20;
  }

  /**
   * Updates the progress bar state by setting the current value.
   * The bar color shows whether {@code progress} has reached or exceeded {@code max}.
   *
   * @param progressBar View to be changed
   * @param progress value to be displayed as progress
   * @param max maximum value of the progress bar
   */
  public static void updateProgress(final ProgressBar progressBar,
      final int progress,
      final int max) {
    final Context context = progressBar.getContext();

    progressBar.setMax(max);

    progressBar.setProgress(progress);

    final Drawable progressDrawable = progressBar.getProgressDrawable();

    final int progressColor;
    // Both colour branches need progress above zero. So 0 of 0 keeps the default colour, 5 of 5 is
    // "reached" and 6 of 5 is "overflow".
    if (progress > 0 && progress == max) {
      progressColor = de.seltarel.android.apps.argussearch.production.R.color.progress_reached;
    } else if (progress > 0 && progress > max) {
      progressColor = de.seltarel.android.apps.argussearch.production.R.color.progress_to_index_overflow;
    } else {
      progressColor = de.seltarel.android.apps.argussearch.production.R.color.progress;
    }

    // Colours the drawable returned by the bar, so every bar sharing that drawable gets the same
    // tint.
    progressDrawable.setColorFilter(ContextCompat.getColor(context, progressColor), PorterDuff.Mode.SRC_IN);
  }

  /**
   * Disables item change animation on recycler view item change (delete, insert, change).
   *
   * @param recyclerView Whose item change animation should be disabled
   */
  public static void disableItemChangeAnimation(RecyclerView recyclerView) {
    RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
    // Other animator types are left as they are.
    if (itemAnimator instanceof SimpleItemAnimator) {
      // disable change animations
      ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
    }
  }

}
