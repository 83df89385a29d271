/*
 * Describes one filled polygon to draw over an image, with its alpha and colour, and lets it be
 * passed via Parcel or Java serialization. The constructors copy the given polygon, and
 * getRectangle derives its pixel bounding box. OverlayTransformation reads the polygon, colour and
 * alpha when painting. equals and hashCode cover all three fields, so lists of overlays can be
 * compared as cache identities.
 */
package de.seltarel.android.apps.argussearch.utils.imageLoader;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import de.seltarel.android.apps.argussearch.search.model.Polygon;
import de.seltarel.math.util.VectorUtil;

import java.io.Serializable;

public class Overlay implements Parcelable, Serializable {
    /**
     * Rebuilds overlays from a Parcel written by writeToParcel, as the Parcelable contract
     * requires.
     */
    public static final Creator<Overlay> CREATOR = new Creator<Overlay>() {
        @Override
        public Overlay createFromParcel(Parcel in) {
            return new Overlay(in);
        }

        @Override
        public Overlay[] newArray(int size) {
            return new Overlay[size];
        }
    };

    private int alpha;
    private int color;
    private Polygon polygon;

    /**
     * Defaults the colour to Color.BLUE; alpha is kept apart from the colour and applied
     * separately when painting.
     */
    public Overlay(@NonNull Polygon polygon, int alpha) {
        this(polygon, alpha, Color.BLUE);
    }

    public Overlay(@NonNull Polygon polygon, int alpha, int color) {
        this.color = color;
        // keep an own copy of the polygon
        this.polygon = new Polygon(polygon.getxPoints(), polygon.getyPoints(), polygon.getN());
        this.alpha = alpha;
    }

    /**
     * Reads fields in the order writeToParcel writes them: alpha, polygon, colour. Changing one
     * order without the other corrupts the data.
     */
    protected Overlay(Parcel in) {
        alpha = in.readInt();
        polygon = in.readParcelable(Polygon.class.getClassLoader());
        color = in.readInt();
    }

    // Bounding box of the polygon; empty if the polygon has no points or no extent
    public Rectangle getRectangle() {
        int x, y, width, height;

        if (polygon.getN() == 0) {
            x = 0;
            y = 0;
            width = 0;
            height = 0;
        } else {
            int[] xPoints = polygon.getxPoints();
            int[] yPoints = polygon.getyPoints();
            int n = polygon.getN();

            // Index 0 is used as the smallest and index 1 as the largest of the first n
            // coordinates.
            int[] xExtrema = VectorUtil.prefixMinMax(xPoints, n);
            int[] yExtrema = VectorUtil.prefixMinMax(yPoints, n);

            x = xExtrema[0];
            y = yExtrema[0];
            // Bounds are inclusive pixel counts: x extremes 2 and 5 give x = 2 and width 4.
            width = xExtrema[1] - x + 1;
            height = yExtrema[1] - y + 1;

            // A non-positive size collapses the result to an all-zero rectangle, matching the
            // empty-polygon case.
            if (width <= 0 || height <= 0) {
                x = 0;
                y = 0;
                width = 0;
                height = 0;
            }
        }
        return new Rectangle(x, y, width, height);
    }

    public Polygon getPolygon() {
        return polygon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Overlay overlay = (Overlay) o;

        if (alpha != overlay.alpha) return false;
        if (color != overlay.color) return false;
        return polygon != null ? polygon.equals(overlay.polygon) : overlay.polygon == null;
    }

    @Override
    public int hashCode() {
        int result = polygon != null ? polygon.hashCode() : 0;
        result = 31 * result + alpha;
        result = 31 * result + color;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alpha);
        dest.writeParcelable(polygon, 0);
        dest.writeInt(color);
    }

    public int getColor() {
        return color;
    }

    public int getAlpha() {
        return alpha;
    }
}
