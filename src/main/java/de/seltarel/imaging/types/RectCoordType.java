package de.seltarel.imaging.types;

import de.seltarel.copy.Copyable;
import de.seltarel.math.geom2d.types.Point2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.util.Clamp;

import java.io.Serializable;

/**
 * Bounds are inclusive: width is xMax - xMin + 1, so xMin == xMax is one cell wide. The fields are
 * public and mutable, and the hash changes with them.
 */
public final class RectCoordType implements Copyable<RectCoordType>, Serializable, Comparable<RectCoordType> {

	/////////////////////////////////////
	// Variable(s)

	private static final long serialVersionUID = 1L;
	public int xMin;
	public int xMax;
	public int yMin;
	public int yMax;
	/**
	 * Optional context id; instances with different context ids can not be
	 * compared.
	 */
	public String contextID = null;
	/**
	 * Indicates that x and y of this instance are swapped, see
	 * {@link #swapXY()}.
	 */
	private boolean isXYSwapped = false;

	/////////////////////////////////////
	// Constructor and setup

	public RectCoordType(final int xMin, final int xMax, final int yMin, final int yMax) {
		set(xMin, xMax, yMin, yMax);
	}

	/**
	 * Copies only the four bounds; contextID and the swap flag keep their defaults.
	 */
	public RectCoordType(final RectCoordType rc) {
		set(rc);
	}

	public RectCoordType(final Rectangle2DInt rdi) {
		set(rdi);
	}

	/////////////////////////////////////
	// Methods

	/**
	 * Sets all internal values of this RC.
	 *
	 * @param xMin
	 * @param xMax
	 * @param yMin
	 * @param yMax
	 */
	public final void set(final int xMin, final int xMax, final int yMin, final int yMax) {
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
	}

	/**
	 * Copies the values from the given RC to this.
	 *
	 * @param rc
	 */
	public final void set(final RectCoordType rc) {
		xMin = rc.xMin;
		xMax = rc.xMax;
		yMin = rc.yMin;
		yMax = rc.yMax;
	}

	/**
	 * Copies values from the RDI to internal values.
	 *
	 * @param rdi
	 */
	public final void set(final Rectangle2DInt rdi) {
		xMin = Math.round(rdi.getMinX());
		xMax = Math.round(rdi.getMaxX());
		yMin = Math.round(rdi.getMinY());
		yMax = Math.round(rdi.getMaxY());
	}

	@Override
	public final boolean equals(final Object o) {
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final RectCoordType rTo = (RectCoordType) o;
		// Equality also needs equal contextID and swap flag, whereas compareTo throws on a
		// mismatch instead of ordering.
		return xMin == rTo.xMin && xMax == rTo.xMax && yMin == rTo.yMin && yMax == rTo.yMax && (contextID == null ? rTo.contextID == null : contextID.equals(rTo.contextID)) && isXYSwapped == rTo.isXYSwapped;
	}

	@Override
	public final int hashCode() {
		final int prime = 37;
		int result = 7;
		result = prime * result + xMin;
		result = prime * result + xMax;
		result = prime * result + yMin;
		result = prime * result + yMax;
		result = prime * result + (contextID != null ? contextID.hashCode() : 0);
		result = prime * result + (isXYSwapped ? 1 : 0);
		return result;
	}

	/**
	 * Converts the internal values to {@link Rectangle2DInt}.
	 *
	 * @return the RDI representation.
	 */
	public final Rectangle2DInt getRectangle() {
		return new Rectangle2DInt(xMin, yMin, width(), height());
	}

	public final Point2DInt[] getPoints() {
		return new Point2DInt[] { new Point2DInt(xMin, yMin), new Point2DInt(xMax, yMin), new Point2DInt(xMax, yMax), new Point2DInt(xMin, yMax) };
	}

	@Override
	public final int compareTo(final RectCoordType o) {
		// Throws when the swap flags differ, or when either contextID is set and they do not
		// match. Otherwise it orders by xMin, xMax, yMin, then yMax.
		if (isXYSwapped != o.isXYSwapped) {
			throw new RuntimeException("error: comparison of swapped and unswapped RectCoordType instances");
		}
		if (contextID != null || o.contextID != null) {
			if (contextID == null || o.contextID == null || !contextID.equals(o.contextID)) {
				throw new RuntimeException("error: comparison RectCoordType instances with different contex ids");
			}
		}
		if (xMin != o.xMin) {
			return xMin - o.xMin;
		}
		if (xMax != o.xMax) {
			return xMax - o.xMax;
		}
		if (yMin != o.yMin) {
			return yMin - o.yMin;
		}
		return yMax - o.yMax;
	}

	@Override
	public final RectCoordType clone() throws CloneNotSupportedException {
		return (RectCoordType) super.clone();
	}

	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("xmin=");
		sb.append(xMin);
		sb.append(" xmax=");
		sb.append(xMax);
		sb.append(" ymin=");
		sb.append(yMin);
		sb.append(" ymax=");
		sb.append(yMax);
		if (isXYSwapped) {
			sb.append(" xy_swapped:");
			sb.append(isXYSwapped);
		}
		if (contextID != null) {
			sb.append(" context_id:");
			sb.append(contextID);
		}
		return sb.toString();
	}

	/**
	 * Calculates the height (y-range) of this RC.
	 *
	 * @return
	 */
	public final int height() {
		return yMax - yMin + 1;
	}

	/**
	 * Calculates the width (x-range) of this RC.
	 *
	 * @return
	 */
	public final int width() {
		return xMax - xMin + 1;
	}

	/**
	 * Gets the x-center value of this RC.
	 *
	 * @return
	 */
	public final double centerX() {
		return (xMax + xMin) / 2d;
	}

	/**
	 * Gets the y-center value of this RC.
	 *
	 * @return
	 */
	public final double centerY() {
		return (yMax + yMin) / 2d;
	}

	/**
	 * Limits the internal values of this RC to the given ranges<br>
	 * <br>
	 * *not square!* <br>
	 * *saturates at high values of ranges!*<br>
	 *
	 * @param minX
	 * @param maxX
	 * @param minY
	 * @param maxY
	 */
	public final void limit(final int minX, final int maxX, final int minY, final int maxY) {
		xMin = Clamp.clampInt(minX, xMin, maxX);
		// Here xMax is clamped from the already limited xMin, which removes an inverted range.
		// trim clamps both ends from minX, so an inverted range stays inverted.
		xMax = Clamp.clampInt(xMin, xMax, maxX);
		yMin = Clamp.clampInt(minY, yMin, maxY);
		yMax = Clamp.clampInt(yMin, yMax, maxY);
	}

	/**
	 * Swaps the origin from x to y (and vice versa).<br>
	 * <br>
	 * Modifies internal values.
	 *
	 */
	public final void swapXY() {
		int tmp = xMin;
		xMin = yMin;
		yMin = tmp;
		tmp = xMax;
		xMax = yMax;
		yMax = tmp;
		// The flag toggles, so swapping twice restores the original state.
		isXYSwapped = !isXYSwapped;
	}

	public final boolean isXySwapped() {
		return isXYSwapped;
	}

	public final void setXySwapped(final boolean xySwapped) {
		// Sets only the flag; the coordinates are not moved.
		isXYSwapped = xySwapped;
	}

	/**
	 * Cuts out all values smaller then minX,minY and max... MODIFIES INTERNAL
	 * VALUES *NOT SQUARE !!*
	 *
	 * @param minX
	 * @param maxX
	 * @param minY
	 * @param maxY
	 */
	public final void trim(final int minX, final int maxX, final int minY, final int maxY) {
		xMin = Clamp.clampInt(minX, xMin, maxX);
		xMax = Clamp.clampInt(minX, xMax, maxX);
		yMin = Clamp.clampInt(minY, yMin, maxY);
		yMax = Clamp.clampInt(minY, yMax, maxY);
	}

	/**
	 * Modifies the internal values by offset of dx and dy.
	 *
	 * @param dx
	 * @param dy
	 */
	public final void translate(final int dx, final int dy) {
		xMin += dx;
		xMax += dx;
		yMin += dy;
		yMax += dy;
	}

	/**
	 * Modifies the internal values by translating (offset) them with the vector
	 * (p.length must be > 1; only first two values are used).
	 *
	 * @param p
	 *            the translation offset vector.
	 */
	public final void translate(final int[] p) {
		// p needs at least two entries.
		xMin += p[0];
		xMax += p[0];
		yMin += p[1];
		yMax += p[1];
	}

}
