// Stand-in for com.github.chrisbanes.photoview.PhotoViewAttacher of PhotoView 2.x (not served on the registry).
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Zooms and pans an ImageView through its image matrix: the base matrix fits the picture into the view (by the
 * scale type), the supplementary matrix holds the user's zoom and pan, kept between the minimum and maximum
 * scale and so that the picture never leaves an empty edge it could fill. Pinch zooms around the fingers, a drag
 * pans, a double tap zooms in (or back out) around the tap.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float DEFAULT_MIN_SCALE = 1.0f;
    private static final float DEFAULT_MID_SCALE = 1.75f;
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final int ZOOM_DURATION = 200;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private OnScaleChangedListener scaleChangeListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        float target = getScale() * factor;
                        if (target > DEFAULT_MAX_SCALE * 1.5f || target < DEFAULT_MIN_SCALE * 0.5f) {
                            return true;
                        }
                        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        checkAndDisplayMatrix();
                        notifyScaleChanged();
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // snap back into the allowed zoom range
                        float scale = getScale();
                        if (scale < getMinimumScale()) {
                            setScale(getMinimumScale(), detector.getFocusX(), detector.getFocusY(), true);
                        } else if (scale > getMaximumScale()) {
                            setScale(getMaximumScale(), detector.getFocusX(), detector.getFocusY(), true);
                        }
                    }
                });

        // This stub handles no fling, so the picture stops as soon as the finger lifts. PhotoView
        // keeps it gliding after a fling.
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                return true;
            }
        });
        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return imageView.performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                if (scale < DEFAULT_MID_SCALE) {
                    setScale(DEFAULT_MID_SCALE, e.getX(), e.getY(), true);
                } else if (scale < getMaximumScale()) {
                    setScale(getMaximumScale(), e.getX(), e.getY(), true);
                } else {
                    setScale(getMinimumScale(), e.getX(), e.getY(), true);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * A null or MATRIX scale type is ignored here. PhotoView also ignores null but throws
     * IllegalStateException for MATRIX.
     */
    void setScaleType(ScaleType scaleType) {
        if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public void setOnScaleChangeListener(OnScaleChangedListener onScaleChangeListener) {
        this.scaleChangeListener = onScaleChangeListener;
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener newOnDoubleTapListener) {
        gestureDetector.setOnDoubleTapListener(newOnDoubleTapListener);
    }

    public float getMinimumScale() {
        return DEFAULT_MIN_SCALE;
    }

    public float getMaximumScale() {
        return DEFAULT_MAX_SCALE;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    /** Zooms to scale around the focal point, at once or in a short animation. */
    public void setScale(final float scale, final float focalX, final float focalY, boolean animate) {
        if (scale < getMinimumScale() || scale > getMaximumScale()) {
            throw new IllegalArgumentException("Scale must be within the range of minScale and maxScale");
        }
        if (!animate) {
            float factor = scale / getScale();
            suppMatrix.postScale(factor, factor, focalX, focalY);
            checkAndDisplayMatrix();
            notifyScaleChanged();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
        animator.setDuration(ZOOM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (Float) animation.getAnimatedValue() / getScale();
                suppMatrix.postScale(factor, factor, focalX, focalY);
                checkAndDisplayMatrix();
                notifyScaleChanged();
            }
        });
        animator.start();
    }

    /** Copies the user's zoom and pan into matrix. */
    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    /** Puts back a zoom and pan taken with getSuppMatrix. */
    public boolean setSuppMatrix(Matrix matrix) {
        if (matrix == null) {
            throw new IllegalArgumentException("Matrix cannot be null");
        }
        if (imageView.getDrawable() == null) {
            return false;
        }
        suppMatrix.set(matrix);
        checkAndDisplayMatrix();
        return true;
    }

    /** Fits a new picture (or a resized view) afresh, at the smallest zoom. */
    public void update() {
        updateBaseMatrix(imageView.getDrawable());
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        // The parent's interception is decided once, at the down event, and only by whether the
        // picture is zoomed in. PhotoView instead disallows interception on every down and gives
        // the gesture back to the parent when a drag reaches the picture's edge.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // keep a pager around the view from taking the gesture while zoomed in
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > getMinimumScale());
        }
        boolean handled = scaleDetector.onTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix(imageView.getDrawable());
        }
    }

    /**
     * The listener gets no arguments here. PhotoView's onScaleChange receives the scale factor and
     * the focal point.
     */
    private void notifyScaleChanged() {
        if (scaleChangeListener != null) {
            scaleChangeListener.onScaleChange();
        }
    }

    private int getImageViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * The base matrix is built without any rotation. PhotoView takes its base rotation into
     * account when fitting the picture.
     */
    private void updateBaseMatrix(Drawable drawable) {
        baseMatrix.reset();
        suppMatrix.reset();
        if (drawable == null) {
            return;
        }
        final float viewWidth = getImageViewWidth();
        final float viewHeight = getImageViewHeight();
        final int drawableWidth = drawable.getIntrinsicWidth();
        final int drawableHeight = drawable.getIntrinsicHeight();
        if (viewWidth > 0 && viewHeight > 0 && drawableWidth > 0 && drawableHeight > 0) {
            final float widthScale = viewWidth / drawableWidth;
            final float heightScale = viewHeight / drawableHeight;
            if (scaleType == ScaleType.CENTER) {
                baseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
            } else if (scaleType == ScaleType.CENTER_CROP) {
                float scale = Math.max(widthScale, heightScale);
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f,
                        (viewHeight - drawableHeight * scale) / 2f);
            } else if (scaleType == ScaleType.CENTER_INSIDE) {
                float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f,
                        (viewHeight - drawableHeight * scale) / 2f);
            } else {
                RectF from = new RectF(0, 0, drawableWidth, drawableHeight);
                RectF to = new RectF(0, 0, viewWidth, viewHeight);
                Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : scaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                        : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(from, to, fit);
            }
        }
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        imageView.setImageMatrix(getDrawMatrix());
    }

    /** Centres a picture smaller than the view, and keeps a larger one from showing an empty edge. */
    private void checkMatrixBounds() {
        final Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        final float height = displayRect.height();
        final float width = displayRect.width();
        final int viewHeight = getImageViewHeight();
        final int viewWidth = getImageViewWidth();
        float deltaX = 0;
        float deltaY = 0;
        // Here a picture smaller than the view is always centred, even with FIT_START or FIT_END.
        // PhotoView pins such a picture to the start or end edge instead.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - displayRect.top;
        } else if (displayRect.top > 0) {
            deltaY = -displayRect.top;
        } else if (displayRect.bottom < viewHeight) {
            deltaY = viewHeight - displayRect.bottom;
        }
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - displayRect.left;
        } else if (displayRect.left > 0) {
            deltaX = -displayRect.left;
        } else if (displayRect.right < viewWidth) {
            deltaX = viewWidth - displayRect.right;
        }
        suppMatrix.postTranslate(deltaX, deltaY);
    }
}
