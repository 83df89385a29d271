/*
 * Normalizes the contrast of the first byte plane of an image in two stages: a global stretch that
 * trims roughly 1% of sampled pixels from each end of the histogram, then a per-tile remap whose
 * bounds come from local histograms on a grid, optionally summed with diagonal neighbour tiles.
 * Histograms count only every step-th pixel in each direction. preProcess also filters the input's
 * mask polygons and, when sc is not negative, paints white every pixel outside a single
 * seam-carving polygon. init must run before the mode methods, since it creates the handler they
 * delegate to.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Serializer;
import com.belmezo.misc.util.StopWatch;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.MaskUtil;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.math.util.Clamp;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Serializable, but modeHandler and debugImages are transient, so after default deserialization
 * both are null until init and setDebugFlag run again.
 */
public class ContrastNormalizerLocalQuantilByte extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;
    private final static Logger2 log = Logger2.forTag(ContrastNormalizerLocalQuantilByte.class.getName());
    private transient IModeHandler modeHandler;
    
    /**
     * Each mode method forwards to modeHandler, which is only assigned in init, so init has to run
     * first.
     */
    @Override
    public void activateModes(Enum... modes)
    {
        modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(Enum... modes)
    {
        modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(boolean active, Enum... modes)
    {
        modeHandler.changeActiveModes(active, modes);
    }

    @Override
    public void setModes(Enum... modes)
    {
        modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum mode)
    {
        return modeHandler.isModeActive(mode);
    }

    /**
     * Tile edge length in pixels; it divides pixel coordinates in preProcess, so it must be
     * positive.
     */
    @ParamAnnotation(description = "grid for local histogramms")
    private int grid;
    /**
     * preProcess uses 1 - fg times a tile's sample count as the threshold counted up from the dark
     * end.
     */
    @ParamAnnotation(description = "quantil for foreground")
    private double fg;
    /**
     * floor(bg times a tile's sample count) is the threshold counted down from the bright end.
     */
    @ParamAnnotation(description = "quantil for background")
    private double bg;
    /**
     * Sampling stride for all histograms; it also divides the image size for the global 1% count,
     * so it must be positive.
     */
    @ParamAnnotation(description = "stepsize on pixels to calculate histogramms")
    private int step;
    /**
     * Number of neighbour-summing passes; zero leaves the local histograms as sampled.
     */
    @ParamAnnotation(description = "number of neighbour-4-bluring on histogramms")
    private int blur;
    /**
     * Tested as !(sc < 0), so NaN also enables seam carving.
     */
    @ParamAnnotation(description = "apply additional seamcarving (<0 ==> no; >=0 ==> value is ratio between mainbody cost and sobel cost)")
    private double sc;

    /**
     * Argument order puts blur before step, unlike the field order, so callers must not swap them.
     */
    public ContrastNormalizerLocalQuantilByte(int grid, double fg, double bg, int blur, int step, double sc) {
        this.grid = grid;
        this.fg = fg;
        this.bg = bg;
        this.step = step;
        this.blur = blur;
        this.sc = sc;
        this.addReflection(this, ContrastNormalizerLocalQuantilByte.class);
    }

    @Deprecated
    public double getSc() {
        return sc;
    }

    @Deprecated
    public double getFg() {
        return fg;
    }

    @Deprecated
    public double getBg() {
        return bg;
    }

    @Deprecated
    public int getGrid() {
        return grid;
    }

    @Deprecated
    public int getBlur() {
        return blur;
    }

    @Deprecated
    public int getStep() {
        return step;
    }

    /**
     * Defaults: grid 30, fg 0.99, bg 0.6, blur 4, step 3, sc 0.01.
     */
    public ContrastNormalizerLocalQuantilByte() {
        this(30, 0.99, 0.6, 4, 3, 0.01);
    }

    @Override
    public void init() {
        super.init();
        this.modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
    }
    /**
     * Null disables debug capture; preProcess clears a non-null list first, so it only holds
     * images from the latest call.
     */
    private transient ArrayList<HybridImage> debugImages = null;

    /**
     * Walks up from bin 0 until the running sum exceeds qRight, walks down from the top until it
     * exceeds qLeft, then widens both ends by one bin. Example: hist {5,0,0,5} with both limits 2
     * stops at bins 0 and 3, and widening clamps them to {0,3}.
     */
    private static int[] quantileRange(int[] hist, int qLeft, int qRight) {
        int sum = 0;
        int left = 0;
        for (; left < hist.length; ++left) {
            sum += hist[left];
            if (sum > qRight) {
                break;
            }
        }
        int right = hist.length - 1;
        sum = 0;
        for (; right >= 0; --right) {
            sum += hist[right];
            if (sum > qLeft) {
                break;
            }
        }
        // If the upward walk found no bin, left equals hist.length and this step brings it back to
        // the last bin.
        left -= 1;
        left = Math.max(left, 0);
        right += 1;
        right = Math.min(right, hist.length - 1);
        // Guarantees right - left is at least 1, which keeps the 255 / (hi - lo) factor in
        // preProcess finite. A histogram whose total never exceeds the limits, such as an all-zero
        // one, ends with left at the last bin and right at 0 and throws here.
        if (left >= right) {
            throw new RuntimeException("left bigger than right");
        }
        return new int[]{left, right};
    }

    /**
     * Sets every pixel whose mask entry is false to 255; the mask must have as many rows as the
     * image and rows at least as long.
     */
    private static void applyMask(byte[][] img, boolean[][] mask) {
        byte s = (byte) 255;
        for (int y = 0; y < mask.length; ++y) {
            boolean[] maskrow = mask[y];
            byte[] imgrow = img[y];
            for (int x = 0; x < imgrow.length; ++x) {
                if (!maskrow[x]) {
                    imgrow[x] = s;
                }
            }
        }
        return;
    }

    @Override
    public HybridImage preProcess(HybridImage im) {
        if (this.debugImages != null) {
            this.debugImages.clear();
        }
        // Tiny images come back as the same object, with no debug image and their mask property
        // untouched.
        if (im.getHeight() < 5 || im.getWidth() < 5) {
            return im;
        }
        // Only plane 0 is read; the result is a single byte plane.
        byte[][] img = im.getByteImage().planes[0];
        // About 1% of the sampled pixel count, using integer division. Example: 100 x 200 pixels
        // with step 3 gives 33 * 66 = 2178, times 0.01 is 21.78, rounded up to 22.
        int quantilpixels = (int) Math.ceil(img.length / step * (img[0].length / step) * 0.01);
        int tmpstep = step;
        {
            int[] hist = new int[256];
            for (int y = 0; y < img.length; y += tmpstep) {
                byte[] imgrow = img[y];
                for (int x = 0; x < imgrow.length; x += tmpstep) {
                    hist[(int) imgrow[x] & 0xFF]++;
                }
            }
            // The same count is used for both ends, so roughly 1% of the samples fall outside the
            // global range on each side.
            int[] linq = quantileRange(hist, quantilpixels, quantilpixels);
            int zerorel = linq[0];
            // Example: linq {20, 230} gives zerorel 20, range 211 and maxval 210; pixel 10 becomes
            // 0, 240 becomes 210 and 100 becomes 80. Every value of nimg is therefore a valid
            // index into a histogram of length range.
            int range = linq[1] + 1 - zerorel;
            int maxval = linq[1] - zerorel;
            // shift the global quantile range to start at zero
            byte[][] nimg = new byte[img.length][img[0].length];
            for (int y = 0; y < nimg.length; ++y) {
                byte[] imgrow = img[y];
                byte[] nimgrow = nimg[y];
                for (int x = 0; x < imgrow.length; ++x) {
                    int e = (int) imgrow[x] & 0xFF;
                    if (e < zerorel) {
                        e = 0;
                    } else {
                        if (e > linq[1]) {
                            e = maxval;
                        } else {
                            e -= zerorel;
                        }
                    }
                    nimgrow[x] = (byte) e;
                }
            }
            // One histogram per grid tile, the count rounded up. Example: height 100 with grid 30
            // gives 99 / 30 + 1 = 4 tile rows, the last covering only 10 pixels.
            int[][][] lhist = new int[(nimg.length - 1) / grid + 1][(nimg[0].length - 1) / grid + 1][range];
            for (int y = 0; y < nimg.length; y += tmpstep) {
                byte[] nimgrow = nimg[y];
                int[][] lhistrow = lhist[y / grid];
                for (int x = 0; x < nimgrow.length; x += tmpstep) {
                    lhistrow[x / grid][nimgrow[x] & 0xFF]++;
                }
            }
            // blur each local histogram with its diagonal neighbours
            for (int b = 0; b < blur; ++b) {
                // Each pass reads only the previous lhist and writes a new array, so the order in
                // which tiles are visited does not change the result. Counts grow with each pass,
                // but the thresholds below scale with each tile's own sum.
                int[][][] lhist2 = new int[lhist.length][lhist[0].length][];
                for (int y = 0; y < lhist2.length; ++y) {
                    int[][] lhist2row = lhist2[y];
                    int[][] lhistrow = lhist[y];
                    int[][] lhistrowtop = null;
                    int[][] lhistrowbot = null;
                    if (y > 0) {
                        lhistrowtop = lhist[y - 1];
                    }
                    if (y + 1 < lhist2.length) {
                        lhistrowbot = lhist[y + 1];
                    }
                    for (int x = 0; x < lhist2row.length; ++x) {
                        int[] lhist2el = VectorUtil.copyInts(lhistrow[x]);
                        if (lhistrowtop != null) {
                            if (x > 0) {
                                VectorUtil.addInPlaceInts(lhist2el, lhistrowtop[x - 1]);
                            }
                            if (x + 1 < lhist2row.length) {
                                VectorUtil.addInPlaceInts(lhist2el, lhistrowtop[x + 1]);
                            }
                        }
                        if (lhistrowbot != null) {
                            if (x > 0) {
                                VectorUtil.addInPlaceInts(lhist2el, lhistrowbot[x - 1]);
                            }
                            if (x + 1 < lhist2row.length) {
                                VectorUtil.addInPlaceInts(lhist2el, lhistrowbot[x + 1]);
                            }
                        }
                        lhist2row[x] = lhist2el;
                    }
                }
                lhist = lhist2;
            }
            // Example: a tile sum of 1000 with fg 0.99 and bg 0.6 gives bgpix 600 and fgpix 10.
            double bg2 = 1 - fg;
            int[][][] limits = new int[lhist.length][lhist[0].length][];
            for (int y = 0; y < limits.length; ++y) {
                int[][] limitsrow = limits[y];
                int[][] lhistrow = lhist[y];
                for (int x = 0; x < limitsrow.length; ++x) {
                    int[] lhistel = lhistrow[x];
                    int sum = VectorUtil.sumInts(lhistel);
                    int bgpix = (int) Math.floor(sum * bg);
                    int fgpix = (int) Math.ceil(sum * bg2);
                    // The dark-end limit is fgpix and the bright-end limit is bgpix, matching how
                    // quantileRange uses its two counts.
                    limitsrow[x] = quantileRange(lhistel, bgpix, fgpix);
                }
            }
            byte[][] outimg = new byte[nimg.length][nimg[0].length];
            double[][] limitzerosrel = new double[limits.length][limits[0].length];
            double[][] limitswideinv = new double[limits.length][limits[0].length];
            for (int y = 0; y < limitzerosrel.length; ++y) {
                int[][] limitsr = limits[y];
                double[] limitzerosrelr = limitzerosrel[y];
                double[] limitswiderinvr = limitswideinv[y];
                for (int x = 0; x < limitswiderinvr.length; ++x) {
                    limitzerosrelr[x] = limitsr[x][0];
                    // The divisor is positive because quantileRange only returns ranges with right
                    // greater than left.
                    limitswiderinvr[x] = 255d / (limitsr[x][1] - limitzerosrelr[x]);
                }
            }
            for (int y = 0; y < outimg.length; ++y) {
                byte[] outimgrow = outimg[y];
                byte[] nimgrow = nimg[y];
                int yrel1 = y / grid;
                int yrel2 = Math.min(yrel1 + 1, limitzerosrel.length - 1);
                int ydiffrel = y % grid;
                double[] limitsl;
                // Each pixel takes the bounds of a single tile, snapping to the next tile row in
                // the lower half of a tile rather than interpolating. Example: with grid 30, y 14
                // uses tile row 0 and y 15 uses tile row 1; the last tile row is clamped to
                // itself.
                if (ydiffrel < grid / 2) {
                    limitsl = limitzerosrel[yrel1];
                } else {
                    limitsl = limitzerosrel[yrel2];
                }
                double[] limitsliwidei;
                if (ydiffrel < grid / 2) {
                    limitsliwidei = limitswideinv[yrel1];
                } else {
                    limitsliwidei = limitswideinv[yrel2];
                }
                for (int x = 0; x < nimgrow.length; ++x) {
                    double lipl;
                    double lipli;
                    int xdiffrel = x % grid;
                    int xrel1 = x / grid;
                    int xrel2 = Math.min(xrel1 + 1, limitsl.length - 1);
                    if (xdiffrel < grid / 2) {
                        lipl = limitsl[xrel1];
                    } else {
                        lipl = limitsl[xrel2];
                    }
                    if (xdiffrel < grid / 2) {
                        lipli = limitsliwidei[xrel1];
                    } else {
                        lipli = limitsliwidei[xrel2];
                    }
                    // Linear remap of the tile range onto 0..255, limited to that span. Example:
                    // lo 10 and hi 60 give a factor of 5.1, so a value of 35 becomes 127.5, stored
                    // as 127. A result of 255 stores as byte -1 and reads back as 255 via & 0xFF.
                    outimgrow[x] = (byte) Clamp.clampDouble(0, ((double) (nimgrow[x] & 0xFF) - lipl) * lipli, 255);
                }
            }
            img = outimg;
        }
        // update mask:
        {
            // The filtered mask is written back onto the input image, not onto the image this
            // method returns.
            Object mask = im.getProperty(ImagePropertyIDs.MASK.toString());
            if (mask != null && (mask instanceof Collection<?>)) {
                Collection<?> col = (Collection<?>) mask;
                ArrayList<Polygon2DInt> list = new ArrayList<Polygon2DInt>();
                for (Polygon2DInt e : (Collection<Polygon2DInt>) col) {
                    // nur mask teile mit mindestens 5 punkten betrachten
                    if (e.npoints >= 5) {
                        list.add(e);
                    }
                }
                if (list.isEmpty()) {
                    im.setProperty(ImagePropertyIDs.MASK.toString(), null);
                } else {
                    im.setProperty(ImagePropertyIDs.MASK.toString(), list);
                }
            } else {
                // Any mask that is not a Collection is cleared.
                im.setProperty(ImagePropertyIDs.MASK.toString(), null);
            }
        }
        boolean[][] paintscmask = null;
        if (!(sc < 0)) {
            ArrayList<Polygon2DInt> pols;
            pols = PreProcHelper.findSeamPolygons(img, sc, 3);
            // Masking happens only when exactly one polygon comes back; any other count only logs
            // a warning.
            if (pols.size() != 1) {
                log.log(Logger2.WARN, "get !=1 polygons from seamcarving algorithm (" + pols.size() + ")");
            } else {
                int h = img.length;
                int w = img[0].length;
                paintscmask = MaskUtil.rasterize(pols, h, w);
            }
        }
        if (paintscmask != null) {
            if (this.debugImages != null) {
                // The debug view is built before applyMask and lightens excluded pixels by 30%
                // toward 1.0; for example, 0.0 becomes 0.3.
                double[][] dimg = HybridImage.fromByteImage(new ByteImage(img)).getDoubleData();
                for (int y = 0; y < dimg.length; ++y) {
                    double[] dimgrow = dimg[y];
                    boolean[] paintscimgrow = paintscmask[y];
                    for (int x = 0; x < paintscimgrow.length; ++x) {
                        if (!paintscimgrow[x]) {
                            dimgrow[x] = dimgrow[x] * 0.7 + 0.3;
                        }
                    }
                }
                HybridImage h = HybridImage.fromDoubles(dimg);
                DebugImages.addImage(this.debugImages, h);
            }
            // Runs after the debug capture so the debug image shows the pixels that are about to
            // be whitened.
            applyMask(img, paintscmask);
        }
        // Only the normalized plane goes into the new image; properties of the input are not
        // carried over here, apart from DEBUG_DESCR being set.
        HybridImage ret = HybridImage.fromByteImage(new ByteImage(img));
        ret.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "dynamic quantilnormalizer");
        if (this.debugImages != null) {
            DebugImages.addImage(this.debugImages, ret);
        }
        return ret;
    }

    @Override
    public void setDebugFlag(boolean enableImgeCount) {
        // Each call replaces the list, dropping any images collected earlier.
        this.debugImages = enableImgeCount ? new ArrayList<HybridImage>() : null;
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return this.debugImages;
    }

    /**
     * Builds a parameter set from the command-line arguments, initialises both normalizers and
     * prints how long each takes on every image in a fixed list.
     */
    public static void main(String[] args) throws InvalidParameterException, IOException {
        ContrastNormalizerLocalQuantilByte cnlqb = new ContrastNormalizerLocalQuantilByte();
        ParamSet p = new ParamSet();
        p.setCommandLineArgs(args);
        ParamSet p2 = cnlqb.getDefaultParamSet(p);
        p2 = ParamSet.parse(p2, args, ParamSet.ParseMode.STRICT);
        if (p2.getRemainingArgumentList().length != 0) {
            // Index of the first argument the strict parse left unconsumed, used only for the
            // error message.
            int i = args.length - p2.getRemainingArgumentList().length;
            String tmp = "";
            if (i >= 0 && i < args.length) {
                tmp = args[i];
            }
            StringBuilder warg = new StringBuilder();
            for (String st : args) {
                warg.append(st).append(" ");
            }
            log.log(Logger2.ERROR, "invalid args near ' " + tmp + " ' in '" + warg.toString() + "'");
            throw new RuntimeException("invalid args near ' " + tmp + " ' in '" + warg.toString() + "'");
        } else {
            log.log(Logger2.INFO, "alles gut");
        }
        cnlqb.setParamSet(p2);
        
        cnlqb.init();
        ContrastNormalizerLocalQuantil cnlq = new ContrastNormalizerLocalQuantil();
        ParamSet pdef = new ParamSet();
        pdef = cnlq.getDefaultParamSet(pdef);
        cnlq.setParamSet(pdef);
        cnlq.init();
        {
            ArrayList<String> urls = Serializer.readLines("lists/mwc_val_1.lst");
            // Moves the first entry of the list to the end.
            Collections.rotate(urls, -1);
            StopWatch sw = new StopWatch();
            StopWatch sw2 = new StopWatch();
            for (String url : urls) {
                HybridImage im = HybridImage.fromPath(url);
                // Both timed calls below run on this already normalized image, not on the image as
                // loaded.
                im = cnlqb.preProcess(im);
                sw2.start();
                cnlq.preProcess(im);
                sw2.stop();
                sw.start();
                cnlqb.preProcess(im);
                sw.stop();
            }
            // totalElapsed holds the time summed over all images for each stopwatch.
            System.out.println(urls.size());
            System.out.println("sw= " + sw.totalElapsed);
            System.out.println("sw2=" + sw2.totalElapsed);
        }
    }
}
