package de.seltarel.math.geom2d.types;

import java.io.Serializable;

/**
 * a fast point with int coordinates
 */
public class Point2DInt implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * x coordinate of point
	 */
	public int x;
	/**
	 * y coordinate of point
	 */
	public int y;

	/**
	 * ctor
	 */
	public Point2DInt() {
		this(0, 0);
	}

	/**
	 * ctor
	 * 
	 * @param p
	 *            a point
	 */
	public Point2DInt(final Point2DInt p) {
		this(p.x, p.y);
	}

	/**
	 * ctor
	 * 
	 * @param x
	 * @param y
	 */
	public Point2DInt(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * get a copy of current location
	 * 
	 * @return a copy
	 */
	public Point2DInt getLocation() {
		return new Point2DInt(x, y);
	}

	/**
	 * set location
	 * 
	 * @param l
	 *            is a new location to set
	 */
	public void setLocation(final Point2DInt l) {
		setLocation(l.x, l.y);
	}

	/**
	 * move location
	 * 
	 * @param x
	 * @param y
	 */
	public void setLocation(final int x, final int y) {
		move(x, y);
	}

	/**
	 * move coords to x,y
	 * 
	 * @param x
	 * @param y
	 */
	public void move(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * move by xd,yd
	 * 
	 * @param xd
	 * @param yd
	 */
	public void translate(final int xd, final int yd) {
		this.x += xd;
		this.y += yd;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		// The multiplier keeps order significant, so transposed points usually hash differently.
		hash = 59 * hash + this.x;
		hash = 59 * hash + this.y;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Exact class match, so subclass instances never equal a Point2DInt, keeping equals
		// symmetric.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Point2DInt other = (Point2DInt) obj;
		if (this.x != other.x) {
			return false;
		}
		if (this.y != other.y) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Point2DInt{" + "x=" + x + ", y=" + y + '}';
	}

	/**
	 * switch x y, so 1|5==5|1
	 */
	public void transpose() {
		// x is held here because the next line overwrites it.
		final int t = x;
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
	public double distance(Point2DInt p2, DistanceType metric) {
		// The difference is taken in int, and the result is widened to double only after abs.
		final double dx = Math.abs(p2.x - x);
		final double dy = Math.abs(p2.y - y);
		final double mat;
		// A null metric throws NullPointerException here rather than reaching the default branch.
		switch (metric) {
		case CHESSBOARD:
			mat = Math.max(dx, dy);
			break;
		case EUKLID:
			// Example: from (0,0) to (3,4) EUKLID gives 5.0, CHESSBOARD 4.0 and MANHATTAN 7.0.
			mat = Math.sqrt(dx * dx + dy * dy);
			break;
		case MANHATTAN:
			mat = dx + dy;
			break;
		default:
			// Reached only if DistanceType gains a constant that has no case above.
			throw new IllegalArgumentException("illegal distance type:"
					+ metric);
		}

		return mat;
	}

	/**
	 * default euklidian distance to other point
	 * 
	 * @param p2
	 * @return
	 */
	public double distance(Point2DInt p2) {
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
	public double distance(final int x, final int y,
			DistanceType metric) {
		return distance(new Point2DInt(x, y), metric);
	}

	/**
	 * default euklidian distance to other point
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public double distance(final int x, final int y) {
		return distance(x, y, DistanceType.EUKLID);
	}

}
