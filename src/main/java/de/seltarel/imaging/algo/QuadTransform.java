package de.seltarel.imaging.algo;

import de.seltarel.imaging.types.BorderMode;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.Interpolation;
import de.seltarel.imaging.util.OpenCvBridge;
import de.seltarel.math.geom2d.types.Point2DInt;
import de.seltarel.math.trafo.DefaultTransform;
import de.seltarel.math.trafo.TransformUtil;

import java.util.Arrays;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Warp-transform an image using 3 or 4 points.
 * <p>
 * When 4 points are defined, a perspective transform is applied,
 * otherwise an affine transform is used with the 3 points.
 * <p>
 * Before {@link #apply(de.seltarel.imaging.types.HybridImage)} is called,
 * the 3 or 4 points have to be defined, see {@link #setSourcePoint(int, double, double)}.
 *
 * @see #grabQuad(de.seltarel.imaging.types.HybridImage, int, int, int, int)
 */
public final class QuadTransform {

    private static final Size sharedHandle = new Size();

    private static final Interpolation defaultInterpolation = Interpolation.NEAREST;

    private static final BorderMode defaultBorderMode = BorderMode.CONSTANT;

    private static final double[] zeros = new double[]{0, 0, 0, 0};

    // ==============================================================================================
    // members
    /**
     * The given points in the source image. All 4 points might be present, but if the final one is
     * null, a 3-point affine transform is performed and if it's not null, a 4-point perspective
     * transform is performed.
     */
    private final double[][] sourcePoints = new double[4][];

    /**
     * The target points.
     */
    private final double[][] targetPoints = new double[4][];

    /**
     * The size of the transformed image. If it is null or negative, the size is computed.
     *
     * @see #computeOutputSize()
     */
    private Size outputSize = null;

    public Interpolation interpolation = defaultInterpolation;

    public BorderMode borderMode = defaultBorderMode;

    /**
     * Fills pixels outside the source when the border mode is constant.
     */
    private Scalar borderValue = new Scalar(zeros);

    // ==============================================================================================
    // ctors
    public QuadTransform() {
        // Runs in the constructor, so it has happened before apply uses any OpenCV matrix.
        OpenCvBridge.load();
    }

    /**
     * Attaches a new empty Mat when the image has none, so the warp has a destination. The Mat
     * stays with the image and is not released here.
     */
    private static Mat getMat(final HybridImage image) {
        Mat mat = image.getMat();
        if (mat == null) {
            mat = new Mat();
            image.setMat(mat);
        }
        return mat;
    }

    // ==============================================================================================
    // methods
    public final void setSourcePoint(final int index, final double x, final double y) {
        // Valid indices are 0 to 3. Points can be replaced but not cleared, so once index 3 is
        // set, every later apply takes the perspective branch.
        sourcePoints[index] = new double[]{x, y};
    }

    public final void setBorderValue(final double... values) {
        borderValue = new Scalar(values);
    }

    public final HybridImage apply(final HybridImage src) {
        final HybridImage dst = HybridImage.create();
        dst.copyNamedPropertiesFrom(src, "trafo");

        // Point 3 is checked before point 2, so a set fourth point always selects the perspective
        // transform.
        if (sourcePoints[3] != null) {
            // 4-point perspective transform
            final Size size = computeOutputSize();
            final Mat targetPointsMat = toPoints4(completePoints(4, size));
            final Mat sourcePointsMat = toPoints4(sourcePoints);
            final Mat perspectiveMat = Imgproc.getPerspectiveTransform(targetPointsMat, sourcePointsMat);

            final double[] dstValues = new double[(int) perspectiveMat.total() * perspectiveMat.channels()]; // 3x3 Matrix
            perspectiveMat.get(0, 0, dstValues);

            // the matrix maps the target to the source (inverse map)
            Imgproc.warpPerspective(getMat(src), getMat(dst), perspectiveMat, size, interpolation.openCvInterpolation | Imgproc.WARP_INVERSE_MAP, borderMode.openCvBorderMode, borderValue);

            // Removed first so dst never keeps the source resolution; it comes back only when it
            // can be computed below.
            dst.removeProperty("resolution");

            // try and set the resolution hint if we have a 3x3 double matrix (depth 6 is CV_64F)
            if (perspectiveMat.rows() == 3 && perspectiveMat.cols() == 3) {
                if ((perspectiveMat.depth() == CvType.CV_64F)) {
                    try {
                        // A missing property throws a NullPointerException at srcRes.x, and
                        // another type throws a ClassCastException. Both are caught, and dst stays
                        // without a resolution.
                        final Point2DInt srcRes = (Point2DInt) src.getProperty("resolution");
                        if (srcRes.x > 0 && srcRes.y > 0) {
                            final double resX = computePerspectiveScale(dstValues, 1, 0, srcRes.x, srcRes.y);
                            final double resY = computePerspectiveScale(dstValues, 0, 1, srcRes.x, srcRes.y);
                            dst.setProperty("resolution", new Point2DInt((int) Math.round(resX), (int) Math.round(resY)));
                        }
                    } catch (final Throwable ignore) {
                        // ignore, no resolution extracted or wrong type
                    }
                }
            }

            // Same call with the point sets swapped. These values back transform(), while
            // dstValues back invert().
            final Mat inverseMat = Imgproc.getPerspectiveTransform(sourcePointsMat, targetPointsMat);

            final double[] srcTodstValues = new double[(int) perspectiveMat.total() * inverseMat.channels()]; // 3x3 Matrix
            inverseMat.get(0, 0, srcTodstValues);

            TransformUtil.extend(dst, src.getTransform(),
                    new DefaultTransform() {
                        // Length 3 makes applyTransform evaluate all three rows of the 3x3 matrix,
                        // giving x, y and the homogeneous divisor.
                        private final double[] tmp = new double[3];

                        @Override
                        public boolean supportsDim(int dim) {
                            return dim == 2;
                        }

                        @Override
                        public void transform(final double[] r, final double... x) {
                            applyTransform(tmp, x, srcTodstValues);
                            // A point whose homogeneous term is 0 gives infinite or NaN
                            // coordinates.
                            r[0] = tmp[0] / tmp[2];
                            r[1] = tmp[1] / tmp[2];
                        }

                        @Override
                        public boolean isInvertible() {
                            return true;
                        }

                        @Override
                        public void invert(final double[] r, final double... x) {
                            applyTransform(tmp, x, dstValues);
                            r[0] = tmp[0] / tmp[2];
                            r[1] = tmp[1] / tmp[2];
                        }

                        @Override
                        public String toString() {
                            return "GrabQuad.Perspective: " + Arrays.toString(srcTodstValues);
                        }
                    });
            // The transform built above holds only Java arrays, so the native matrices can be
            // released once it exists.
            inverseMat.release();
            perspectiveMat.release();
            sourcePointsMat.release();
            targetPointsMat.release();
        } else if (sourcePoints[2] != null) {
            final Size size = computeOutputSize();
            final MatOfPoint2f targetPointsMat = toPoints3(completePoints(3, size));
            final MatOfPoint2f sourcePointsMat = toPoints3(sourcePoints);
            // affine transform
            final Mat affineMat = Imgproc.getAffineTransform(targetPointsMat, sourcePointsMat);

            final double[] dstValues = new double[(int) affineMat.total() * affineMat.channels()]; // 2x3 Matrix
            affineMat.get(0, 0, dstValues);

            // the matrix maps the target to the source (inverse map)
            Imgproc.warpAffine(getMat(src), getMat(dst), affineMat, size, interpolation.openCvInterpolation | Imgproc.WARP_INVERSE_MAP, borderMode.openCvBorderMode, borderValue);

            dst.removeProperty("resolution");

            // try and set the resolution hint if we have a 2x3 double matrix (depth 6 is CV_64F)
            if (affineMat.rows() == 2 && affineMat.cols() == 3) {
                if ((affineMat.depth() == CvType.CV_64F)) {
                    try {
                        final Point2DInt srcRes = (Point2DInt) src.getProperty("resolution");
                        if (srcRes.x > 0 && srcRes.y > 0) {
                            final double resX = computeScale(dstValues, 1, 0, srcRes.x, srcRes.y);
                            final double resY = computeScale(dstValues, 0, 1, srcRes.x, srcRes.y);
                            dst.setProperty("resolution", new Point2DInt((int) Math.round(resX), (int) Math.round(resY)));
                        }
                    } catch (final Throwable ignore) {
                        // ignore, no resolution extracted or wrong type
                    }
                }
            }

            final Mat inverseMat = Imgproc.getAffineTransform(sourcePointsMat, targetPointsMat);

            final double[] srcTodstValues = new double[(int) inverseMat.total() * inverseMat.channels()]; // 2x3 Matrix
            inverseMat.get(0, 0, srcTodstValues);

            TransformUtil.extend(dst, src.getTransform(),
                    new DefaultTransform() {
                        @Override
                        public boolean supportsDim(int dim) {
                            return dim == 2;
                        }

                        @Override
                        public boolean isInvertible() {
                            return true;
                        }

                        @Override
                        public void transform(final double[] r, final double... x) {
                            // applyTransform writes r.length rows, so r may hold at most 2 entries
                            // here or it reads past the 2x3 matrix.
                            applyTransform(r, x, srcTodstValues);
                        }

                        @Override
                        public void invert(final double[] r, final double... x) {
                            applyTransform(r, x, dstValues);
                        }

                        @Override
                        public String toString() {
                            return "GrabQuad.Affine: " + Arrays.toString(srcTodstValues);
                        }
                    });

            inverseMat.release();
            affineMat.release();
            sourcePointsMat.release();
            targetPointsMat.release();
        } else {
            // Reached when neither point 2 nor point 3 is set.
            throw new IllegalArgumentException("3 or 4 source points have to be defined");
        }

        return dst;
    }

    public static HybridImage copyOf(final HybridImage src) {
        final HybridImage dst = HybridImage.create();
        src.copyTo(dst);
        return dst;
    }

    /**
     * Corners are inclusive pixel coordinates: top-left, bottom-left, bottom-right. With
     * outputSize unset, the size is the edge length + 1. So xMin = 10 and w = 5 read source
     * columns 10 to 14 and give an output width of 5.
     */
    public static HybridImage grabQuad(final HybridImage src, final int xMin, final int yMin, final int w, final int h) {
        // Pixels outside the source are filled with zeros.
        final BorderMode borderMode = defaultBorderMode;
        final double[] borderValue = zeros;
        final QuadTransform grabQuadTransform = new QuadTransform();
        grabQuadTransform.borderMode = borderMode;
        grabQuadTransform.setBorderValue(borderValue);

        grabQuadTransform.setSourcePoint(0, xMin, yMin);
        grabQuadTransform.setSourcePoint(1, xMin, yMin + h - 1);
        grabQuadTransform.setSourcePoint(2, xMin + w - 1, yMin + h - 1);

        return grabQuadTransform.apply(src);
    }

    /**
     * Apply an affine transform to a point: {@code r, x, matrix}
     * <p>
     * The {@code r}/{@code matrix} is a k*3-matrix, the {@code x} is a 2-dim vector
     * set {@code r[i] = x[0]*matrix[{@code i*3}] + x[1]*matrix[{@code i*3+1}] + matrix[{@code i*3+2}}
     * for {@code i < r.length}
     *
     * @param r      the return array
     * @param x      the point
     * @param matrix the transform matrix
     */
    static void applyTransform(final double[] r, final double[] x, final double[] matrix) {
        // The matrix is row-major with 3 entries per row; the length of r decides how many rows
        // are evaluated.
        for (int i = 0; i < r.length; i++) {
            r[i] = x[0] * matrix[i * 3] + x[1] * matrix[i * 3 + 1] + matrix[i * 3 + 2];
        }
    }

    /**
     * The output size is taken from {@link #outputSize} or computed from the distances between the source points.
     *
     * @return the output size
     */
    private Size computeOutputSize() {
        // A null outputSize counts as -1 on both axes, a factor of 1. A negative value is replaced
        // by its magnitude times the source edge length plus 1. For outputSize (-2, -1) and an
        // edge of length 99 from point 1 to point 2, the width is 200. Zero stays zero. Points 0
        // to 2 must be set.
        double width = -1;
        double height = -1;
        if (outputSize != null) {
            width = outputSize.width;
            height = outputSize.height;
            if (width >= 0 && height >= 0)
                return outputSize;
        }
        // a negative value is a factor for the length of the source edge + 1
        width = width >= 0 ? width
                : -width * (Math.hypot(sourcePoints[2][0] - sourcePoints[1][0], sourcePoints[2][1] - sourcePoints[1][1]) + 1);
        height = height >= 0 ? height
                : -height * (Math.hypot(sourcePoints[1][0] - sourcePoints[0][0], sourcePoints[1][1] - sourcePoints[0][1]) + 1);
        return new Size(width, height);
    }

    /**
     * Unset target points default to the corners of the output: 0 at (0, 0), 1 at (0, h-1), 2 at
     * (w-1, h-1), 3 at (w-1, 0). When all n targets are set, the targetPoints array itself is
     * returned, not a copy.
     */
    private double[][] completePoints(final int n, final Size size) {
        int naSet = 0;
        for (int i = 0; i < n; i++) {
            if (targetPoints[i] != null) {
                naSet += 1;
            }
        }
        final double[][] r;
        if (naSet == n) {
            r = targetPoints;
        } else {
            r = new double[4][];
            if (targetPoints[0] != null) {
                r[0] = targetPoints[0];
            } else {
                r[0] = new double[]{0, 0};
            }
            if (targetPoints[1] != null) {
                r[1] = targetPoints[1];
            } else {
                r[1] = new double[]{0, size.height - 1};
            }
            if (targetPoints[2] != null) {
                r[2] = targetPoints[2];
            } else {
                r[2] = new double[]{size.width - 1, size.height - 1};
            }
            if (n > 3) {
                if (targetPoints[3] != null) {
                    r[3] = targetPoints[3];
                } else {
                    r[3] = new double[]{size.width - 1, 0};
                }
            }
        }
        return r;
    }

    /**
     * Each of p[0] to p[2] (to p[3] in toPoints4) must be set.
     */
    private static MatOfPoint2f toPoints3(final double[][] p) {
        return new MatOfPoint2f(new Point(p[0]), new Point(p[1]), new Point(p[2]));
    }

    private static MatOfPoint2f toPoints4(final double[][] p) {
        return new MatOfPoint2f(new Point(p[0]), new Point(p[1]), new Point(p[2]), new Point(p[3]));
    }

    /**
     * Scale along the target direction (x, y). The row-major 2x3 matrix maps that step to a source
     * step, which is divided by the source resolution. With trafo[0] = 0.5, trafo[3] = 0, x = 1
     * and w = 300 the result is 1 / (0.5 / 300) = 600, so halving the source step doubles the
     * resolution.
     */
    private static double computeScale(final double[] trafo, final double x, final double y, final double w, final double h) {
        final double resX = (trafo[0] * x + trafo[1] * y) / w;
        final double resY = (trafo[3] * x + trafo[4] * y) / h;
        return Math.hypot(x, y) / Math.hypot(resX, resY);
    }

    /**
     * Same as computeScale, but the step is divided by the homogeneous term from the third matrix
     * row.
     */
    private static double computePerspectiveScale(final double[] trafo, final double x, final double y, final double w, final double h) {
        final double z = (trafo[6] * x + trafo[7] * y + trafo[8]);
        final double resX = (trafo[0] * x + trafo[1] * y) / z / w;
        final double resY = (trafo[3] * x + trafo[4] * y) / z / h;
        return Math.hypot(x, y) / Math.hypot(resX, resY);
    }
}
