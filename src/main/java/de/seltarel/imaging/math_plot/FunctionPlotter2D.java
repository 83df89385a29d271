package de.seltarel.imaging.math_plot;

import de.seltarel.imaging.algo.inverse_gray_matrix.LineDrawer;
import de.seltarel.imaging.util.TextRenderer;
import de.seltarel.math.functions.RealFunction;
import de.seltarel.math.vectorfunction.SliceFunction;
import de.seltarel.math.vectorfunction.VectorFunction;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformAffine;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.math.util.VectorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders point data or a sampled function into a matrix of values in 0..1. The result is
 * row-reversed once at the end, so every drawing step below works with row 0 at minY.
 */
public final class FunctionPlotter2D {

	public enum PlotType {

		/**
		 * sky-line like plot, with filled and enclosed areas under the
		 * main-curve, which lies within the valid ranges.
		 */
		SKYLINE,
		/** connects the points with lines. */
		LINES,
		/** only plots the single points. */
		POINTS

	}

	/**
	 * Value range mapped onto the canvas. Equality compares raw bit patterns, so NaN equals NaN
	 * and 0.0 differs from -0.0.
	 */
	public static final class PlotBounds {

		public final double minX;
		public final double maxX;
		public final double minY;
		public final double maxY;

		public PlotBounds(final double minX, final double maxX, final double minY, final double maxY) {
			super();
			this.minX = minX;
			this.maxX = maxX;
			this.minY = minY;
			this.maxY = maxY;
		}

		@Override
		public final int hashCode() {
			final int prime = 53;
			int result = 7;
			long temp;
			temp = Double.doubleToLongBits(this.minX);
			// Folds the high and low 32 bits of each double, matching the bitwise comparison in
			// equals.
			result = prime * result + (int) (temp ^ temp >>> 32);
			temp = Double.doubleToLongBits(this.maxX);
			result = prime * result + (int) (temp ^ temp >>> 32);
			temp = Double.doubleToLongBits(this.minY);
			result = prime * result + (int) (temp ^ temp >>> 32);
			temp = Double.doubleToLongBits(this.maxY);
			result = prime * result + (int) (temp ^ temp >>> 32);
			return result;
		}

		@Override
		public final boolean equals(final Object obj) {
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			final PlotBounds other = (PlotBounds) obj;
			if (Double.doubleToLongBits(this.minX) != Double.doubleToLongBits(other.minX)) {
				return false;
			}
			if (Double.doubleToLongBits(this.maxX) != Double.doubleToLongBits(other.maxX)) {
				return false;
			}
			if (Double.doubleToLongBits(this.minY) != Double.doubleToLongBits(other.minY)) {
				return false;
			}
			if (Double.doubleToLongBits(this.maxY) != Double.doubleToLongBits(other.maxY)) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Internal helper method.
	 *
	 * 'copies' the sub-matrix from the source to the target matrix at the
	 * given position. overwrites the target with the maximum-value of source.
	 * the size of the target-matrix is modified if needed.
	 *
	 * @param source
	 *            some matrix, must not be null.
	 * @param target
	 *            some matrix, must not be null, will be modified if needed.
	 * @param dx
	 *            the x-offset where to copy the matrix to.
	 * @param dy
	 *            the y-offset where to copy the matrix to.
	 * @param w
	 *            the width of the source matrix (first positive values are
	 *            considered even if the matrix is larger)
	 * @param h
	 *            the height of the source matrix (first positive values are
	 *            considered even if the matrix is larger)
	 */
	private static void copySubmatrixMax(final double[][] source, final double[][] target, final int dx, final int dy, final int w, final int h) {
		// An empty copy returns before the checks, so zero-sized glyphs never need valid offsets.
		if (w * h == 0) {
			return;
		}
		// swh is the target's size and dwh the source's; sx and sy are fixed at 0, so the copy
		// always starts at the source corner.
		final int[] swh = MatrixUtil.sizeChecked(target, false);
		final int[] dwh = MatrixUtil.sizeChecked(source, false);
		final int sx = 0;
		final int sy = 0;
		// check input
		if (w < 0) {
			throw new IllegalArgumentException("inconsistent submatrix copy parameters: w(" + w + ") < 0");
		}
		if (h < 0) {
			throw new IllegalArgumentException("inconsistent submatrix copy parameters: h(" + h + ") < 0");
		}
		if (sx >= dwh[0]) {
			throw new IllegalArgumentException("inconsistent submatrix copy parameters: sx(" + sx + ") >= swh[0](" + dwh[0] + ")");
		}
		if (sy >= dwh[1]) {
			throw new IllegalArgumentException("inconsistent submatrix copy parameters: sy(" + sy + ") >= swh[1](" + dwh[1] + ")");
		}
		if (dx < 0) {
			throw new IllegalArgumentException("inconsistent submatrix copy parameters: dx(" + dx + ") < 0");
		}
		if (dy < 0) {
			throw new IllegalArgumentException("inconsistent submatrix copy parameters: dy(" + dy + ") < 0");
		}
		if (dx >= swh[0]) {
			throw new IllegalArgumentException("inconsistent submatrix copy parameters: dx(" + dx + ") >= dwh[0](" + swh[0] + ")");
		}
		if (dy >= swh[1]) {
			throw new IllegalArgumentException("inconsistent submatrix copy parameters: dy(" + dy + ") >= dwh[1](" + swh[1] + ")");
		}
		// calculate new size, if needed
		if (dx + w > swh[0]) {
			// Only rows are widened, and Arrays.copyOf pads them with zeros. The row count never
			// grows, so rows past the target are skipped below.
			for (int i = 0; i < target.length; i++) {
				target[i] = Arrays.copyOf(target[i], dx + w);
			}
		}
		// copy submatrix
		for (int y = 0; y < h; y++) {
			if (y + sy >= source.length || dy + y >= target.length) {
				continue;
			}
			final double[] srow = source[sy + y];
			final double[] drow = target[dy + y];
			for (int x = 0; x < w; x++) {
				if (x + sx >= srow.length || dx + x >= drow.length) {
					continue;
				}
				// Max blending keeps the brighter value, so glyphs never erase curve pixels or
				// each other.
				drow[dx + x] = Math.max(srow[sx + x], drow[dx + x]);
			}
		}
	}

	/**
	 * Internal helper method.
	 *
	 * Adds label margins around the given matrix and renders the axis labels
	 * into them.
	 *
	 * @param n
	 *            use modulo n for non-overlapping of displayed numbers
	 *            (example: text for every 10th number), may not be negative or
	 *            zero.
	 * @param simpleToDataTrafo
	 *            a real mapping function from e.g. a graph-coordinate system to
	 *            the matrix-cell system.
	 */
	private static double[][] addLabelMargins(final double[][] values, final int n, final boolean forceFrame, final ITransform simpleToDataTrafo, final int fontSize, final String xPostfix, final String yPostfix) {
		double[][] res;
		res = MatrixUtil.copyMatrix(values);
		// values needs at least one row.
		final int m = res[0].length;
		final int l = res.length;
		// i) map the axis values and create rendered text-matrices
		final Map<Integer, double[][]> xText = new HashMap<>();
		final Map<Integer, double[][]> yText = new HashMap<>();
		// -- value functions for the x and y axis
		final ITransform inversTrafo = simpleToDataTrafo.invert();
		final VectorFunction xValueFunction = new SliceFunction(inversTrafo, 0, 0, 0);
		final VectorFunction yValueFunction = new SliceFunction(inversTrafo, 1, 0, 0);
		if (forceFrame) {
			// -- with force-frame: keeps the existing values and adds the
			// dotted-lattice lines to the rest of canvas
			for (int y = 0; y < l; y = y + n) {
				yText.put(y, TextRenderer.renderText(fontSize, yPostfix, (yValueFunction.apply(y))));
				final double[] rowArray = res[y];
				for (int x = 0; x < m; x = x + 2) {
					rowArray[x] = Math.max(0.5d, rowArray[x]);
				}
			}
			for (int x = 0; x < m; x = x + n) {
				xText.put(x, TextRenderer.renderText(fontSize, xPostfix, (xValueFunction.apply(x))));
			}
			for (int y = 0; y < l; y = y + 2) {
				final double[] rowArray = res[y];
				for (int x = 0; x < m; x = x + n) {
					// set the previous glyphs 'as they were'
					rowArray[x] = Math.max(0.5d, rowArray[x]);
				}
			}
		} else {
			// -- without force-frame: the dotted-lattice lines overwrite the
			// canvas
			for (int y = 0; y < l; y = y + n) {
				yText.put(y, TextRenderer.renderText(fontSize, yPostfix, (yValueFunction.apply(y))));
				final double[] rowArray = res[y];
				for (int x = 0; x < m; x = x + 2) {
					rowArray[x] = 0.5d;
				}
			}
			for (int x = 0; x < m; x = x + n) {
				xText.put(x, TextRenderer.renderText(fontSize, xPostfix, (xValueFunction.apply(x))));
			}
			for (int y = 0; y < l; y = y + 2) {
				final double[] rowArray = res[y];
				for (int x = 0; x < m; x = x + n) {
					rowArray[x] = 0.5d;
				}
			}
		}
		// ii) -- measure the rendered texts
		int maxYTextH = 0;
		int maxXTextH = 0;
		int maxXTextW = 0;
		// Each rendered text needs at least one row, because [0] is read for its width.
		for (final Map.Entry<Integer, double[][]> e : xText.entrySet()) {
			maxXTextH = Math.max(maxXTextH, e.getValue().length);
			maxXTextW = Math.max(maxXTextW, e.getValue()[0].length);
		}
		int maxYTextW = 0;
		for (final Map.Entry<Integer, double[][]> e : yText.entrySet()) {
			maxYTextH = Math.max(maxYTextH, e.getValue().length);
			maxYTextW = Math.max(maxYTextW, e.getValue()[0].length);
		}
		// iii) -- add a new frame as other image-sizes
		final int[] nMatrixSize = new int[2];
		// The left margin must hold the widest y label and also half of an x label centred on
		// column 0. With maxXTextW = 20 and maxYTextW = 15 it is max(11, 15) = 15.
		final int paddLeft = Math.max((maxXTextW / 2) + 1, maxYTextW);
		final int paddRight = maxYTextW / 2 + 1;
		// The maxYTextH / 2 + 1 term keeps a y label centred on row 0 at a non-negative row, which
		// copySubmatrixMax requires.
		final int paddTop = Math.max(maxXTextH, maxYTextH / 2 + 1);
		final int paddBottom = maxXTextH / 2 + 1;
		// The offsets equal the left and top margins, so the plot sits directly after them.
		final int paddOffsetX = Math.max(maxXTextW / 2 + 1, maxYTextW);
		final int paddOffsetY = Math.max(maxXTextH, maxYTextH / 2 + 1);
		nMatrixSize[0] = res.length + paddBottom + paddTop;
		nMatrixSize[1] = res[0].length + paddRight + paddLeft;
		final double[][] tmp = new double[nMatrixSize[0]][nMatrixSize[1]];
		MatrixUtil.pasteSubMatrix(res, tmp, paddOffsetX, paddOffsetY, res[0].length, res.length);
		res = tmp;
		// iv) add texts
		for (final Map.Entry<Integer, double[][]> e : yText.entrySet()) {
			// Glyphs are reversed here because plotData reverses the whole result once more, so
			// the text ends up upright.
			final double[][] glyph = MatrixUtil.reverseRows(e.getValue());
			// y labels are right-aligned against column maxYTextW and centred vertically on their
			// grid row.
			copySubmatrixMax(glyph, res, maxYTextW - glyph[0].length, e.getKey() + paddOffsetY - (glyph.length / 2), glyph[0].length, glyph.length);
		}
		for (final Map.Entry<Integer, double[][]> e : xText.entrySet()) {
			final double[][] glyph = MatrixUtil.reverseRows(e.getValue());
			// x labels go into row 0, which becomes the bottom after the final reversal. They are
			// centred on their column.
			copySubmatrixMax(glyph, res, e.getKey() + paddOffsetX - (glyph[0].length / 2), 0, glyph[0].length, glyph.length);
		}
		return res;
	}

	/**
	 * Internal helper method.
	 *
	 * Creates the required transformation which transforms the suggested value
	 * bounds to the width/height range.
	 *
	 * @param valueBounds
	 * @param width
	 * @param height
	 */
	private static ITransform createViewTransform(final PlotBounds valueBounds, final int width, final int height) {
		// Maps minX to column 0 and maxX to width - 1. With minX = 0, maxX = 10 and width = 101,
		// ax = 10, so x = 2.5 lands on column 25. Equal min and max divide by zero.
		final double ax = (width - 1) / (valueBounds.maxX - valueBounds.minX);
		final double ay = (height - 1) / (valueBounds.maxY - valueBounds.minY);
		final double bx = -ax * valueBounds.minX;
		final double by = -ay * valueBounds.minY;
		// --- create the trafo --> simple mapping function for the lines drawer
		return new TransformAffine(ax, 0, 0, ay, bx, by);
	}

	/**
	 * Internal helper method.
	 *
	 * Draws the line plot into the image.
	 *
	 * @param canvas
	 *            the image where to draw, must not be null.
	 * @param data
	 *            the value data, must not be null.
	 * @param transform
	 *            the mapping function for the drawing
	 */
	private static void drawPolyline(final double[][] canvas, final double[][] data, final ITransform transform) {
		// -- gradient brush
		double d1 = 1;
		// -- show the lines
		if (data.length == 0) {
			return;
		}
		final double[] pO = data[0];
		// Empty data or a single point draws nothing, because lines only join
		// successive points.
		int[] p = VectorUtil.roundToInts(transform.transform(pO));
		int[] pN;
		for (int i = 1; i < data.length; ++i) {
			pN = VectorUtil.roundToInts(transform.transform(data[i]));
			LineDrawer.drawLine(canvas, p[0], p[1], pN[0], pN[1], d1);
			p = pN;
		}
	}

	/**
	 * Returns height rows by width columns, with label margins added only when latticeDrawSpec >
	 * 0. That value is also the label spacing n.
	 */
	public static double[][] plotData(final double[][] rawData, final PlotBounds valueBounds, final int width, final int height, final PlotType plotType, final int latticeDrawSpec, final int fontSize, final String xPostfix, final String yPostfix) {
		final double[][] canvas;
		// --- switch-sort for plot-type
		switch (plotType) {
		case LINES: {
			canvas = new double[height][width];
			final ITransform transform = createViewTransform(valueBounds, width, height);
			drawPolyline(canvas, rawData, transform);
			return MatrixUtil.reverseRows(latticeDrawSpec > 0 ? addLabelMargins(canvas, latticeDrawSpec, true, transform, fontSize, xPostfix, yPostfix) : canvas);
		}
		case POINTS: {
			canvas = new double[height][width];
			int[] p;
			int x, y;
			final ITransform transform = createViewTransform(valueBounds, width, height);
			for (final double[] dPair : rawData) {
				p = VectorUtil.roundToInts(transform.transform(dPair));
				x = p[0];
				y = p[1];
				// skip points outside of the canvas
				if (x < 0 || x >= width || y < 0 || y >= height) {
					continue;
				}
				canvas[y][x] = 1;
			}
			return MatrixUtil.reverseRows(latticeDrawSpec > 0 ? addLabelMargins(canvas, latticeDrawSpec, true, transform, fontSize, xPostfix, yPostfix) : canvas);
		}
		case SKYLINE: {
			canvas = new double[height][width];
			final ITransform transform = createViewTransform(valueBounds, width, height);
			drawPolyline(canvas, rawData, transform);
			// -- filling of the area under the curve
			for (int x = 0; x < width; ++x) {
				for (int y = 0; y < height; ++y) {
					// Scanning up from row 0 (minY), the first lit cell is the lowest curve pixel.
					// Every cell below it is filled.
					if (canvas[y][x] > 0.5d) {
						// => set 'on' to every top
						for (int k = 0; k < y; ++k) {
							canvas[k][x] = 1;
						}
						break;
					}
				}
			}
			// Skyline passes forceFrame false, so the grid overwrites the filled area instead of
			// vanishing in it.
			return MatrixUtil.reverseRows(latticeDrawSpec > 0 ? addLabelMargins(canvas, latticeDrawSpec, false, transform, fontSize, xPostfix, yPostfix) : canvas);
		}
		default: {
			throw new IllegalArgumentException("illegal plot type");
		}
		}
	}

	public static double[][] plotFunction(final RealFunction function, final PlotBounds valueBounds, final int width, final int height, final PlotType plotType) {
		// Samples at unit steps from minX, then appends maxX. With minX = 0.5 and maxX = 3 the
		// samples are 0.5, 1.5, 2.5 and 3. When the range is a whole number of steps, maxX is
		// added twice.
		double x = valueBounds.minX;
		final double ix = valueBounds.maxX;
		final List<double[]> ll = new ArrayList<>();
		double y;
		while (x <= ix) {
			y = function.valueAt(x);
			if (!Double.isNaN(y)) {
				ll.add(new double[] { x, y });
			}
			x = x + 1;
		}
		// This end sample is appended only when it is not NaN.
		y = function.valueAt(ix);
		if (!Double.isNaN(y)) {
			ll.add(new double[] { ix, y });
		}
		return plotData(ll.toArray(new double[ll.size()][]), valueBounds, width, height, plotType, -1, 1, null, null);
	}

}
