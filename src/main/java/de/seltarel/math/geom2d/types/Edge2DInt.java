package de.seltarel.math.geom2d.types;

import java.io.Serializable;

/**
 * an edge between two int points, as a polygon's side
 */
public class Edge2DInt implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Point2DInt p1;
	private final Point2DInt p2;

	/**
	 * ctor
	 * 
	 * @param p1
	 *            start point
	 * @param p2
	 *            end point
	 */
	public Edge2DInt(final Point2DInt p1, final Point2DInt p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	/**
	 * @return start and end point
	 */
	public Point2DInt[] getPoints() {
		return new Point2DInt[] { p1, p2 };
	}

	@Override
	public String toString() {
		return "Edge2DInt{" + "p1=" + p1 + ", p2=" + p2 + '}';
	}
}
