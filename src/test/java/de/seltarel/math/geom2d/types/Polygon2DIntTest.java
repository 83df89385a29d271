/*
 * Tests the integer polygon and rectangle types, whose bounds are inclusive: a rectangle at x with
 * width w covers cells x to x + w - 1. Small shapes with hand-countable cells exercise bounds, set
 * operations, growth, containment, intersection and PolygonUtil's text and scale helpers.
 */
package de.seltarel.math.geom2d.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.seltarel.math.util.PolygonUtil;

import org.junit.Test;

public class Polygon2DIntTest {

	private static Polygon2DInt square() {
		// The vertices are (0,0), (10,0), (10,10) and (0,10). With inclusive bounds the square is
		// 11 cells wide.
		return new Polygon2DInt(new int[] { 0, 10, 10, 0 }, new int[] { 0, 0, 10, 10 });
	}

	@Test
	public void boundsAreInclusiveAndFollowAddedPoints() {
		final Polygon2DInt tri = new Polygon2DInt(new int[] { 2, 5, 2 }, new int[] { 3, 3, 7 });
		// x 2..5 and y 3..7 give width 5 - 2 + 1 = 4 and height 7 - 3 + 1 = 5.
		assertEquals(new Rectangle2DInt(2, 3, 4, 5), tri.getBounds());

		// cached bounds grow with addPoint and move with translate
		tri.addPoint(8, 1);
		final Rectangle2DInt b = tri.getBounds();
		// Adding (8, 1) widens x to 2..8 and y to 1..7, both 7 cells. getMaxX and getMaxY return
		// the last covered cell, x + w - 1.
		assertEquals(new Rectangle2DInt(2, 1, 7, 7), b);
		assertEquals(8, b.getMaxX());
		assertEquals(7, b.getMaxY());
		tri.translate(-2, 1);
		// translate(-2, 1) moves x to 0..6 and y to 2..8 and keeps the size.
		assertEquals(new Rectangle2DInt(0, 2, 7, 7), tri.getBounds());

		// a rectangle's polygon has the rectangle as bounds, corners in the order the quad crop expects
		final Rectangle2DInt r = new Rectangle2DInt(3, 4, 5, 2);
		assertEquals(r, r.getPolygon().getBounds());
		final Point2DInt[] v = r.getVertices();
		// The corners run top-left, bottom-left, bottom-right, top-right, using the last covered
		// cells 3 + 5 - 1 = 7 and 4 + 2 - 1 = 5.
		assertEquals(new Point2DInt(3, 4), v[0]);
		assertEquals(new Point2DInt(3, 5), v[1]);
		assertEquals(new Point2DInt(7, 5), v[2]);
		assertEquals(new Point2DInt(7, 4), v[3]);

		assertEquals(new Rectangle2DInt(), new Polygon2DInt().getBounds());
	}

	@Test
	public void rectangleIntersectionUnionAndGrow() {
		final Rectangle2DInt a = new Rectangle2DInt(0, 0, 10, 10);
		assertTrue(a.intersects(new Rectangle2DInt(9, 9, 5, 5)));
		assertEquals(new Rectangle2DInt(5, 5, 5, 5), a.intersection(new Rectangle2DInt(5, 5, 10, 10)));

		// touching without a shared cell: no intersection, empty result
		final Rectangle2DInt right = new Rectangle2DInt(10, 0, 4, 4);
		assertFalse(a.intersects(right));
		assertTrue(a.intersection(right).w <= 0);
		assertFalse(a.intersects(0, 0, 0, 5));

		assertEquals(new Rectangle2DInt(0, 0, 14, 10), a.union(right));

		final Rectangle2DInt k = new Rectangle2DInt(1, 1);
		k.grow(2, 1);
		// A 1x1 cell at the origin, grown by 2 and 1 on each side, covers x -2..2 and y -1..1.
		assertEquals(new Rectangle2DInt(-2, -1, 5, 3), k);
		assertTrue(k.contains(2, 1));
		assertFalse(k.contains(3, 1));
		assertFalse(k.contains(-3, 0));

		final Rectangle2DInt p = new Rectangle2DInt();
		p.add(4, 6);
		p.add(1, 7);
		// add on an empty rectangle starts from the first point instead of including the origin.
		// (4,6) and then (1,7) give x 1..4 and y 6..7.
		assertEquals(new Rectangle2DInt(1, 6, 4, 2), p);
	}

	@Test
	public void polygonContainsPointsAndRectangles() {
		final Polygon2DInt sq = square();
		assertTrue(sq.contains(5, 5));
		// Points on an edge count by default, and the false flag excludes them.
		assertTrue(sq.contains(10, 5));
		assertFalse(sq.contains(10, 5, false));
		assertFalse(sq.contains(11, 5));

		final Polygon2DInt tri = new Polygon2DInt(new int[] { 0, 10, 0 }, new int[] { 0, 0, 10 });
		assertTrue(tri.contains(2, 2));
		// (5, 5) lies on the hypotenuse x + y = 10 and counts, while (7, 7) sums to 14.
		assertTrue(tri.contains(5, 5));
		assertFalse(tri.contains(7, 7));

		assertTrue(sq.contains(new Rectangle2DInt(1, 1, 10, 10), Polygon2DInt.ContainsCalcMode.EDGES));
		// Width 10 from x 1 ends at cell 10, on the square's edge, while width 11 reaches 11,
		// outside it.
		assertFalse(sq.contains(new Rectangle2DInt(1, 1, 11, 10), Polygon2DInt.ContainsCalcMode.EDGES));
		assertFalse(tri.containsRectPedantic(new Rectangle2DInt(4, 4, 3, 3)));
	}

	@Test
	public void polygonIntersectsRectangle() {
		final Polygon2DInt tri = new Polygon2DInt(new int[] { 0, 10, 0 }, new int[] { 0, 0, 10 });
		// corner inside the polygon
		assertTrue(tri.intersects(new Rectangle2DInt(4, 4, 3, 3)));
		// inside the bounds but beyond the hypotenuse
		assertFalse(tri.intersects(new Rectangle2DInt(7, 7, 3, 3)));
		// rectangle around the whole polygon
		assertTrue(tri.intersects(new Rectangle2DInt(-5, -5, 30, 30)));
		// edge crossing a rectangle whose corners and the polygon's vertices are all outside
		final Polygon2DInt bar = new Polygon2DInt(new int[] { -5, 15, 15, -5 }, new int[] { 4, 4, 5, 5 });
		assertTrue(bar.intersects(new Rectangle2DInt(0, 0, 10, 10)));
		assertFalse(bar.intersects(new Rectangle2DInt(0, 6, 10, 10)));
	}

	@Test
	public void zeroPolygonIsEmptyAndGrows() {
		final Polygon2DInt p = new Polygon2DInt(new int[] { 0, 0 }, new int[] { 0, 0 }, 2);
		// Two (0, 0) points with n = 2 still leave npoints at 0. The first added point then gives
		// a one-cell bound.
		assertEquals(0, p.npoints);
		p.addPoint(3, 4);
		assertEquals(new Rectangle2DInt(3, 4, 1, 1), p.getBounds());
	}

	@Test
	public void emptyPolygonTextRoundTripsAndScaleMovesBounds() {
		assertEquals(0, PolygonUtil.parse(PolygonUtil.toText(new Polygon2DInt())).npoints);

		final Polygon2DInt sq = square();
		assertEquals(new Rectangle2DInt(0, 0, 11, 11), sq.getBounds());
		PolygonUtil.scale(sq, 2, 2);
		// Scaling by 2 moves the far corner from 10 to 20, so the inclusive size grows from 11 to
		// 21.
		assertEquals(new Rectangle2DInt(0, 0, 21, 21), sq.getBounds());
	}
}
