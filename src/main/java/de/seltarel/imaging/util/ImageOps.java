/*
 * Static helpers on ByteImage planes. invert changes every sample of all channels in place and
 * returns the same object. histogram counts the first channel's values into 256 bins. crop copies
 * the pixels inside a polygon into a new image the size of the polygon's bounding box, filled
 * first with background values, and gives it the source transform plus a shift.
 */
package de.seltarel.imaging.util;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.trafo.TransformShift;
import de.seltarel.math.util.PolygonUtil;

import java.util.Arrays;

/**
 * Enthaelt einige statische Methoden zur
 * Manipulation von Bildern.
 */
public final class ImageOps {

	public static ByteImage invert(ByteImage pic) {
		for (int i = 0; i < pic.channels; i++) {
			byte[][] map = pic.planes[i];

			for (int y = 0; y < pic.height; y++) {
				byte[] line = map[y];

				for (int x = 0; x < pic.width; x++) {
					// XOR with 0xFF turns a value v into 255 - v, so 10 becomes 245.
					line[x] ^= 0xFF;
				}
			}
		}

		return pic;
	}


	/**
	 * Erstellt ein Histogramm des ersten Kanals des ganzen Bildes.
	 */
	public static long[] histogram(ByteImage pic) {
		final long[] hist = new long[256];

		final int x_min = 0;
		final int y_min = 0;
		final int x_max = pic.width;
		final int y_max = pic.height;

		Arrays.fill(hist, 0L);

		for (int y = y_min; y < y_max; y++) {
			byte[] line = pic.planes[0][y];

			for (int x = x_min; x < x_max; x++) {
				hist[line[x] & 0xFF]++;
			}
		}

		return hist;
	}



	public static ByteImage crop(ByteImage pic, Polygon2DInt area, int... bg_values) {
		final Rectangle2DInt bounds = area.getBounds();

		final ByteImage out = new ByteImage(pic.channels, bounds.w, bounds.h);
		out.appendTransform(pic.getTransform(), new TransformShift(-bounds.x, -bounds.y));

		for (int c = 0; c < out.channels; c++) {
			// Channels past the end of bg_values reuse the first value, so at least one value must
			// be passed.
			int bg_value = bg_values[(c < bg_values.length) ? c : 0];
			if (bg_value != 0) {
				out.fillChannel(c, bg_value);
			}
		}

		final int[] spans_start = null;
		final int[] spans_end = null;

		PolygonUtil.fillPolygon(area, new PolygonUtil.SpanConsumer() {
			@Override
			final public void drawSpan(int y, int x_start, int x_end) {
				// Spans are clipped to the source. Rows outside are dropped and x_end is
				// exclusive, so x_start -3 with x_end 5 copies columns 0 to 4.
				if (y < 0 || y >= pic.height) {
					return;
				}
				if (x_start < 0) {
					x_start = 0;
				}
				if (x_end > pic.width) {
					x_end = pic.width;
				}
				if (x_start >= x_end) {
					return;
				}

				for (int c = 0; c < pic.channels; c++) {
					// The target is shifted by the box origin, so with bounds.x 10 source column
					// 12 lands in crop column 2.
					System.arraycopy(pic.planes[c][y], x_start, out.planes[c][y - bounds.y], x_start - bounds.x, x_end - x_start);

					if (spans_start != null) {
						spans_start[y - bounds.y] = x_start - bounds.x;
						spans_end[y - bounds.y] = x_end - bounds.x;
					}
				}
			}
		});

		return out;
	}
}
