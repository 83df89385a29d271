/*
 * Holds an integer polygon as parallel x and y coordinate arrays plus a count of used entries, and
 * answers point, rectangle and edge containment and intersection queries on it. getBounds computes
 * the bounding rectangle lazily and caches it in bounds. translate and addPoint update that cache,
 * while reset, invalidate and transpose drop it. Most queries first call fix, which strips a
 * closing vertex equal to the first and any consecutive duplicate vertices, and throws when fewer
 * than two vertices remain. Rectangle containment is picked by ContainsCalcMode, and each mode
 * samples pixels through the single-point contains in its own way.
 */
package de.seltarel.math.geom2d.types;

import de.seltarel.math.geom2d.util.AwtSupport;
import de.seltarel.math.geom2d.util.Interpolation2;
import de.seltarel.math.util.VectorUtil;

import java.awt.Polygon;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public class Polygon2DInt implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Initial array capacity, used by the no-argument constructor and free, and the smallest
	 * length addPoint grows to.
	 */
	public static final int MIN_SIZE = 4;
	public static final ContainsCalcMode DEFAULT_CONTAINS_CALC_MODE = ContainsCalcMode.EDGES;

	/**
	 * Selects the rectangle test. FAST uses java.awt.Polygon when AwtSupport.pointAvailable is
	 * set, EDGES checks the corners and border pixels, and PEDANTIC checks every pixel.
	 */
	public static enum ContainsCalcMode {
		FAST,
		EDGES,
		PEDANTIC
	}

	/**
	 * Only the first npoints entries of xpoints and ypoints are meaningful, because addPoint can
	 * leave spare capacity. The fields are public, so direct writes must be followed by invalidate
	 * or the cached bounds go stale.
	 */
	public int npoints;
	public int[] xpoints;
	public int[] ypoints;
	/**
	 * Cached bounding box. Null means it has not been computed yet.
	 */
	protected Rectangle2DInt bounds;

	public Polygon2DInt() {
		npoints = 0;
		xpoints = new int[MIN_SIZE];
		ypoints = new int[MIN_SIZE];
	}

	private static boolean allZero(int[] ints) {
		for (int i : ints) {
			if (i != 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True only when both arrays are exactly npoints long and every coordinate is zero. Such input
	 * is turned into an empty polygon instead of being passed to fix. For example, three (0,0)
	 * vertices collapse to nothing in fix, which then throws.
	 */
	private static boolean isZeroPolygon(int[] xpoints, int[] ypoints,
			int npoints) {
		return (npoints == xpoints.length) && (npoints == ypoints.length)
				&& allZero(xpoints) && allZero(ypoints);
	}

	/**
	 * The checks run in order: equal array lengths, then npoints within the arrays, then npoints
	 * not negative. Only the first npoints coordinates are copied, so later changes to the
	 * caller's arrays do not reach this polygon.
	 */
	public Polygon2DInt(int[] xpoints, int[] ypoints, int npoints) {
		if (npoints == 0) {
			this.npoints = 0;
			this.xpoints = new int[0];
			this.ypoints = new int[0];
		} else if (!isZeroPolygon(xpoints, ypoints, npoints)) {
			if (xpoints.length != ypoints.length) {
				throw new IllegalArgumentException(
						"xpoints.length != ypoints.length");
			}

			if ((npoints > xpoints.length) || (npoints > ypoints.length)) {
				throw new IllegalArgumentException(
						"npoints > xpoints.length || npoints > ypoints.length");
			}

			if (npoints < 0) {
				throw new IllegalArgumentException("npoints < 0");
			}

			this.npoints = npoints;
			this.xpoints = Arrays.copyOf(xpoints, npoints);
			this.ypoints = Arrays.copyOf(ypoints, npoints);

			// Throws IllegalStateException when the input collapses below two vertices. For
			// example, (1,2),(1,2) loses its closing copy and leaves one vertex.
			this.fix();
		} else {
			this.npoints = 0;
			this.xpoints = new int[0];
			this.ypoints = new int[0];
		}
	}

	/**
	 * Uses the whole arrays. Empty arrays give npoints 0, and fix then throws.
	 */
	public Polygon2DInt(int[] xpoints, int[] ypoints) {
		if (xpoints.length != ypoints.length) {
			throw new IllegalArgumentException("xpoints.length != ypoints.length");
		}

		this.npoints = Math.min(xpoints.length, ypoints.length);
		this.xpoints = Arrays.copyOf(xpoints, this.npoints);
		this.ypoints = Arrays.copyOf(ypoints, this.npoints);

		this.fix();
	}

	/**
	 * Keeps the current arrays for reuse. free and clear replace them with fresh MIN_SIZE arrays.
	 */
	public void reset() {
		this.npoints = 0;
		this.bounds = null;
	}

	public void free() {
		this.reset();
		this.xpoints = new int[MIN_SIZE];
		this.ypoints = new int[MIN_SIZE];
	}

	public void clear() {
		this.free();
	}

	public void invalidate() {
		this.bounds = null;
	}

	/**
	 * All points move by the same delta, so the cached bounds can be shifted instead of
	 * recomputed.
	 */
	public void translate(int deltaX, int deltaY) {
		for (int i = 0; i < this.npoints; ++i) {
			this.xpoints[i] += deltaX;
			this.ypoints[i] += deltaY;
		}

		if (this.bounds != null) {
			this.bounds.translate(deltaX, deltaY);
		}
	}

	@Override
	public int hashCode() {
		// Mixes the count with only the used entries, which matches equals ignoring spare
		// capacity. Overflow simply wraps. Example: the single point (1,2) gives 70, then
		// 70*23+1=1611, then 1611*23+2=37055.
		int code = npoints + 69;
		for (int i = 0; i < npoints; ++i) {
			code = (code * 23) + xpoints[i];
			code = (code * 23) + ypoints[i];
		}

		return code;
	}

	@Override
	public boolean equals(Object object) {
		// Requires the exact same class, so an instance of a subclass never equals an instance of
		// this class.
		if (object == null || getClass() != object.getClass()) {
			return false;
		}

		final Polygon2DInt that = (Polygon2DInt) object;

		if (npoints != that.npoints) {
			return false;
		}

		for (int i = 0; i < npoints; ++i) {
			if ((xpoints[i] != that.xpoints[i])
					|| (ypoints[i] != that.ypoints[i])) {
				return false;
			}
		}

		return true;
	}

	public @Override
	String toString() {
		// Calls getBounds, which may compute and cache the bounds as a side effect.
		return "Polygon2DInt{" + "\n  npoints=" + npoints + "\n  xpoints="
				+ Arrays.toString(Arrays.copyOf(xpoints, npoints))
				+ "\n  ypoints="
				+ Arrays.toString(Arrays.copyOf(ypoints, npoints))
				+ "\n  bounds=" + this.getBounds() + "\n}";
	}

	/**
	 * When full, the arrays grow to highestOneBit(max(2*npoints, 4)), which is always larger than
	 * npoints. Arrays of length 6 from a constructor grow to 8, not 12. Cached bounds are extended
	 * rather than dropped.
	 */
	public void addPoint(int x, int y) {
		if ((npoints >= xpoints.length) || (npoints >= ypoints.length)) {
			int newLength = Math.max(npoints << 1, MIN_SIZE);
			newLength = Integer.highestOneBit(newLength);
			xpoints = Arrays.copyOf(xpoints, newLength);
			ypoints = Arrays.copyOf(ypoints, newLength);
		}

		xpoints[npoints] = x;
		ypoints[npoints] = y;
		npoints++;

		if (bounds != null) {
			bounds.add(x, y);
		}
	}

	public void addPoint(Point2DInt point) {
		this.addPoint(point.x, point.y);
	}

	/**
	 * An empty polygon gets a fresh default rectangle that is not cached. Width and height count
	 * pixels inclusively, so x coordinates from 2 to 5 give w=4. Elements 0 and 1 of each
	 * prefixMinMax result serve as the minimum and maximum.
	 */
	public Rectangle2DInt getBounds() {
		if (this.npoints == 0) {
			return new Rectangle2DInt();
		}

		if (bounds == null) {
			final int[] xpoints = this.xpoints;
			final int[] ypoints = this.ypoints;
			final int npoints = this.npoints;

			int[] prefixMinMaxX = VectorUtil.prefixMinMax(xpoints, npoints);
			int[] prefixMinMaxY = VectorUtil.prefixMinMax(ypoints, npoints);

			final int x = prefixMinMaxX[0];
			final int y = prefixMinMaxY[0];
			final int w = prefixMinMaxX[1] - x + 1;
			final int h = prefixMinMaxY[1] - y + 1;

			bounds = new Rectangle2DInt(x, y, w, h);
		}

		return bounds.getBounds();
	}

	/**
	 * Returns whether anything changed. A polygon that has already been fixed passes every step
	 * and returns false. Example: (0,0),(1,0),(1,0),(1,1),(0,0) loses its closing copy and then
	 * the duplicate (1,0), leaving (0,0),(1,0),(1,1).
	 */
	public final boolean fix() {
		if (npoints <= 1) {
			throw new IllegalStateException("empty or deteriorated polygon");
		}

		boolean modified = false;

		if ((xpoints[0] == xpoints[npoints - 1])
				&& (ypoints[0] == ypoints[npoints - 1])) {
			--npoints;
			modified = true;
		}

		if (npoints <= 1) {
			throw new IllegalStateException("empty or deteriorated polygon");
		}

		boolean containsNullEdge = false;
		for (int i = 1; i < npoints; ++i) {
			if ((xpoints[i] == xpoints[i - 1]) && (ypoints[i] == ypoints[i - 1])) {
				containsNullEdge = true;
				break;
			}
		}

		if (containsNullEdge) {
			// These locals shadow the fields, so this.xpoints still reads the old data while the
			// compacted copy is built.
			int[] xpoints = new int[npoints];
			int[] ypoints = new int[npoints];
			int counter = 0;

			xpoints[counter] = this.xpoints[0];
			ypoints[counter] = this.ypoints[0];

			counter++;

			for (int i = 1; i < npoints; ++i) {
				if ((this.xpoints[i] != xpoints[counter - 1])
						|| (this.ypoints[i] != ypoints[counter - 1])) {
					xpoints[counter] = this.xpoints[i];
					ypoints[counter] = this.ypoints[i];

					counter++;
				}
			}

			this.npoints = counter;
			this.xpoints = xpoints;
			this.ypoints = ypoints;

			modified = true;
		}

		// Checked again because a second closing copy can remain after the first one is dropped.
		// For example, (0,0),(1,0),(0,0),(0,0) ends as (0,0),(1,0).
		if ((xpoints[0] == xpoints[npoints - 1])
				&& (ypoints[0] == ypoints[npoints - 1])) {
			--npoints;
			modified = true;
		}

		if (npoints <= 1) {
			throw new IllegalStateException("empty or deteriorated polygon");
		}

		return modified;
	}

	public boolean contains(int x, int y) {
		return this.contains(x, y, true);
	}

	/**
	 * A degenerate polygon makes fix throw, and that is reported as false here. The edge test runs
	 * first, and then an even-odd ray cast toward +x decides interior points.
	 */
	public boolean contains(int x, int y, boolean edgesIncluded) {
		try {
			this.fix();
		} catch (Exception e) {
			return false;
		}

		final Rectangle2DInt bounds = this.getBounds();

		if (!bounds.contains(x, y)) {
			return false;
		}

		if (edgesIncluded) {
			boolean containsOnEdge = false;

			// Starting from the last vertex makes the first iteration test the closing edge.
			int prevX = xpoints[npoints - 1];
			int prevY = ypoints[npoints - 1];

			for (int i = 0; i < npoints; prevX = xpoints[i], prevY = ypoints[i], ++i) {
				final int curX = xpoints[i];
				final int curY = ypoints[i];

				final int minX = Math.min(prevX, curX);
				final int maxX = Math.max(prevX, curX);
				final int minY = Math.min(prevY, curY);
				final int maxY = Math.max(prevY, curY);

				if ((maxX >= x) && (minX <= x) && (maxY >= y) && (minY <= y)) {
					if (prevX == curX && prevX == x) {
						containsOnEdge = (minY <= y) && (y <= maxY);
					} else if (prevY == curY && prevY == y) {
						containsOnEdge = (minX <= x) && (x <= maxX);
					} else if (Math.abs(prevX - curX) >= Math.abs(prevY
							- curY)) {
						final double k = (double) (prevY - curY)
								/ (prevX - curX);
						containsOnEdge = (y == Interpolation2
								.scaleFromSecondBase(k, curX, curY, x));
					} else {
						final double k = (double) (prevX - curX)
								/ (prevY - curY);
						containsOnEdge = (x == Interpolation2
								.scaleFromFirstBase(k, curX, curY, y));
					}
				}

				if (containsOnEdge) {
					break;
				}
			}

			if (containsOnEdge) {
				return true;
			}
		}

		// A two-vertex polygon is a segment with no interior, so a point that is not on the edge
		// is outside.
		if (npoints == 2) {
			return false;
		}

		boolean containsInside = false;

		// even-odd rule: count edge crossings of a ray cast from the point
		int prevX = xpoints[npoints - 1];
		int prevY = ypoints[npoints - 1];
		int crossings = 0;

		for (int i = 0; i < npoints; prevX = xpoints[i], prevY = ypoints[i], ++i) {
			int curX = xpoints[i];
			int curY = ypoints[i];

			// A horizontal edge cannot cross the horizontal ray at a single point, so it is
			// skipped.
			if (curY == prevY) {
				continue;
			}

			// An edge lying entirely at or left of x cannot be hit by a ray that goes right.
			if (x >= Math.max(curX, prevX)) {
				continue;
			}

			final int minY = Math.min(curY, prevY);
			final int maxY = Math.max(curY, prevY);

			int deltaX, deltaY;

			// The half-open range counts a vertex shared by two edges only once. Example: for the
			// square (0,0),(4,0),(4,4),(0,4) and the point (2,2), only the edge at x=4 counts, so
			// crossings is 1 and the point is inside.
			if (minY <= y && y < maxY) {
				if (x < Math.min(curX, prevX)) {
					crossings++;
					continue;
				}

				// The deltas are measured from the lower endpoint of the edge.
				if (curY < prevY) {
					deltaX = x - curX;
					deltaY = y - curY;
				} else {
					deltaX = x - prevX;
					deltaY = y - prevY;
				}

				// This is the cross-multiplied form of "x lies strictly left of the edge at height
				// y", which avoids a division. The inequality flips in the else branch because
				// prevY-curY is negative there.
				if (prevY > curY) {
					if ((prevY - curY) * deltaX < (prevX - curX) * deltaY) {
						crossings++;
					}
				} else {
					if ((prevY - curY) * deltaX > (prevX - curX) * deltaY) {
						crossings++;
					}
				}
			}
		}

		if ((crossings & 0x00000001) != 0) {
			containsInside = true;
		}

		return containsInside;
	}


	/**
	 * An empty argument list yields true.
	 */
	public boolean contains(final Point2DInt... points) {
		boolean contained = true;

		for (Point2DInt point : points) {
			if (!this.contains(point.x, point.y)) {
				contained = false;
				break;
			}
		}

		return contained;
	}

	public boolean contains(final Collection<Point2DInt> points) {
		return this.contains(points.toArray(new Point2DInt[points.size()]));
	}


	public boolean contains(Point2DInt point, boolean edgesIncluded) {
		return this.contains(point.x, point.y, edgesIncluded);
	}

	public boolean contains(boolean edgesIncluded, final Point2DInt... points) {
		boolean contained = true;

		for (Point2DInt point : points) {
			if (!this.contains(point, edgesIncluded)) {
				contained = false;
				break;
			}
		}

		return contained;
	}

	public boolean contains(final Collection<Point2DInt> points, boolean alsoEdges) {
		return this.contains(alsoEdges, points.toArray(new Point2DInt[points.size()]));
	}

	/**
	 * Builds new point objects from the used entries on every call.
	 */
	public Point2DInt[] getVertices() {
		final Point2DInt[] vertices = new Point2DInt[this.npoints];

		for (int i = 0; i < this.npoints; ++i) {
			vertices[i] = new Point2DInt(this.xpoints[i], this.ypoints[i]);
		}

		return vertices;
	}

	/**
	 * Produces one edge per vertex, with the last edge closing back to vertex 0.
	 */
	public Edge2DInt[] getEdges() {
		final Edge2DInt[] edges = new Edge2DInt[this.npoints];
		final Point2DInt[] vertices = this.getVertices();

		for (int i = 1; i < this.npoints; ++i) {
			edges[i - 1] = new Edge2DInt(vertices[i - 1], vertices[i]);
		}

		edges[this.npoints - 1] = new Edge2DInt(vertices[this.npoints - 1],
				vertices[0]);

		return edges;
	}

	/**
	 * The rectangle covers x..x+width-1 inclusive. Unlike the point contains, exceptions from fix
	 * propagate here. The tests run in order: any rectangle corner inside the polygon, then any
	 * vertex inside the rectangle, then any edge crossing a side of the rectangle.
	 */
	public boolean intersects(int x, int y, int width, int height) {
		this.fix();

		if (this.npoints <= 0) {
			return false;
		}

		final Rectangle2DInt bounds = this.getBounds();

		if (!bounds.intersects(x, y, width, height)) {
			return false;
		}

		final int x0 = x;
		final int y0 = y;
		final int x1 = x + width - 1;
		final int y1 = y + height - 1;

		int[][] corners = { { x0, y0 }, { x1, y0 }, { x0, y1 }, { x1, y1 } };

		for (int[] p : corners) {
			if (this.contains(p[0], p[1])) {
				return true;
			}
		}

		for (int i = 0; i < npoints; ++i) {
			int ix = xpoints[i];
			int iy = ypoints[i];

			if (x0 <= ix && ix <= x1 && y0 <= iy && iy <= y1) {
				return true;
			}
		}

		int prevX = xpoints[npoints - 1];
		int prevY = ypoints[npoints - 1];

		for (int i = 0; i < npoints; ++i) {
			final int curX = xpoints[i];
			final int curY = ypoints[i];

			final int minX = Math.min(curX, prevX);
			final int maxX = Math.max(curX, prevX);
			final int minY = Math.min(curY, prevY);
			final int maxY = Math.max(curY, prevY);

			if (minX <= x1 && maxX >= x0 && minY <= y1 && maxY >= y0) {
				if (maxX <= x1 && minX >= x0 && maxY <= y1 && minY >= y0) {
					return true;
				}

				// For each vertical side strictly inside the edge's x range, the edge's y at that
				// x is rounded and range-checked. curX cannot equal prevX here. Example: edge
				// (0,0)-(10,5) at polyX 4 gives calcY 2.
				for (int polyX : new int[] { x0, x1 }) {
					if (!(minX < polyX && polyX < maxX)) {
						continue;
					}

					int calcY = (int) Math.round((double) (polyX - prevX)
							* (curY - prevY) / (curX - prevX)) + prevY;

					if (y0 <= calcY && calcY <= y1) {
						return true;
					}
				}

				for (int polyY : new int[] { y0, y1 }) {
					if (!(minY < polyY && polyY < maxY)) {
						continue;
					}

					int calcX = (int) Math.round((double) (polyY - prevY)
							* (curX - prevX) / (curY - prevY)) + prevX;

					if (x0 <= calcX && calcX <= x1) {
						return true;
					}
				}
			}

			prevX = curX;
			prevY = curY;
		}

		return false;
	}

	public boolean intersects(Rectangle2DInt rectangle) {
		return this.intersects(rectangle.x, rectangle.y, rectangle.w,
				rectangle.h);
	}

	/**
	 * Tests every pixel, so the cost grows with width*height. The corners are tested first for an
	 * early exit.
	 */
	public boolean containsRectPedantic(int x, int y, int width, int height) {
		this.fix();

		if (this.npoints <= 0) {
			return false;
		}

		final Rectangle2DInt bounds = this.getBounds();

		if (!bounds.intersects(x, y, width, height)) {
			return false;
		}

		final int x0 = x;
		final int y0 = y;
		// x1 and y1 are exclusive loop ends, while x2 and y2 are the last included column and row.
		final int x1 = x + width;
		final int y1 = y + height;

		final int x2 = x1 - 1;
		final int y2 = y1 - 1;

		int[][] corners = { { x0, y0 }, { x2, y0 }, { x0, y2 }, { x2, y2 } };

		for (int[] p : corners) {
			if (!this.contains(p[0], p[1])) {
				return false;
			}
		}

		for (int yi = y0; yi < y1; ++yi) {
			for (int xi = x0; xi < x1; ++xi) {
				if (!this.contains(xi, yi)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Tests only the border pixels. The top and bottom rows are full, and the side columns skip
	 * the corner rows already covered. Interior pixels are not examined.
	 */
	public boolean containsRectEdges(int x, int y, int width, int height) {
		this.fix();

		if (this.npoints <= 0) {
			return false;
		}

		final Rectangle2DInt bounds = this.getBounds();

		if (!bounds.intersects(x, y, width, height)) {
			return false;
		}

		final int x0 = x;
		final int y0 = y;
		final int x1 = x + width;
		final int y1 = y + height;

		final int x2 = x1 - 1;
		final int y2 = y1 - 1;

		int[][] corners = { { x0, y0 }, { x2, y0 }, { x0, y2 }, { x2, y2 } };

		for (int[] p : corners) {
			if (!this.contains(p[0], p[1])) {
				return false;
			}
		}

		for (int yi : new int[] { y0, y2 }) {
			for (int xi = x0; xi < x1; ++xi) {
				if (!this.contains(xi, yi)) {
					return false;
				}
			}
		}

		for (int xi : new int[] { x0, x2 }) {
			for (int yi = y0 + 1; yi < y2; ++yi) {
				if (!this.contains(xi, yi)) {
					return false;
				}
			}
		}

		return true;
	}


	/**
	 * The AWT path builds a java.awt.Polygon from the used entries and does not call fix.
	 */
	public boolean containsRectFast(int x, int y, int width, int height) {
		return AwtSupport.pointAvailable
				? (new Polygon(this.xpoints, this.ypoints, this.npoints)).contains(
						x, y, width, height)
				: this.containsRectEdges(x, y, width, height);
	}

	/**
	 * A null argument returns this polygon itself, not a copy. Otherwise the given polygon is
	 * cleared, which drops its bounds, and then refilled point by point.
	 */
	public Polygon2DInt getPolygon(Polygon2DInt reusePolygon) {
		if (reusePolygon == null) {
			reusePolygon = this;
		} else {
			reusePolygon.clear();

			for (int i = 0; i < this.npoints; ++i) {
				reusePolygon.addPoint(this.xpoints[i], this.ypoints[i]);
			}
		}

		return reusePolygon;
	}

	public boolean contains(int x, int y, int width, int height,
			ContainsCalcMode mode) {
		// A null mode makes the enum switch throw NullPointerException.
		switch (mode) {
		case EDGES:
			return this.containsRectEdges(x, y, width, height);
		case PEDANTIC:
			return this.containsRectPedantic(x, y, width, height);
		case FAST:
			return this.containsRectFast(x, y, width, height);
		default:
			throw new IllegalArgumentException("invalid contains calc mode: "
					+ mode);
		}
	}

	public boolean contains(int x, int y, int width, int height) {
		return this.contains(x, y, width, height, DEFAULT_CONTAINS_CALC_MODE);
	}


	public boolean containsRectEdges(Rectangle2DInt rectangle) {
		return this.containsRectEdges(rectangle.x, rectangle.y, rectangle.w,
				rectangle.h);
	}

	public boolean containsRectPedantic(Rectangle2DInt rectangle) {
		return this.containsRectPedantic(rectangle.x, rectangle.y, rectangle.w,
				rectangle.h);
	}

	public boolean contains(Rectangle2DInt rectangle, ContainsCalcMode mode) {
		return this.contains(rectangle.x, rectangle.y, rectangle.w, rectangle.h,
				mode);
	}

	/**
	 * Only the two endpoints are tested, so this is true when either endpoint is contained.
	 */
	public boolean intersects(Edge2DInt edge, boolean edgesIncluded) {
		this.fix();

		for (Point2DInt p : edge.getPoints()) {
			if (this.contains(p, edgesIncluded)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True only when both endpoints are contained. The part of the edge between them is not
	 * sampled.
	 */
	public boolean contains(Edge2DInt edge, boolean edgesIncluded) {
		this.fix();

		for (Point2DInt p : edge.getPoints()) {
			if (!this.contains(p, edgesIncluded)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Compares against each vertex using Point2DInt.equals.
	 */
	public boolean isVertex(Point2DInt point) {
		boolean vertex = false;

		for (Point2DInt p : this.getVertices()) {
			if (point.equals(p)) {
				vertex = true;
				break;
			}
		}

		return vertex;
	}

	/**
	 * Swapping x and y mirrors the polygon across the diagonal, which changes the bounding box, so
	 * the cache is dropped.
	 */
	public void transpose() {
		for (int i = 0; i < this.npoints; ++i) {
			int x = xpoints[i];
			int y = ypoints[i];

			xpoints[i] = y;
			ypoints[i] = x;
		}

		this.invalidate();
	}
}
