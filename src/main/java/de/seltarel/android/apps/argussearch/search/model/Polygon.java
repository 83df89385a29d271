/*
 * Stores a polygon as parallel int arrays of x and y coordinates plus a point count, which can be
 * written to and rebuilt from an Android Parcel. addPoint appends one point at a time. The array
 * getters return the internal arrays themselves, so writes through them change this polygon.
 */
package de.seltarel.android.apps.argussearch.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Arrays;

public class Polygon implements Parcelable, Serializable {

    int nPoints;
    int xPoints[];
    int yPoints[];

    public Polygon() {
        this.nPoints = 0;
        this.xPoints = new int[]{};
        this.yPoints = new int[]{};
    }

    /**
     * Keeps the caller's arrays and count as given. Both arrays must be at least nPoints long,
     * because getX, getY and PolygonHelper.rotate index up to nPoints.
     */
    public Polygon(int xPoints[], int yPoints[], int nPoints) {
        this.xPoints = xPoints;
        this.yPoints = yPoints;
        this.nPoints = nPoints;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: count, then the x array, then
     * the y array. Changing one order without the other corrupts the data.
     */
    protected Polygon(Parcel in) {
        nPoints = in.readInt();
        xPoints = in.createIntArray();
        yPoints = in.createIntArray();
    }

    /**
     * Grows both arrays by exactly one slot per call. For example, on an empty polygon addPoint(3,
     * 4) gives nPoints 1, xPoints [3] and yPoints [4]; a second call copies both arrays again to
     * length 2.
     */
    public void addPoint(int x, int y) {
        nPoints++;
        xPoints = Arrays.copyOf(xPoints, nPoints);
        yPoints = Arrays.copyOf(yPoints, nPoints);
        xPoints[nPoints - 1] = x;
        yPoints[nPoints - 1] = y;
    }

    public int getnPoints() {
        return nPoints;
    }

    public int[] getxPoints() {
        return xPoints;
    }

    public int[] getyPoints() {
        return yPoints;
    }

    public int getN() {
        return nPoints;
    }

    public int getX(int index) {
        return xPoints[index];
    }

    public int getY(int index) {
        return yPoints[index];
    }

    public static final Creator<Polygon> CREATOR = new Creator<Polygon>() {
        @Override
        public Polygon createFromParcel(Parcel in) {
            return new Polygon(in);
        }

        @Override
        public Polygon[] newArray(int size) {
            return new Polygon[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Polygon polygon = (Polygon) o;

        // Compares full array contents as well as the count, so arrays with extra trailing entries
        // differ even when nPoints is the same.
        if (nPoints != polygon.nPoints) return false;
        if (!Arrays.equals(xPoints, polygon.xPoints)) return false;
        return Arrays.equals(yPoints, polygon.yPoints);

    }

    @Override
    public int hashCode() {
        int result = nPoints;
        result = 31 * result + Arrays.hashCode(xPoints);
        result = 31 * result + Arrays.hashCode(yPoints);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nPoints);
        dest.writeIntArray(xPoints);
        dest.writeIntArray(yPoints);
    }

    @Override
    public String toString() {
        return "Polygon{" +
                "nPoints=" + nPoints +
                ", xPoints=" + Arrays.toString(xPoints) +
                ", yPoints=" + Arrays.toString(yPoints) +
                '}';
    }
}
