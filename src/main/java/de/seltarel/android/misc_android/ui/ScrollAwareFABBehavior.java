/*
 * Hides a FloatingActionButton in a CoordinatorLayout while content scrolls down and shows it
 * again when content scrolls up. The layout first asks onStartNestedScroll whether this behavior
 * follows a nested scroll. Accepting vertical scrolls makes it pass each later scroll step to
 * onNestedScroll, which looks only at the consumed vertical distance.
 */
package de.seltarel.android.misc_android.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * CoordinatorLayout needs this Context and AttributeSet constructor to create the behavior
     * from layout XML; both arguments are ignored.
     */
    public ScrollAwareFABBehavior(@SuppressWarnings("unused") Context context,
                                  @SuppressWarnings("unused") AttributeSet attrs) {

    }

    @Override
    public final boolean onStartNestedScroll(
            @SuppressWarnings("unused") @NonNull CoordinatorLayout coordinatorLayout,
                                        @NonNull FloatingActionButton child,
            @NonNull @SuppressWarnings("unused") View directTargetChild,
            @NonNull @SuppressWarnings("unused") View target,
            int nestedScrollAxes) {
        // Equality holds only for a purely vertical scroll. A scroll reporting both axes, or only
        // horizontal, falls through to the parent's decision.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public final void onNestedScroll(@NonNull
                  @SuppressWarnings("unused") CoordinatorLayout coordinatorLayout,
            @NonNull FloatingActionButton child,
            @NonNull @SuppressWarnings("unused") View target,
                  int dxConsumed,
                  int dyConsumed,
                  @SuppressWarnings("unused") int dxUnconsumed,
                  @SuppressWarnings("unused") int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // hide is called only when dyConsumed is positive and the button is visible, show only when it
        // is negative and the button is not visible, so repeated events in one direction do
        // nothing.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            // The listener sets INVISIBLE once hiding ends, so the visibility checks here see the
            // button as hidden. For example, dyConsumed 12 while visible hides it, then dyConsumed
            // -8 shows it, and dyConsumed 0 changes nothing.
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

}
