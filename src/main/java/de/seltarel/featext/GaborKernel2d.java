/*
 * Builds a complex Gabor kernel: a Gaussian envelope times a plane wave with wave number kNue,
 * direction phiMue and width sigma. Setters store parameters and derive the window size and
 * center. init() takes the ID from calcSpecialID through the base class first, then rejects unset
 * values. It allocates a (2*cutOffX+1) by (2*cutOffY+1) kernel centered on the cutoffs and fills
 * the 2d arrays and the x and y factors. It ends by validating everything. Parameter changes after
 * init() take effect only on the next init().
 */
package de.seltarel.featext;

public final class GaborKernel2d extends FilterKernel2d {

    private static final long serialVersionUID = -1575445734466149492L;

    /**
     * Half-widths of the window; -1 here and NaN below mark unset values, which init() rejects.
     */
    private int cutOffX = -1;
    private int cutOffY = -1;

    private double kNue = Double.NaN;
    private double phiMue = Double.NaN;
    private double sigma = Double.NaN;
    private double nueOff = Double.NaN;
    private double nueFactor = Double.NaN;

    /**
     * x0 and y0 are the center indices and x1 and y1 the window sizes, kept in step by the cutoff
     * setters.
     */
    private int x0 = -1;
    private int y0 = -1;
    private int x1 = -1;
    private int y1 = -1;

    /**
     * The defaults give a window 37 wide and 49 high, kNue = PI * 2^-2 = PI/4, phiMue 0 and sigma
     * 2.5.
     */
    public GaborKernel2d() {
        //default values
        setCutOffX(18);
        setCutOffY(24);

        setNueStuff(-2, 1, 0);

        setPhiMue(0, 4);
        setSigma(2.5);

        // Set before init(), so alloc also creates the 1d arrays and fillSeparable runs.
        separable1d = true;
    }

    public final void setCutOffX(int cutOff) {
        // Example: cutOff 18 gives center 18 and width 37, covering offsets -18 to +18 around the
        // center.
        cutOffX = cutOff;
        x0 = cutOffX;
        x1 = (cutOffX * 2) + 1;
    }

    public final int getCutOffX() {
        return cutOffX;
    }

    public final void setCutOffY(int cutOff) {
        cutOffY = cutOff;
        y0 = cutOffY;
        y1 = (cutOffY * 2) + 1;
    }

    public final int getCutOffY() {
        return cutOffY;
    }

    public final void setKNue(double kNue) {
        this.kNue = kNue;
    }

    /**
     * Sets kNue to PI * 2^((i + nueOff) * nueFactor).
     * The nueOff and nueFactor must have been set first.
     * @param i the exponent index
     */
    public final void setKNue(int i) {
        // Example: nueOff -2, nueFactor 1 and i 0 give PI * 2^-2 = PI/4, about 0.785; each step of
        // i multiplies kNue by 2^nueFactor.
        if (Double.isNaN(nueOff)) {
            throw new IllegalStateException("nueOff has to be set first");
        }
        if (Double.isNaN(nueFactor)) {
            throw new IllegalStateException("nueFactor has to be set first");
        }
        setKNue(Math.PI * Math.pow(2, ((double) i + nueOff) * nueFactor));
    }

    public final double getKNue() {
        return kNue;
    }

    public final void setPhiMue(double phiMue) {
        this.phiMue = phiMue;
    }

    /**
     * Sets phiMue to i * PI / j (radians).
     */
    public final void setPhiMue(int i, int j) {
        setPhiMue(i, j, 0);
    }

    /**
     * Sets phiMue to i * PI / j (radians) plus offsetRad.
     * @param offsetRad offset in radians
     */
    public final void setPhiMue(int i, int j, double offsetRad) {
        // Example: i 1 and j 4 give PI/4 radians, a 45 degree wave direction.
        setPhiMue(i * Math.PI / j + offsetRad);
    }

    public final double getPhiMue() {
        return phiMue;
    }

    public final void setSigma(double sigma) {
        this.sigma = sigma;
    }

    public final double getSigma() {
        return sigma;
    }

    public final void setNueOff(double nueOff) {
        this.nueOff = nueOff;
    }

    public final double getNueOff() {
        return nueOff;
    }

    public final void setNueFactor(double nueFactor) {
        this.nueFactor = nueFactor;
    }

    /**
     * Setting all three nue stuff fields in one call.
     * @see GaborKernel2d#setKNue(int)
     */
    public final void setNueStuff(double nueOff, double nueFactor, int kNueIndex) {
        setNueOff(nueOff);
        setNueFactor(nueFactor);

        //calls setKNue(kNueIndex) and depends on above settings to work properly
        setKNue(kNueIndex);
    }

    public final double getNueFactor() {
        return nueFactor;
    }

    private void fillKernel2d() {
        // kNorm is kNue^2/sigma^2 and sigmaIntD is -kNue^2/(2 sigma^2), so each cell's envelope is
        // kNorm * exp(sigmaIntD * (dx^2 + dy^2)); xK and yK are the components of the wave vector.
        final double sigmaQuad = sigma * sigma;
        final double kNorm = (kNue * kNue) / (sigmaQuad);

        final double xK = kNue * Math.cos(phiMue);
        final double yK = kNue * Math.sin(phiMue);
        final double sigmaIntD = -(kNue * kNue) / (2 * sigmaQuad);

        for (int y = 0; y < y1; y++) {
            final double deltaY = y - y0;
            final double deltaYQuad = deltaY * deltaY;

            final double tmpIm = deltaY * yK;

            for (int x = 0; x < x1; x++) {
                final double deltaX = x - x0;
                final double dxdy = deltaX * deltaX + deltaYQuad;

                final double e = Math.exp(dxdy * sigmaIntD) * kNorm;
                // The negated phase stores exp(-i(xK dx + yK dy)) as its cosine in re and its sine
                // in im.
                final double arg = -((deltaX * xK) + tmpIm);

                final double cos = Math.cos(arg);
                final double sin = Math.sin(arg);

                re[y][x] = cos * e;
                im[y][x] = sin * e;
            }
        }
    }

    @Override
    public final String calcSpecialID() {
        // Each value is rounded to a multiple of 0.000001, so parameters that differ by less than
        // that can give the same ID.
        final String id = cutOffX + "/" + cutOffY + "/" +
                Math.round(kNue / 0.000001) * 0.000001 + "/" +
                Math.round(phiMue / 0.000001) * 0.000001 + "/" +
                Math.round(sigma / 0.000001) * 0.000001 + "/" +
                Math.round(nueOff / 0.000001) * 0.000001 + "/" +
                Math.round(nueFactor / 0.000001) * 0.000001;
        if (id.length() == 0) {
            throw new RuntimeException("invalid ID");
        }
        return id;
    }

    private void fillSeparable() {
        // sigmaQuad holds kNue squared here. Each 1d factor is (kNue/sigma) * exp(-kNue^2 d^2 / (2
        // sigma^2)) * exp(-i u d). The complex product of sep_y[y] and sep_x[x] therefore equals
        // the 2d cell at (y, x), because the exponents add.
        final double sigmaQuad = kNue * kNue;
        final double sigmaIntDenominator = 2 * (sigma * sigma);

        final double sigmaN = kNue / sigma;
        final double arg = -sigmaQuad / sigmaIntDenominator;

        final double u = kNue * Math.cos(phiMue);
        final double v = kNue * Math.sin(phiMue);

        for (int x = 0; x < width; x++) {
            final double deltaX = x - x0;

            final double phase = deltaX * -(u);
            final double envelope = sigmaN * Math.exp((arg * deltaX * deltaX));
            final double cos = Math.cos(phase);
            final double sin = Math.sin(phase);
            sep_x_re[x] = cos * envelope;
            sep_x_im[x] = sin * envelope;
        }

        for (int y = 0; y < height; y++) {
            final double deltaY = y - y0;

            final double phase = deltaY * -(v);
            final double envelope = sigmaN * Math.exp((arg * deltaY * deltaY));
            final double cos = Math.cos(phase);
            final double sin = Math.sin(phase);
            sep_y_re[y] = cos * envelope;
            sep_y_im[y] = sin * envelope;
        }
    }

    @Override
    public final void init() {
        // super.init() runs first, so the ID is built from the current parameters before they are
        // validated.
        super.init();
        if (cutOffX < 0) {
            throw new IllegalStateException("cutOffX invalid or not set");
        }
        if (cutOffY < 0) {
            throw new IllegalStateException("cutOffY invalid or not set");
        }

        if (Double.isNaN(kNue)) {
            throw new IllegalStateException("kNue not set");
        }
        if (Double.isNaN(phiMue)) {
            throw new IllegalStateException("phiMue not set");
        }
        if (Double.isNaN(sigma)) {
            throw new IllegalStateException("sigma not set");
        }

        if (Double.isNaN(nueOff)) {
            throw new IllegalStateException("nueOff not set");
        }
        if (Double.isNaN(nueFactor)) {
            throw new IllegalStateException("nueFactor not set");
        }

        // The window is x1 wide and y1 high with its center at (x0, y0), all derived by the cutoff
        // setters.
        alloc(x1, y1);
        setCenter(x0, y0);

        fillKernel2d();

        if (isSeparable1d()) {
            fillSeparable();
        }

        // The final check confirms the 2d and 1d shapes and that the ID is set.
        check();
    }
}
