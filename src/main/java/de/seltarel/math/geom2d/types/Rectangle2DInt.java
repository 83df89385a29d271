package de.seltarel.math.geom2d.types;

import java.io.Serializable;

/**
 * a fast rectangle with int coordinates. Bounds are inclusive: the far corner is
 * (x + w - 1, y + h - 1), so w = 1 is one cell wide; w or h below 1 is empty.
 */
public class Rectangle2DInt implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * left edge
	 */
	public int x;
	/**
	 * top edge
	 */
	public int y;
	/**
	 * width
	 */
	public int w;
	/**
	 * height
	 */
	public int h;

	/**
	 * empty rectangle at the origin
	 */
	public Rectangle2DInt() {
		this(0, 0, 0, 0);
	}

	/**
	 * rectangle at the origin
	 * 
	 * @param w
	 * @param h
	 */
	public Rectangle2DInt(final int w, final int h) {
		this(0, 0, w, h);
	}

	/**
	 * ctor
	 * 
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public Rectangle2DInt(final int x, final int y, final int w, final int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/**
	 * @return a copy, that can be modified safely
	 */
	public Rectangle2DInt getBounds() {
		return new Rectangle2DInt(x, y, w, h);
	}

	private boolean isEmpty() {
		return (w <= 0) || (h <= 0);
	}

	public int getMinX() {
		return x;
	}

	/**
	 * @return the last column inside (inclusive)
	 */
	public int getMaxX() {
		return x + w - 1;
	}

	public int getMinY() {
		return y;
	}

	/**
	 * @return the last row inside (inclusive)
	 */
	public int getMaxY() {
		return y + h - 1;
	}

	/**
	 * grows the rectangle so that it includes the point; an empty rectangle becomes the 1x1
	 * rectangle at the point
	 */
	public void add(final int px, final int py) {
		if (isEmpty()) {
			x = px;
			y = py;
			w = 1;
			h = 1;
			return;
		}
		final int x0 = Math.min(x, px);
		final int y0 = Math.min(y, py);
		final int x1 = Math.max(x + w - 1, px);
		final int y1 = Math.max(y + h - 1, py);
		x = x0;
		y = y0;
		w = x1 - x0 + 1;
		h = y1 - y0 + 1;
	}

	public boolean contains(final int px, final int py) {
		return (w > 0) && (h > 0) && (px >= x) && (py >= y) && (px < x + w) && (py < y + h);
	}

	/**
	 * @return whether both rectangles share at least one cell
	 */
	public boolean intersects(final int rx, final int ry, final int rw, final int rh) {
		if ((w <= 0) || (h <= 0) || (rw <= 0) || (rh <= 0)) {
			return false;
		}
		return (rx < x + w) && (x < rx + rw) && (ry < y + h) && (y < ry + rh);
	}

	public boolean intersects(final Rectangle2DInt r) {
		return intersects(r.x, r.y, r.w, r.h);
	}

	/**
	 * @return the common part; its w or h is 0 or negative when the rectangles do not intersect
	 */
	public Rectangle2DInt intersection(final int rx, final int ry, final int rw, final int rh) {
		final int x0 = Math.max(x, rx);
		final int y0 = Math.max(y, ry);
		final int x1 = Math.min(x + w, rx + rw);
		final int y1 = Math.min(y + h, ry + rh);
		return new Rectangle2DInt(x0, y0, x1 - x0, y1 - y0);
	}

	public Rectangle2DInt intersection(final Rectangle2DInt r) {
		return intersection(r.x, r.y, r.w, r.h);
	}

	/**
	 * @return the smallest rectangle holding both
	 */
	public Rectangle2DInt union(final Rectangle2DInt r) {
		final int x0 = Math.min(x, r.x);
		final int y0 = Math.min(y, r.y);
		final int x1 = Math.max(x + w, r.x + r.w);
		final int y1 = Math.max(y + h, r.y + r.h);
		return new Rectangle2DInt(x0, y0, x1 - x0, y1 - y0);
	}

	/**
	 * moves the edges outwards by dx on the left and on the right, by dy on top and at the bottom
	 */
	public void grow(final int dx, final int dy) {
		x -= dx;
		y -= dy;
		w += 2 * dx;
		h += 2 * dy;
	}

	public void translate(final int dx, final int dy) {
		x += dx;
		y += dy;
	}

	/**
	 * @return the corners (inclusive): top left, bottom left, bottom right, top right
	 */
	public Point2DInt[] getVertices() {
		final int x1 = x + w - 1;
		final int y1 = y + h - 1;
		return new Point2DInt[] { new Point2DInt(x, y), new Point2DInt(x, y1), new Point2DInt(x1, y1),
				new Point2DInt(x1, y) };
	}

	/**
	 * @return a new polygon through the corners, in the order of {@link #getVertices()}
	 */
	public Polygon2DInt getPolygon() {
		final Polygon2DInt polygon = new Polygon2DInt();
		for (Point2DInt p : getVertices()) {
			polygon.addPoint(p);
		}
		return polygon;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 37 * hash + this.x;
		hash = 37 * hash + this.y;
		hash = 37 * hash + this.w;
		hash = 37 * hash + this.h;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Rectangle2DInt other = (Rectangle2DInt) obj;
		return (x == other.x) && (y == other.y) && (w == other.w) && (h == other.h);
	}

	@Override
	public String toString() {
		return "Rectangle2DInt{" + "x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + '}';
	}
}
