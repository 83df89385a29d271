/*
 * Shows one grouped search result as an image, with its match regions drawn over it and the first
 * region centred in the view. The adapter sets item and then either calls loadImage at once, if
 * viewSize is already known, or installs preDrawListener, which records the measured size on the
 * first draw and then loads. loadImage finds the source image size, turns every result's polygon
 * into the displayed orientation, and asks Glide to draw them through OverlayTransformation,
 * bounded by the view size. When the drawable is ready, the listener sets an image matrix that
 * fills the view around the first overlay and sets imageLoaded, which the click handlers require.
 */
package de.seltarel.android.apps.argussearch.ui.search.results;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.seltarel.android.apps.argussearch.GlideRequestManager;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.GroupedResult;
import de.seltarel.android.apps.argussearch.domain.interactor.search.model.SearchResult;
import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.android.apps.argussearch.search.model.PolygonHelper;
import de.seltarel.android.apps.argussearch.ui.widgets.ImageRequestOptions;
import de.seltarel.android.apps.argussearch.ui.widgets.ProgressBars;
import de.seltarel.android.apps.argussearch.utils.imageLoader.OverlayTransformation;
import de.seltarel.android.apps.argussearch.utils.imageLoader.Overlay;
import de.seltarel.android.apps.argussearch.utils.imageLoader.OverlayOptions;
import de.seltarel.android.apps.argussearch.utils.imageLoader.Rectangle;
import de.seltarel.android.logging.Logger2;
import de.seltarel.android.misc_android.util.ImageDimensions;
import de.seltarel.mobilesearch.databinding.ItemGroupedSearchResultBinding;
import de.seltarel.mobilesearch.databinding.ItemGroupedSearchResultQuadBinding;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ResultViewHolder extends RecyclerView.ViewHolder {

    private final static String TAG = ResultViewHolder.class.getName();

    /**
     * Both layouts expose this as appCompatImageView, and it is the only view the holder loads
     * into or listens on.
     */
    final AppCompatImageView imageView;
    GroupedResult item;
    /**
     * Stays null until the first pre-draw; after that every later bind reuses the same size
     * instead of measuring again.
     */
    int[] viewSize;
    /**
     * Removing itself first makes it run once per registration; returning true lets the current
     * frame draw.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            imageView.getViewTreeObserver().removeOnPreDrawListener(this);
            viewSize = new int[] { imageView.getWidth(), imageView.getHeight() };
            loadImage();
            return true;
        }
    };

    final RequestManager requestManager;
    /**
     * Copied from viewSize at the start of each load and handed to the click listener together
     * with the item.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * False from the start of each load until onResourceReady runs, so clicks are ignored while
     * loading and after a failed load.
     */
    private boolean imageLoaded;

    ResultViewHolder(ItemGroupedSearchResultBinding binding, ResultClickListener listener,
                     GlideRequestManager requestManager) {
        super(binding.getRoot());
        this.requestManager = requestManager;
        imageView = binding.appCompatImageView;
        bindListeners(imageView, listener);
    }

    /**
     * Differs from the other constructor only in the binding type it accepts.
     */
    ResultViewHolder(ItemGroupedSearchResultQuadBinding binding, ResultClickListener listener,
                     GlideRequestManager requestManager) {
        super(binding.getRoot());
        this.requestManager = requestManager;
        imageView = binding.appCompatImageView;
        bindListeners(imageView, listener);
    }

    /**
     * Both handlers need a bound item and a finished load; the long click returns true even when
     * ignored, so it consumes the event and no plain click follows.
     */
    private void bindListeners(View v, final ResultClickListener listener) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item != null && imageLoaded) {
                    listener.onItemClick(viewWidth, viewHeight, item);
                }
            }
        });

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (item != null && imageLoaded) {
                    listener.onItemLongClick(viewWidth, viewHeight, item);
                }
                return true;
            }
        });
    }

    /**
     * Expects item to hold at least one search result and viewSize to be set, as the adapter and
     * preDrawListener ensure.
     */
    final void loadImage() {

        imageLoaded = false;
        viewWidth = viewSize[0];
        viewHeight = viewSize[1];

        // The first result stands for the whole group: its title is the image loaded and its
        // orientation rotates every polygon.
        final SearchResult original = item.searchResults.get(0);
        final String   title       = original.getTitle();
        final int      rotation    = original.getOrientation();
        int   width;
        int   height;

        // A zero width or height falls back to ImageDimensions; if that throws, the method returns
        // with nothing loaded and imageLoaded still false.
        if (original.getWidth() != 0 && original.getHeight() != 0) {
            width = original.getWidth();
            height = original.getHeight();
        } else {
            // Placeholder only; it is replaced by the call's result or never read because the
            // catch returns.
            int[] size = new int[0];
            try {
                size = ImageDimensions.getImageSize(imageView.getContext(), title, false);
            } catch (IOException e) {
                Logger2.logError(TAG, e.getMessage(), e);
                return;
            }
            width = size[0];
            height = size[1];
        }

        final List<Overlay> overlays = new ArrayList<>();

        for (SearchResult searchResult : item.searchResults) {

            Polygon polygon;
            Polygon rotated = searchResult.getPolygon();
            // Rotation picks the complementary turn: 90 uses ROT_270, 270 uses ROT_090, 180 uses
            // ROT_180, and 0 or any other value uses ROT_000, always with the unrotated width and
            // height.
            switch (rotation) {
                case 90: {
                    polygon = PolygonHelper.rotate(rotated, PolygonHelper.RotDir.ROT_270, width, height);
                    break;
                }
                case 180: {
                    polygon = PolygonHelper.rotate(rotated, PolygonHelper.RotDir.ROT_180, width, height);
                    break;
                }
                case 270: {
                    polygon = PolygonHelper.rotate(rotated, PolygonHelper.RotDir.ROT_090, width, height);
                    break;
                }
                default: {
                    polygon = PolygonHelper.rotate(rotated, PolygonHelper.RotDir.ROT_000, width, height);
                }
            }

            // Overlays keep the order of item.searchResults, so index 0 belongs to the first
            // result; opacity comes from each score through ProgressBars.toAlpha.
            overlays.add(new Overlay(polygon, ProgressBars.toAlpha(searchResult.getScore())));
        }

        OverlayOptions overlayOptions = new OverlayOptions();
        overlayOptions.setOverlays(overlays);

        int[] newSize;
        // Quarter turns swap the sides, e.g. a 4000x3000 source with rotation 90 gives 3000x4000;
        // 180 and every other value keep them.
        switch (rotation) {
            case 90: {
                newSize = new int[]{ height , width };
                break;
            }
            case 180: {
                newSize = new int[]{ width , height };
                break;
            }
            case 270: {
                newSize = new int[]{ height , width };
                break;
            }
            default: {
                newSize = new int[]{ width , height };
            }
        }

        // Final copy so the anonymous listener below can capture it.
        final int[] targetSize = newSize;

        RequestListener<Drawable> listener = new RequestListener<Drawable>() {

            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                              boolean isFirstResource) {
                Logger2.logError(TAG, "could not load uri=" + title, e);
                // Returning false leaves the failure to Glide's default handling.
                return false;
            }

            @Override
            public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                 DataSource dataSource, boolean isFirstResource) {
                AppCompatImageView view = imageView;
                // The first overlay's rectangle decides where the view is centred; with none, the
                // whole image is the focus.
                Rectangle targetOverlay = overlays.get(0).getRectangle();
                int targetWidth = targetSize[0];
                int targetHeight = targetSize[1];

                // Needed so the matrix set at the end takes effect.
                view.setScaleType(ImageView.ScaleType.MATRIX);
                Matrix imageMatrix = view.getImageMatrix();
                // The copy is reset at once, so the matrix starts as identity and nothing of the
                // previous one is kept.
                Matrix matrix = new Matrix(imageMatrix);
                matrix.reset();

                int measureWidth = view.getMeasuredWidth();
                int measureHeight = view.getMeasuredHeight();

                Rect srcTarget;
                if (targetOverlay != null) {
                    srcTarget = new Rect(targetOverlay.x, targetOverlay.y,
                            targetOverlay.x + targetOverlay.width, targetOverlay.y + targetOverlay.height);
                } else {
                    // Fallback rectangle covering the whole rotated image, whose centre is the
                    // image centre.
                    srcTarget = new Rect(0, 0, targetWidth, targetHeight);
                }

                int width = resource.getIntrinsicWidth();
                int height = resource.getIntrinsicHeight();

                // center of the first overlay, relative to the loaded drawable
                float targetX = (float) width / targetWidth * srcTarget.centerX();
                // Rectangle coordinates are in newSize units, but the drawable may be downsampled,
                // so they are scaled to the intrinsic size: targetWidth 4000, drawable width 1000
                // and centre x 2000 give targetX 500 and percentCenterX 0.5.
                float targetY = srcTarget.centerY() * ((float) height / targetHeight);
                float percentCenterX = targetX / width;
                float percentCenterY = targetY / height;

                // Uses the current measured size, not the cached viewSize.
                Integer newW = measureWidth;
                Integer newH = measureHeight;
                Rect dstRect = new Rect(0, 0, newW, newH);

                float scaleX = (float) newW.intValue() / width;
                float scaleY = (float) newH.intValue() / height;

                // fill the view and move the overlay center towards the view center, clamped to the image bounds
                float dx;
                float dy;
                // The larger scale makes the image cover the view: the other side overflows, the
                // offset puts the overlay centre at the view centre, and the clamp to between
                // (view side minus scaled side) and 0 leaves no blank edge. E.g. view 500x500,
                // drawable 1000x500: scaleY 1 wins, scaled width 1000, percentCenterX 0.9 gives
                // offset 250 - 900 = -650, clamped to -500 so the right edge lines up.
                if (scaleY > scaleX) {
                    float offset = dstRect.width() * 0.5f - width * scaleY * percentCenterX;
                    dx = dstRect.left + Math.max(Math.min(offset, 0.0f), dstRect.width() - width * scaleY);
                    dy = dstRect.top;
                } else {
                    dx = dstRect.left;
                    float offset = dstRect.height() * 0.5f - percentCenterY * (height * scaleX);
                    float top = dstRect.top;
                    dy = Math.max(Math.min(offset, 0.0f), dstRect.height() - height * scaleX) + top;
                    // Copies the chosen scale so one uniform scale is applied below.
                    scaleY = scaleX;
                }

                matrix.setScale(scaleY, scaleY);
                // Adds 0.5 before casting the shift to int pixels.
                matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
                view.setImageMatrix(matrix);

                // The only place that enables clicks for this load.
                imageLoaded = true;

                // False lets Glide still put the drawable into the view itself.
                return false;
            }
        };

        // The main load is bounded by the view size through AT_MOST downsampling and override,
        // while the overlays are drawn against the rotated source size in newSize; a 0.1 thumbnail
        // is requested alongside it.
        requestManager.load(title)
                .thumbnail(0.1f)
                .apply(ImageRequestOptions.errorOptions()
                        .transform(new OverlayTransformation(title, newSize[0], newSize[1], overlayOptions))
                        .downsample(DownsampleStrategy.AT_MOST)
                        .override(viewWidth, viewHeight))
                .listener(listener)
                .into(imageView);
    }

    /**
     * Callbacks receive the view width and height recorded at the item's last load.
     */
    public interface ResultClickListener {
        void onItemClick(int width, int height, GroupedResult item);
        void onItemLongClick(int width, int height, GroupedResult item);
    }
}
