package de.seltarel.math.geom2d.types;

import java.io.Serializable;

/**
 * a point with subpixel precision used as vector and points
 */
public class Point2DDouble implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * x coordinate
     */
    public double x;

    /**
     * y coordinate
     */
    public double y;

    /**
     * ctor
     */
    public Point2DDouble() {
        this(0, 0);
    }

    /**
     * ctor
     *
     * @param p a point
     */
    public Point2DDouble(final Point2DDouble p) {
        this(p.x, p.y);
    }

    /**
     * ctor
     *
     * @param x
     * @param y
     */
    public Point2DDouble(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * get a copy of current location
     *
     * @return a copy
     */
    public Point2DDouble getLocation() {
        return new Point2DDouble(x, y);
    }

    /**
     * set location
     *
     * @param l is a new location to set
     */
    public void setLocation(final Point2DDouble l) {
        setLocation(l.x, l.y);
    }

    /**
     * move location
     *
     * @param x
     * @param y
     */
    public void setLocation(final double x, final double y) {
        // Delegates to move, so an override of move also changes setLocation.
        move(x, y);
    }

    /**
     * move coords to x,y
     *
     * @param x
     * @param y
     */
    public void move(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * move by xd,yd
     *
     * @param xd
     * @param yd
     */
    public void translate(final double xd, final double yd) {
        this.x += xd;
        this.y += yd;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Hashes the same bit patterns that equals compares, so equal points always get equal
        // hashes.
        hash = 59 * hash + (int) (Double.doubleToLongBits(this.x) ^ (Double.doubleToLongBits(this.x) >>> 32));
        hash = 59 * hash + (int) (Double.doubleToLongBits(this.y) ^ (Double.doubleToLongBits(this.y) >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity shortcut; it also makes a point holding NaN equal to itself.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Point2DDouble other = (Point2DDouble) obj;
        // Bit comparison instead of ==: NaN equals NaN, but 0.0 and -0.0 are unequal.
        if (Double.doubleToLongBits(this.x) != Double.doubleToLongBits(other.x)) {
            return false;
        }
        if (Double.doubleToLongBits(this.y) != Double.doubleToLongBits(other.y)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Point2DDouble{" + "x=" + x + ", y=" + y + '}';
    }

    /**
     * switch x y, so 1|5==5|1
     */
    public void transpose() {
        final double t = x;
        x = y;
        y = t;
    }

    /**
     * calculate distance between two points with different metrics
     *
     * this should comply with the definition of a metric
     *
     * @param p2
     * @param metric
     * @return
     */
    public double distance(Point2DDouble p2, DistanceType metric) {
        // Absolute differences make every metric symmetric in the two points and never negative
        // for finite input.
        final double dx = Math.abs(p2.x - x);
        final double dy = Math.abs(p2.y - y);
        final double mat;
        // A null metric throws NullPointerException here rather than reaching the default branch.
        switch (metric) {
            case CHESSBOARD:
                mat = Math.max(dx, dy);
                break;
            case EUKLID:
                // Example: from (0,0) to (3,4) EUKLID gives 5, CHESSBOARD 4 and MANHATTAN 7.
                mat = Math.sqrt(dx * dx + dy * dy);
                break;
            case MANHATTAN:
                mat = dx + dy;
                break;
            default:
                // Reached only if DistanceType gains a constant that has no case above.
                throw new IllegalArgumentException("illegal distance type:" + metric);
        }

        return mat;
    }

    /**
     * default euklidian distance to other point
     *
     * @param p2
     * @return
     */
    public double distance(Point2DDouble p2) {
        return distance(p2, DistanceType.EUKLID);
    }

    /**
     * distance to location
     *
     * @param x
     * @param y
     * @param metric
     * @return
     */
    public double distance(final double x, final double y, DistanceType metric) {
        // Wraps the coordinates in a new point so all metrics share one implementation.
        return distance(new Point2DDouble(x, y), metric);
    }

    /**
     * default euklidian distance to other point
     *
     * @param x
     * @param y
     * @return
     */
    public double distance(final double x, final double y) {
        return distance(x, y, DistanceType.EUKLID);
    }

}
