/*
 * Glide bitmap transformation that paints each overlay of an OverlayOptions as a blurred, filled
 * polygon on a copy of the loaded image. Polygon coordinates are given for an image of width by
 * height and are scaled to the bitmap Glide actually delivers. The disk cache key combines the
 * overlays with the caller's cacheKey. equals and hashCode compare cacheKey, options and the
 * reference size, so Glide can tell transformations apart.
 */
package de.seltarel.android.apps.argussearch.utils.imageLoader;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import de.seltarel.android.apps.argussearch.search.model.Polygon;

import java.security.MessageDigest;

public class OverlayTransformation extends BitmapTransformation {

    public static final String TAG = OverlayTransformation.class.getName();

    private final String cacheKey;
    private final int width;
    private final int height;
    private final OverlayOptions options;

    public OverlayTransformation(String cacheKey, int width, int height, OverlayOptions options) {
        this.options = options;
        this.width = width;
        this.height = height;
        this.cacheKey = cacheKey;
    }

    @Override
    protected final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Copies the input bitmap onto a bitmap taken from the pool and draws onto that copy.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // getConfig can return null for some bitmaps. ARGB_8888 is used then, so the pool request
        // always has a valid config.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0f, 0f, null);

        // polygon coordinates refer to the original size of width x height
        float widthRatio = (float) toTransform.getWidth() / (float) width;
        float heightRatio = (float) toTransform.getHeight() / (float) height;

        for (Overlay overlay : options.getOverlays()) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(overlay.getColor());
            // Alpha must be set after the colour, because setColor also replaces the paint's alpha
            // with the colour's own.
            paint.setAlpha(overlay.getAlpha());

            // Softens the filled edges with a 7-pixel blur radius instead of a hard outline.
            paint.setMaskFilter(new BlurMaskFilter(7f, BlurMaskFilter.Blur.NORMAL));

            Polygon polygon = overlay.getPolygon();

            Path path = new Path();

            for (int i = 0; i < polygon.getN(); i++) {
                float x = polygon.getxPoints()[i] * widthRatio;
                float y = polygon.getyPoints()[i] * heightRatio;

                // The first vertex starts the path and each later one adds an edge. close() joins
                // the last vertex back to the first, and a polygon with no points draws nothing.
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();

            canvas.drawPath(path, paint);
        }
        return result;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key text is the fixed prefix, each overlay's toString and the cacheKey, hashed into
        // the digest Glide uses for disk caching.
        StringBuilder pointBuilder = new StringBuilder();
        pointBuilder.append("de.seltarel.mobilesearch.overlay: ");

        pointBuilder.append("transPoly ");
        for (Overlay overlay : options.getOverlays()) {
            pointBuilder.append(overlay.toString()).append(" ");
        }

        pointBuilder.append(cacheKey);

        messageDigest.update(pointBuilder.toString().getBytes());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OverlayTransformation that = (OverlayTransformation) o;

        if (width != that.width) return false;
        if (height != that.height) return false;
        if (cacheKey != null ? !cacheKey.equals(that.cacheKey) : that.cacheKey != null) return false;
        return options != null ? options.equals(that.options) : that.options == null;

    }

    @Override
    public int hashCode() {
        int result = cacheKey != null ? cacheKey.hashCode() : 0;
        result = 31 * result + (options != null ? options.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }
}
