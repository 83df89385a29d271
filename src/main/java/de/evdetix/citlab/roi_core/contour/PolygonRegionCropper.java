/*
 * Extracts the area around a polygon from a byte image and rotates it according to an orientation
 * given in radians. margin pads along the rotated x axis and marginHeight along the rotated y
 * axis. The angles 0, π/2, π and 3π/2 take a fast path: an axis-aligned crop followed by a
 * quarter-turn rotation. Any other angle rotates the polygon by -orientation and pads its bounding
 * box in that frame. The padded box's corners are then rotated back, and a QuadTransform resamples
 * the image from them with cubic interpolation and a white border.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.imaging.algo.QuadTransform;
import de.seltarel.imaging.types.BorderMode;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageCrop;
import de.seltarel.imaging.types.Interpolation;
import de.seltarel.imaging.util.Rot90;
import de.seltarel.math.geom2d.types.Point2DDouble;
import de.seltarel.math.geom2d.types.Point2DInt;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.math.trafo.ITransform;
import de.seltarel.math.trafo.TransformRotation;
import de.seltarel.math.util.PolygonUtil;

public final class PolygonRegionCropper {

    public static ByteImage cropRotatedPolygon(ByteImage img, Polygon2DInt poly, double orientation, int margin, int marginHeight) {
        ByteImage crop;
        // These are exact double comparisons. Only these four values take the fast path, and any
        // other value, however close, is resampled.
        if (orientation == 0
                || orientation == Math.PI
                || orientation == Math.PI * .5
                || orientation == Math.PI * 1.5) {
            // non-rotated or 90° rotated polygon => crop rectangle and rotate in place
            Rectangle2DInt bounds = poly.getBounds();
            int x, y, w, h;
            if (orientation == 0 || orientation == Math.PI) {
                // The left and top edges are clamped at 0, while the width and height still extend
                // by the margin past the box. For example, with bounds.x=3 and margin=10, x=0 and
                // w=3+10+bounds.w.
                x = Math.max(0, bounds.x - margin);
                w = (bounds.x - x) + margin + bounds.w;
                y = Math.max(bounds.y - marginHeight, 0);
                h = (bounds.y - y) + marginHeight + bounds.h;
            } else {
                // For quarter turns the margins swap axes, so after rotation margin still runs
                // along the crop's width and marginHeight along its height.
                x = Math.max(0, bounds.x - marginHeight);
                w = (bounds.x - x) + marginHeight + bounds.w;
                y = Math.max(bounds.y - margin, 0);
                h = (bounds.y - y) + margin + bounds.h;

            }
            crop = ImageCrop.cropImage(img, x, y, w, h, false);
            if (orientation == 0) {
                // nop
            } else if (orientation == Math.PI) {
                crop = Rot90.rot180(crop);
            } else if (orientation == Math.PI * .5) {
                crop = Rot90.rot90(crop);
            } else if (orientation == Math.PI * 1.5) {
                crop = Rot90.rot270(crop);
            }

        } else {
            // rotated polygon => take its bounding box in rotated space and map that quad back to an image
            Polygon2DInt workPoly = PolygonUtil.copy(poly);
            // itr takes image coordinates into the polygon-aligned frame and tr takes them back,
            // as a rotation by the opposite angle.
            ITransform itr = TransformRotation.rotation(-orientation);
            ITransform tr = TransformRotation.rotation(orientation);
            // rotate polygon
            Polygon2DInt rotated;
            if (workPoly.npoints == 0) {
                // polygon without points => empty rotated polygon
                rotated = new Polygon2DInt();
            } else {
                // rotate forward
                rotated = new Polygon2DInt();
                for (Point2DInt p2i : workPoly.getVertices()) {
                    double[] pd = itr.transform(new double[]{p2i.x, p2i.y});
                    // Vertices are rounded to integers, so each rotated point can shift by up to
                    // half a pixel on each axis.
                    rotated.addPoint(new Point2DInt((int) Math.round(pd[0]), (int) Math.round(pd[1])));
                }
            }
            Rectangle2DInt bounds = rotated.getBounds();
            // Pads the rotated box on both sides. For example, w=100 with margin=5 becomes w=110,
            // starting 5 further left; y and h grow by marginHeight in the same way.
            bounds.x -= margin;
            bounds.w += 2 * margin;
            bounds.y -= marginHeight;
            bounds.h += 2 * marginHeight;
            double[] dest = new double[8];
            int index = 0;
            // Rotates each corner of the padded box back into image coordinates and packs them as
            // consecutive x,y pairs into dest.
            for (Point2DInt p2i : bounds.getVertices()) {
                Point2DDouble r = new Point2DDouble(p2i.x, p2i.y);
                double[] rd = tr.transform(new double[]{r.x, r.y});
                r = new Point2DDouble(rd[0], rd[1]);
                dest[index++] = r.x;
                dest[index++] = r.y;
            }
            QuadTransform qt = new QuadTransform();
            // Pixels sampled outside the image are filled with the constant 255.
            qt.borderMode = BorderMode.CONSTANT;
            qt.setBorderValue(new double[]{255});
            qt.setSourcePoint(0, dest[0], dest[1]);
            qt.setSourcePoint(1, dest[2], dest[3]);
            qt.setSourcePoint(2, dest[4], dest[5]);
            qt.interpolation = Interpolation.CUBIC;
            // The input is wrapped for the transform, and both the wrapper and the output have
            // their slots released once the ByteImage has been taken.
            HybridImage wrapped = HybridImage.fromByteImage(img);
            HybridImage out = qt.apply(wrapped);
            crop = out.getByteImage();

            wrapped.releaseSlots(-1, false);
            out.releaseSlots(-1, false);

        }
        return crop;
    }

}
