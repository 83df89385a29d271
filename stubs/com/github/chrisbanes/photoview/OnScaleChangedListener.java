// Stand-in for com.github.chrisbanes.photoview.OnScaleChangedListener of PhotoView 2.x (not served on the
// registry). Told after each change of the zoom; the view's getScale() gives the new value.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange();
}
