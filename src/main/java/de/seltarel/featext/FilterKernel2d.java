/*
 * Holds a complex 2d filter kernel as separate real and imaginary arrays indexed [y][x], and
 * optionally 1d x and y factors for separable convolution. Subclasses set separable1d, call alloc
 * and setCenter, and fill the arrays. They then call init(), which builds the ID from
 * calcSpecialID and marks the kernel initialized. check() validates the shapes, and both
 * getXYSwappedFilterKernel2d and dump run it before reading the arrays. The swap builds a
 * transposed copy whose ID prefix changes from YX to XY.
 */
package de.seltarel.featext;

import java.io.Serializable;

public class FilterKernel2d implements Serializable {

    private static final long serialVersionUID = 3332767754975910823L;

    /**
     * Index of the kernel cell laid over the sample position; the responses pair image index i
     * with kernel index i minus the position plus this center.
     */
    public int centerX = 0;
    public int centerY = 0;

    /**
     * check2d requires height to equal the row count of re and im; check1d requires width to equal
     * the length of the sep_x arrays and height the length of the sep_y arrays.
     */
    public int height = 0;
    public int width = 0;

    /**
     * Rows are indexed by y and columns by x; re and im together give one complex value per cell.
     */
    public double re[][] = null;
    public double im[][] = null;

    /**
     * x-direction factor of a separable kernel, one complex value per column, read instead of the
     * 2d arrays by the separable response code.
     */
    public double sep_x_re[] = null;
    public double sep_x_im[] = null;
//y-direction separated kernel
    public double sep_y_re[] = null;
    public double sep_y_im[] = null;

    /**
     * Identifies the kernel's parameter set.
     *  Different parameter sets should create different ID strings.
     *  The 1d (separable) kernel optimization needs this ID.
     */
    String iD = null;
    /**
     * separable1d must be set before alloc, because alloc creates the 1d arrays only when it is
     * true; initialized is set by init().
     */
    boolean separable1d = false;
    boolean initialized = false;

    /**
     * The special ID describes the concrete parameter set of a kernel.
     *  The kernel ID is of the form YX:<special id>; a kernel created by
     *  FilterKernel2d#getXYSwappedFilterKernel2d() gets the prefix XY: instead.
     */
    public String calcSpecialID() {
        // A base kernel adds an empty special ID, so its ID is just the prefix YX:.
        return "";
    }

    public String getID() {
        return iD;
    }

    public boolean isSeparable1d() {
        return separable1d;
    }

    /**
     * Requires that re and im exist and have height rows, that no row is null or empty, and that
     * every row of both arrays matches the length of re's first row; that length is not compared
     * with width.
     */
    public void check2d() {
        if (re == null || im == null) {
            throw new RuntimeException("2d kernel not initialized");
        }

        if (re.length != height || im.length != height) {
            throw new RuntimeException("invalid 2d kernel");
        }

        if (re.length == 0) {
            throw new RuntimeException("invalid 2d kernel");
        }

        for (double[] x : re) {
            if (x == null) {
                throw new RuntimeException("invalid 2d kernel");
            }
        }
        for (double[] x : im) {
            if (x == null) {
                throw new RuntimeException("invalid 2d kernel");
            }
        }

        for (double[] x : re) {
            if (x.length == 0) {
                throw new RuntimeException("invalid 2d kernel");
            }
        }
        for (double[] x : im) {
            if (x.length == 0) {
                throw new RuntimeException("invalid 2d kernel");
            }
        }

        final int len = re[0].length;
        for (double[] x : re) {
            if (x.length != len) {
                throw new RuntimeException("invalid 2d kernel");
            }
        }
        for (double[] x : im) {
            if (x.length != len) {
                throw new RuntimeException("invalid 2d kernel");
            }
        }
    }

    /**
     * Requires all four 1d arrays, x lengths equal to width, y lengths equal to height, and a
     * non-null ID, which init() supplies.
     */
    public void check1d() {
        if (sep_x_re == null || sep_x_im == null || sep_y_re == null || sep_y_im == null) {
            throw new RuntimeException("1d (separable) kernel not initialized");
        }

        if (sep_x_re.length != width || sep_x_im.length != width) {
            throw new RuntimeException("invalid 1d (separable) kernel");
        }

        if (sep_y_re.length != height || sep_y_im.length != height) {
            throw new RuntimeException("invalid 1d (separable) kernel");
        }

        if (iD == null) {
            throw new RuntimeException("1d (separable) kernel optimization needs an unique ID");
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * check2d always runs, and check1d runs only for separable kernels.
     */
    public void check() {
        if (!isInitialized()) {
            throw new RuntimeException("kernel is not initialized");
        }
        check2d();
        if (isSeparable1d()) {
            check1d();
        }
    }

    /**
     * Creates a x-y inverted filter kernel.
     * The initial instance is not touched.
     * @return the kernel
     */
    public FilterKernel2d getXYSwappedFilterKernel2d() {
        check();
        final FilterKernel2d k = new FilterKernel2d();
        if (re == null || im == null || height == 0 || width == 0) {
            throw new RuntimeException("empty filter kernel can not be mirrored");
        }
        // Center, size and cells are transposed: new cell [y][x] takes old [x][y], so a kernel 3
        // wide and 5 high becomes 5 wide and 3 high.
        k.centerX = centerY;
        k.centerY = centerX;

        k.height = width;
        k.width = height;

        k.re = new double[k.height][k.width];
        k.im = new double[k.height][k.width];

        for (int y = 0; y < k.height; y++) {
            for (int x = 0; x < k.width; x++) {
                k.re[y][x] = re[x][y];
                k.im[y][x] = im[x][y];
            }
        }

        // The 1d arrays are handed over by reference, not copied, so both kernels share them and a
        // write through one is seen by the other.
        if (isSeparable1d()) {
            k.sep_x_re = sep_y_re;
            k.sep_x_im = sep_y_im;

            k.sep_y_re = sep_x_re;
            k.sep_y_im = sep_x_im;
        }

        // Swapping the first two characters turns the YX: prefix set by init() into XY:, which
        // gives the swapped kernel its own ID; swapping again gives back YX:.
        char[] kernelIdA = iD.toCharArray();
        final char tmp = kernelIdA[0];
        kernelIdA[0] = kernelIdA[1];
        kernelIdA[1] = tmp;
        k.iD = new String(kernelIdA);

        // The copy takes over the flags directly and counts as initialized without going through
        // init().
        k.separable1d = separable1d;
        k.initialized = initialized;
        return k;
    }

    /**
     * Finish filter kernel initialization: sets the ID and marks the kernel as initialized.
     */
    public void init() {

        // YX: marks the unswapped orientation, and subclasses append their parameter string after
        // it.
        final String id = "YX:" + calcSpecialID();

        if (id.length() == 0) {
            throw new RuntimeException("invalid ID");
        }

        iD = id;
        initialized = true;

    }

    /**
     * alloc arrays needed for kernel, depending on width, height and separable1d field
     * center is not set
     */
    protected final void alloc(int width, int height) {
        this.width = width;
        this.height = height;

        this.re = new double[this.height][this.width];
        this.im = new double[this.height][this.width];

        // Previous array contents are dropped, and 1d arrays exist only if separable1d was set
        // beforehand.
        if (isSeparable1d()) {
            this.sep_x_re = new double[this.width];
            this.sep_x_im = new double[this.width];
            this.sep_y_re = new double[this.height];
            this.sep_y_im = new double[this.height];
        }
    }

    protected final void setCenter(final int centerX, final int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * Throws through check() on an uninitialized or malformed kernel. Otherwise it writes size and
     * center, then re and im one row per line with space-separated values, then the four 1d arrays
     * for separable kernels.
     */
    public void dump(final StringBuilder buffer) {
        check();
        buffer.append("FilterKernel2d:\n");
        buffer.append("width:");
        buffer.append(width);
        buffer.append(" height:");
        buffer.append(height);

        buffer.append("\ncenterX:");
        buffer.append(centerX);
        buffer.append("\ncenterY:");
        buffer.append(centerY);

        buffer.append("\nreal part:");
        for (double[] x : re) {
            buffer.append("\n");
            for (double y : x) {
                buffer.append(y);
                buffer.append(" ");
            }
        }

        buffer.append("\nimaginary part:");
        for (double[] x : im) {
            buffer.append("\n");
            for (double y : x) {
                buffer.append(y);
                buffer.append(" ");
            }
        }
        buffer.append("\n");

        if (isSeparable1d()) {
            buffer.append("\nseparated kernel (id) horizontal (x): real part:\n");
            for (double x : sep_x_re) {
                buffer.append(x);
                buffer.append(" ");

            }
            buffer.append("\nseparated kernel (id) horizontal (x): imaginary part:\n");
            for (double y : sep_x_im) {
                buffer.append(y);
                buffer.append(" ");
            }

            buffer.append("\n\nseparated kernel (id): vertical (y): real part:\n");
            for (double x : sep_y_re) {
                buffer.append(x);
                buffer.append(" ");
            }

            buffer.append("\nseparated kernel (id): vertical (y): imaginary part:\n");
            for (double y : sep_y_im) {
                buffer.append(y);
                buffer.append(" ");

            }
        }
        buffer.append("\n\n");
    }

    @Override
    public final String toString() {
        // Formatting goes through dump, so toString throws the same RuntimeException for an
        // invalid kernel.
        final StringBuilder buf = new StringBuilder();
        dump(buf);
        return buf.toString();
    }
}
