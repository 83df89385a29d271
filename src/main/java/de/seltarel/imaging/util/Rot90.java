/*
 * Rotates images, rectangles, polygons and single points by multiples of 90 degrees in pixel
 * coordinates, and also serves as an ITransform that records such a rotation. The image methods
 * build a new ByteImage, copy each sample to its rotated place, then attach the source's
 * properties and a Rot90 built from the source size. The rotate and unrotate point formulas define
 * the same mapping and are shared by the transform and the polygon code. A Rot90 stores the size
 * before rotation, and invert derives the rotated size itself.
 */
package de.seltarel.imaging.util;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.math.geom2d.types.Point2DInt;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformUtil;

import java.util.ArrayList;

public class Rot90 implements ITransform {

	private static final long serialVersionUID = 1L;

	public static enum RotDir {
		ROT_000, ROT_090, ROT_180, ROT_270
	}

	/**
	 * Direction plus the source width and height before rotation; transform uses them as they are,
	 * while invert swaps them first.
	 */
	private RotDir rot_dir;
	private int w,
	            h;

	public Rot90(RotDir rot_dir, int w, int h) {
		this.rot_dir = rot_dir;
		this.w = w;
		this.h = h;
	}

	/* (non-Javadoc)
	 * @see de.seltarel.math.trafo.ITransform#supportsDim(int)
	 */
	@Override
	public boolean supportsDim(int dim) {
		return (dim == 2);
	}

	/* (non-Javadoc)
	 * @see de.seltarel.math.trafo.ITransform#transform(double[], double[])
	 */
	@Override
	public void transform(double[] x_out, double[] x) {
		// Example: ROT_090 with w=4, h=3 maps (0,2) to x=2, y=4-0-1=3, giving (2,3) in the 3 by 4
		// result.
		x_out[0] = rotateX(rot_dir, w, h, x[0], x[1]);
		x_out[1] = rotateY(rot_dir, w, h, x[0], x[1]);
	}

	/* (non-Javadoc)
	 * @see de.seltarel.math.trafo.ITransform#invert(double[], double[])
	 */
	@Override
	public void invert(double[] x_out, double[] x) {
		// The unrotate formulas take the rotated size, so w and h are swapped for quarter turns.
		// For the example above, W=3 and H=4 give x=4-3-1=0 and y=2, back to (0,2).
		final int w = rotateW(rot_dir, this.w, this.h);
		final int h = rotateH(rot_dir, this.w, this.h);

		x_out[0] = unrotateX(rot_dir, w, h, x[0], x[1]);
		x_out[1] = unrotateY(rot_dir, w, h, x[0], x[1]);
	}

	/* (non-Javadoc)
	 * @see de.seltarel.math.trafo.ITransform#invert()
	 */
	@Override
	public ITransform invert() {
		return TransformUtil.inverse(this);
	}

	/* (non-Javadoc)
	 * @see de.seltarel.math.trafo.ITransform#transform(double[])
	 */
	@Override
	public double[] transform(double[] x) {
		final double[] res = new double[2];
		this.transform(res, x);
		return res;
	}

	/* (non-Javadoc)
	 * @see de.seltarel.math.trafo.ITransform#invert(double[])
	 */
	@Override
	public double[] invert(double... x) {
		// The result has the input's length, but only the first two entries are written and any
		// further ones stay zero.
		final double[] res = new double[x.length];
		this.invert(res, x);
		return res;
	}

	/* (non-Javadoc)
	 * @see de.seltarel.math.trafo.ITransform#isInvertible()
	 */
	@Override
	public boolean isInvertible() {
		return true;
	}

	@Override
	public String toString() {
		// Prints something like ROT_090 640x480: the enum constant's name and the source size.
		return rot_dir + " " + w + "x" + h;
	}


	/**
	 * ROT_000 returns the given image itself, not a copy; the other directions return a new image.
	 * A null direction throws NullPointerException from the switch.
	 */
	public static ByteImage rot(ByteImage image, RotDir rot_dir) {
		switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			image = rot90(image);
			break;
		case ROT_180:
			image = rot180(image);
			break;
		case ROT_270:
			image = rot270(image);
			break;
		}
		return image;
	}


	/**
	 * w and h are the size of the image the rectangle lies in, before rotation.
	 */
	public static Rectangle2DInt rot(Rectangle2DInt rect, int w, int h, RotDir rot_dir) {
		switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			rect = rot90(rect, w, h);
			break;
		case ROT_180:
			rect = rot180(rect, w, h);
			break;
		case ROT_270:
			rect = rot270(rect, w, h);
			break;
		}
		return rect;
	}


    /**
     * Here the direction comes before w and h, unlike the rectangle overload. ROT_000 returns the
     * same list; otherwise each polygon is rebuilt point by point and the input is left untouched.
     */
    public static ArrayList<Polygon2DInt> rot(ArrayList<Polygon2DInt> list, RotDir rot_dir, int w, int h) {
    	if (rot_dir == RotDir.ROT_000){
    		return list;
    	}

        ArrayList<Polygon2DInt> list_out = new ArrayList<Polygon2DInt>();
        for (Polygon2DInt src : list) {
            Polygon2DInt dst = new Polygon2DInt();

            dst.npoints = src.npoints;
            dst.xpoints = new int[dst.npoints];
            dst.ypoints = new int[dst.npoints];

            for (int k = 0; k < dst.npoints; k++) {
                dst.xpoints[k] = rotateX(rot_dir, w, h, src.xpoints[k], src.ypoints[k]);
                dst.ypoints[k] = rotateY(rot_dir, w, h, src.xpoints[k], src.ypoints[k]);
            }

            list_out.add(dst);
        }

        return list_out;
    }


	private static void swapResolution(ByteImage image){
		// A quarter turn swaps the axes, so the x and y values of the resolution trade places. If
		// the property is absent, nothing changes.
		final Object t = image.getProperty("resolution");
		if (t != null){
			final Point2DInt res = (Point2DInt)t;
			image.setProperty("resolution", new Point2DInt(res.y, res.x));
		}
	}


	public static ByteImage rot90(ByteImage src) {
		// The result is height wide and width high. Source pixel (x, y) goes to row w-1-x, column
		// y, so the last source column becomes the top row.
		final ByteImage dst = new ByteImage(src.channels, src.height, src.width);

        final int xx_max = src.width - 1;
        final int yy_max = src.height - 1;

        for (int c = 0; c < src.channels; c++) {
            byte[][] src_c = src.planes[c];
            byte[][] dst_c = dst.planes[c];

            for (int yy = 0; yy <= yy_max; yy++) {
                byte[] src_y = src_c[yy];

                for (int xx = 0; xx <= xx_max; xx++) {
                	dst_c[xx_max - xx][yy] = src_y[xx];
                }
            }
        }

        // The recorded Rot90 gets the source size, which is what transform expects. swapResolution
        // then works on the properties already copied into dst.
        dst.copyPropertiesAndTransforms(src, new Rot90(RotDir.ROT_090, src.width, src.height));
        swapResolution(dst);
        return dst;
	}


	public static Rectangle2DInt rot90(Rectangle2DInt src, int w, int h) {
		final Rectangle2DInt dst = new Rectangle2DInt();
		dst.x = src.y;
		// The last column src.x + src.w - 1 is mapped like a point: y = w - 1 - (src.x + src.w - 1).
		dst.y = w - src.x - src.w;
		dst.w = src.h;
		dst.h = src.w;
		return dst;
	}


	public static ByteImage rot180(ByteImage src) {
		// The size is kept, and each row is written reversed into the mirrored row, so (x, y)
		// lands at (w-1-x, h-1-y).
		final ByteImage dst = new ByteImage(src.channels, src.width, src.height);

        final int xx_max = src.width - 1;
        final int yy_max = src.height - 1;

        for (int c = 0; c < src.channels; c++) {
            byte[][] src_c = src.planes[c];
            byte[][] dst_c = dst.planes[c];

            for (int yy = 0; yy <= yy_max; yy++) {
                byte[] src_y = src_c[yy];
                byte[] dst_y = dst_c[yy_max - yy];

                for (int xx = 0; xx <= xx_max; xx++) {
                    dst_y[xx_max - xx] = src_y[xx];
                }
            }
        }

        // No resolution swap is needed, because both axes keep their direction.
        dst.copyPropertiesAndTransforms(src, new Rot90(RotDir.ROT_180, src.width, src.height));

        return dst;
	}


	public static Rectangle2DInt rot180(Rectangle2DInt src, int w, int h) {
		final Rectangle2DInt dst = new Rectangle2DInt();
		// Both last pixels are mirrored like points, e.g. w=10, x=2, width 3 gives x = 5.
		dst.x = w - src.x - src.w;
		dst.y = h - src.y - src.h;
		dst.w = src.w;
		dst.h = src.h;
		return dst;
	}



	public static ByteImage rot270(ByteImage src) {
		// Source pixel (x, y) goes to row x, column h-1-y, so the last source row becomes the left
		// column.
		final ByteImage dst = new ByteImage(src.channels, src.height, src.width);

        final int xx_max = src.width - 1;
        final int yy_max = src.height - 1;

        for (int c = 0; c < src.channels; c++) {
            byte[][] src_c = src.planes[c];
            byte[][] dst_c = dst.planes[c];

            for (int yy = 0; yy <= yy_max; yy++) {
                byte[] src_y = src_c[yy];

                for (int xx = 0; xx <= xx_max; xx++) {
                	dst_c[xx][yy_max - yy] = src_y[xx];
                }
            }
        }

        dst.copyPropertiesAndTransforms(src, new Rot90(RotDir.ROT_270, src.width, src.height));
        swapResolution(dst);
        return dst;
	}


	public static Rectangle2DInt rot270(Rectangle2DInt src, int w, int h) {
		final Rectangle2DInt dst = new Rectangle2DInt();
		// The last row src.y + src.h - 1 is mapped like a point: x = h - 1 - (src.y + src.h - 1).
		dst.x = h - src.y - src.h;
		dst.y = src.x;
		dst.w = src.h;
		dst.h = src.w;
		return dst;
	}


	/**
	 * Gives the x of a point of a w by h image after rotation; for example, ROT_270 with h=3 sends
	 * y=0 to x=2.
	 */
	public static int rotateX(RotDir rot_dir, int w, int h, int x, int y) {
	    switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			x = y;
			break;
		case ROT_180:
			x = w - x - 1;
			break;
		case ROT_270:
			x = h - y - 1;
			break;
		default:
			x = 0;
			break;
		}

	    return x;
	}


	/**
	 * Uses the same formulas for fractional coordinates, so ROT_180 with w=4 sends 0.5 to 2.5.
	 */
	public static double rotateX(RotDir rot_dir, int w, int h, double x, double y) {
	    switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			x = y;
			break;
		case ROT_180:
			x = w - x - 1;
			break;
		case ROT_270:
			x = h - y - 1;
			break;
		default:
			x = 0;
			break;
		}

	    return x;
	}


	/**
	 * Inverse of rotateX, where w and h are the rotated size as produced by rotateW and rotateH.
	 */
	public static int unrotateX(RotDir rot_dir, int w, int h, int x, int y) {
	    switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			x = h - y - 1;
			break;
		case ROT_180:
			x = w - x - 1;
			break;
		case ROT_270:
			x = y;
			break;
		default:
			x = 0;
			break;
		}

	    return x;
	}


	public static double unrotateX(RotDir rot_dir, int w, int h, double x, double y) {
	    switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			x = h - y - 1;
			break;
		case ROT_180:
			x = w - x - 1;
			break;
		case ROT_270:
			x = y;
			break;
		default:
			x = 0;
			break;
		}

	    return x;
	}


	/**
	 * ROT_090 sends x=0 to y=w-1, so the first source column ends up in the bottom row.
	 */
	public static int rotateY(RotDir rot_dir, int w, int h, int x, int y) {
	    switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			y = w - x - 1;
			break;
		case ROT_180:
			y = h - y - 1;
			break;
		case ROT_270:
			y = x;
			break;
		default:
			y = 0;
			break;
		}

	    return y;
	}


	public static double rotateY(RotDir rot_dir, int w, int h, double x, double y) {
	    switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			y = w - x - 1;
			break;
		case ROT_180:
			y = h - y - 1;
			break;
		case ROT_270:
			y = x;
			break;
		default:
			y = 0;
			break;
		}

	    return y;
	}


	/**
	 * Inverse of rotateY, again with the rotated size; ROT_270 with rotated width 3 sends x=2 back
	 * to y=0.
	 */
	public static int unrotateY(RotDir rot_dir, int w, int h, int x, int y) {
	    switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			y = x;
			break;
		case ROT_180:
			y = h - y - 1;
			break;
		case ROT_270:
			y = w - x - 1;
			break;
		default:
			y = 0;
			break;
		}

	    return y;
	}


	public static double unrotateY(RotDir rot_dir, int w, int h, double x, double y) {
	    switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			y = x;
			break;
		case ROT_180:
			y = h - y - 1;
			break;
		case ROT_270:
			y = w - x - 1;
			break;
		default:
			y = 0;
			break;
		}

	    return y;
	}


	/**
	 * Quarter turns take the old height as the new width, while 0 and 180 keep the width.
	 */
	public static int rotateW(RotDir rot_dir, int w, int h) {
        switch (rot_dir) {
		case ROT_000:
		case ROT_180:
			break;
		case ROT_090:
		case ROT_270:
			w = h;
			break;
		default:
			w = 0;
			break;
		}
        return w;
	}


	public static int rotateH(RotDir rot_dir, int w, int h) {
        switch (rot_dir) {
		case ROT_000:
		case ROT_180:
			break;
		case ROT_090:
		case ROT_270:
			h = w;
			break;
		default:
			h = 0;
			break;
		}
        return h;
	}


	public static double rotateDeg(RotDir rot_dir) {
	    double a = 0;
	    switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			a = 90;
			break;
		case ROT_180:
			a = 180;
			break;
		case ROT_270:
			a = 270;
			break;
		default:
			break;
		}

	    return a;
	}


	/**
	 * Same angles as rotateDeg in radians, so ROT_270 gives 1.5 pi.
	 */
	public static double rotateRad(RotDir rot_dir) {
	    double a = 0;
	    switch (rot_dir) {
		case ROT_000:
			break;
		case ROT_090:
			a = 0.5 * Math.PI;
			break;
		case ROT_180:
			a = Math.PI;
			break;
		case ROT_270:
			a = 1.5 * Math.PI;
			break;
		default:
			break;
		}

	    return a;
	}


	public static void main(String[] args) {
		// Each rotation only reads src's planes and builds a new image, so one source serves all
		// three outputs.
		final ByteImage src = new ByteImage("in.tif");

        Rot90.rot90(src).save("out-090.tif");
        Rot90.rot180(src).save("out-180.tif");
        Rot90.rot270(src).save("out-270.tif");
	}
}
