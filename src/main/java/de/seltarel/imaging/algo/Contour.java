package de.seltarel.imaging.algo;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.util.ByteList;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;

import java.util.ArrayList;
import java.util.Arrays;

public final class Contour {
	/**
	 * These are the eight neighbour offsets, with index 0 pointing east and stepping clockwise
	 * while y points down. Direction d+4 (mod 8) is the opposite of d.
	 */
	private static final int[] dirX = {1,1,0,-1,-1,-1,0,1};
	private static final int[] dirY = {0,1,1,1,0,-1,-1,-1};


	public static interface Callback {
		int onContour(Contour cc);
	}

	public static interface Filter {
		/**
		 * @return true to keep the contour, false to skip it
		 */
		boolean accept();
	}



	/**
	 * trace all contours of an image and pass each one to the callback.
	 * pixels on a traced contour are set to 255.
	 * @param img the image to process, must have been processed with
	 * prepare(ByteImage) before.
	 * @param cb receives every traced contour, its return value is ignored
	 * @return always 0
	 */
	private static int trace(final ByteImage img, final Callback cb) {
		// Pixel states are 0 for background, 254 for foreground not yet traced and 255 for traced.
		// prepare() must have zeroed the border so that neighbour lookups never leave the array.
		if (img.width > 0 && img.height > 0) {
			final byte[][] data = img.planes[0];
			// A single Contour is reused for every trace, so callbacks must copy anything they
			// keep, as findContours does.
			Contour cc = new Contour();

			final int lastX = img.width-1;
			for (int y=img.height-1; y>=0; y--) {
				final byte[] line = data[y];
				for (int x=0; x<=lastX; x++) {
					// start at an untraced pixel whose left neighbour is background
					int val = line[x]&255;
					// The val == 0 test must stay first. Column 0 is zeroed by prepare, so
					// line[x-1] is never read at x 0.
					if (val == 0 || line[x-1] != 0 || val == 255) continue;

					cc.boundsValid = false;
					cc.polygonValid = false;
					cc.areaValid = false;
					cc.startX = cc.startY = 0;
					cc.chain.length = 0;

					cc.startX = x;
					cc.startY = y;
					int _x = x, _y = y;
					// set once the walk has returned to the start pixel
					boolean closed = false;
					int dir = 0;
					tracer:
					while (true) {
						// Turning to the opposite of the last step and then rotating searches the
						// neighbours clockwise, starting just past the pixel the walk came from.
						dir += 4; dir &= 7; // flip dir and snap to grid
						int count = 0;
						while (true) {
							// After eight background neighbours the chain stays empty, which
							// getArea reports as area 0.
							if (count > 7) {
								// no neighbour at all: single pixel contour
								data[_y][_x] = (byte)0xff;
							} else {
								dir++; dir &= 7; // rotate
								int nx = _x + dirX[dir];
								int ny = _y + dirY[dir];
								if (data[ny][nx] == 0) {
									count++;
									continue;
								}
								// once back at the start, stop at the first already traced pixel
								if (!closed || (data[ny][nx]&255) != 255) {
									data[ny][nx] = (byte)0xff;
									// append the direction, growing the buffer as needed
									ByteList chain = cc.chain;
									if (chain.data == null) {
										chain.data = new byte[64];
									}
									if (chain.length >= chain.data.length) {
										// Buffer capacity starts at 64 entries and doubles
										// whenever it is full.
										chain.data = Arrays.copyOf(chain.data, chain.length*2);
									}
									chain.data[chain.length++] = (byte)dir;
									if (nx == x && ny == y) {
										closed = true;
									}
									_x = nx; _y = ny;
									continue tracer;
								}
							}
							// contour complete
							cb.onContour(cc);
							break tracer;
						}
					}
				}
			}
			return 0;
		}
		return 0;
	}


	/**
	 * clear the border of the image and mark all foreground pixels (255)
	 * as not yet traced (254), so contour tracing can start on them.
	 * @param image the image which is to be prepared for contour tracing.
	 */
	public static void prepare(final ByteImage image) {
		if (image.width > 0  &&  image.height > 0) {
			final byte[][] data = image.planes[0];
			Arrays.fill(data[0], (byte)0);
			Arrays.fill(data[image.height-1], (byte)0);
			for (int y=image.height-2; y>0; y--) {
				byte[] line = data[y];
				line[0] = 0;
				line[image.width-1] = 0;
				for (int x=image.width-2; x>0; x--) {
					if ((line[x]&255) == 255) line[x] = (byte)0xfe;
				}
			}
		}
	}

	public static ArrayList<Contour> findContours(final ByteImage img) {
		final ArrayList<Contour> list = new ArrayList<Contour>();
		Contour.trace(img, new Callback(){
			private final Filter	filter = null;
			@Override public final int onContour(Contour cc) {
				if (filter == null  ||  filter.accept()) {
					Contour cp = new Contour();
					cp.startX = cc.startX;  cp.startY = cc.startY;
					ByteList chain = new ByteList();
					// The chain is copied because the traced Contour and its buffer are reused for
					// the next contour.
					chain.data = cc.chain.data != null ? Arrays.copyOf(cc.chain.data, cc.chain.length) : null;
					chain.length = cc.chain.length;
					cp.chain = chain;
					list.add(cp);
				}
				return 0;
			}
		});
		return list;
	}

	public int startX, startY;
	public ByteList chain = new ByteList();

	private Rectangle2DInt bounds = null;
	private boolean boundsValid = false;
	private Polygon2DInt polygon = null;
	private boolean polygonValid = false;
	private int area = 0;
	private boolean areaValid = false;

	/** @return bounding box rectangle of this contour polygon */
	public final Rectangle2DInt getBounds() {
		if (bounds == null) {
			bounds = new Rectangle2DInt();
			boundsValid = false;
		}
		if (!boundsValid) {
			int x = startX, l_x=x, h_x=x;
			int y = startY, l_y=y, h_y=y;
			for (int i=0; i<chain.length; i++) {
				byte dir = chain.data[i];
				x += dirX[dir];
				y += dirY[dir];
				if (x < l_x) l_x = x; else if (x > h_x) h_x = x;
				if (y < l_y) l_y = y; else if (y > h_y) h_y = y;
			}
			bounds.x = l_x;  bounds.y = l_y;
			// Both end coordinates are inclusive, so w and h are always at least 1.
			bounds.w = h_x-l_x+1;  bounds.h = h_y-l_y+1;
			boundsValid = true;
		}
		return bounds;
	}

	/** @return a polygon representing this contour */
	public final Polygon2DInt getPolygon() {
		if (polygon == null) {
			polygon = new Polygon2DInt();
			polygonValid = false;
		}
		if (!polygonValid) {
			int x = startX, y = startY;
			polygon.reset();
			polygon.addPoint(x, y);
			for (int i=0; i<chain.length; i++) {
				byte dir = chain.data[i];
				x += dirX[dir];
				y += dirY[dir];
				polygon.addPoint(x, y);
			}
			polygonValid = true;
		}
		return polygon;
	}

	/** @return the number of pixels inside this area */
	public final int getArea() {
		if (!areaValid) {
			final int len = this.chain.length;
			// a point (no contour)
			if (len <= 0) {
				area = 0;
				//start line
			} else if (len == 1) {
				area = 1;
				// either even or uneven areas
			} else {
				final byte[] pk = this.chain.data;  int ai;
				int x = dirX[pk[0]];
				int y = dirY[pk[0]];
				ai = 0;
				for (int i=1; i<len; i++) {
					int k = pk[i];
					int dx = dirX[k];
					int dy = dirY[k];
					// Cross products of positions relative to the start accumulate twice the
					// signed area enclosed by the chain. The sign follows the walking direction.
					ai += (x*dy-y*dx);
					x += dx;
					y += dy;
				}
				// Adding the chain length plus two with the same sign as ai counts the boundary
				// steps and the constant term of Pick's theorem before halving.
				if (ai < 0) ai -= len + 2;
				else ai += len + 2;
				area = ai / 2;
			}
			areaValid = true;
		}
		return area;
	}
}
