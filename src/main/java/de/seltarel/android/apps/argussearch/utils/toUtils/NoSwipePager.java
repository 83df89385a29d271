/*
 * ViewPager whose touch swiping stays off until setPagingEnabled(true). While it is off, both
 * touch handlers return false without reaching ViewPager, so the user cannot drag pages.
 */
package de.seltarel.android.apps.argussearch.utils.toUtils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoSwipePager extends ViewPager {
    private boolean pagingEnabled;

    public NoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts disabled, and only touch input is blocked, so pages can still be changed in code.
        this.pagingEnabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);

    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
