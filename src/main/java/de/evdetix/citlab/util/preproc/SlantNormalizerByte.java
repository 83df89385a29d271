/*
 * Estimates the slant of a line image from Sobel gradients and removes it by shifting each row
 * sideways, working on the first plane of the byte image. preProcess repeats a detect-then-shear
 * pass iter times. Each pass measures the remaining slant on a shrunken copy of the latest sheared
 * image and adds it to a running total. It then shears the original plane by that total, so
 * resampling is done once per pass from the source rather than compounding. Shearing either blends
 * two neighbouring source pixels (ip) or shifts by whole pixels, and uncovered areas become white
 * (255). init must run before the mode methods, since it creates the mode handler.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.io.File;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Serializer;
import com.belmezo.misc.util.StopWatch;
import com.belmezo.misc.util.TextFiles;

import de.seltarel.imaging.algo.ScaleDown;
import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.statistics.SimpleStatistics;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.reco.ImagePreprocModules;
import de.seltarel.reco.types.RecoTrainMode;
import de.seltarel.reco.types.SNetwork;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

public class SlantNormalizerByte extends ParamSetOrganizer implements IImagePreProcess, Serializable {
    private static final long serialVersionUID = 1;
    private static final Logger2 logger = Logger2.forTag(SlantNormalizerByte.class.getName());
    /**
     * Created by init only when still null; it is transient, so a deserialized instance has none
     * until init runs again.
     */
    private transient IModeHandler modeHandler;
    /**
     * Non-null only after setDebugFlag(true); preProcess then replaces its contents with the final
     * image.
     */
    private transient ArrayList<HybridImage> debugImages;

    @Deprecated
    public int getShrink() {
        return shrink;
    }

    @Deprecated
    public int getIter() {
        return iter;
    }

    @Deprecated
    public boolean isIp() {
        return ip;
    }

    /**
     * Downscale factor for the slant measurement only; the shear itself is applied at full
     * resolution.
     */
    @ParamAnnotation(description = "shrink image for slant calculation")
    private int shrink;
    /**
     * Number of detect-and-shear passes; with 0 the input plane is returned unchanged, wrapped in
     * a new image.
     */
    @ParamAnnotation(description = "number of iterations to detect slant")
    private int iter;
    @ParamAnnotation(description = "interpolate (or nearest neighbour)")
    private boolean ip;
    /**
     * Passed as the spread to PreProcHelper.addNoiseDouble, whose result is added to every pass's
     * estimate.
     */
    @ParamAnnotation(description = "noise for desired angle (0=vertical)")
    private double angle_n;

    /**
     * Defaults are shrink 3, two passes, interpolation on and noise 0.05.
     */
    public SlantNormalizerByte() {
        this(3, 2, true);
    }

    public SlantNormalizerByte(int shrink, int iter, boolean ip) {
        this(shrink, iter, ip, 0.05);
    }

    public SlantNormalizerByte(int shrink, int iter, boolean ip, double angle_n) {
        this.shrink = shrink;
        this.iter = iter;
        this.ip = ip;
        this.angle_n = angle_n;
        addReflection(this, SlantNormalizerByte.class);
    }

    @Override
    public void init() {
        super.init();
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
    }

    @Override
    public HybridImage preProcess(HybridImage img) {
        // Only plane 0 is read. bImg holds the image whose slant is measured next: first the
        // input, then each pass's sheared result.
        byte[][] bImg = img.getByteImage().planes[0];
        double slant = 0;
        for (int i = 0; i < iter; i++) {
            int h, w;
            double ang = 0;
            {
                // If the shrunken copy has fewer than 3 rows or columns, the interior loops below
                // run zero times, tot stays 0 and ang is just the noise term.
                byte[][] sh = ScaleDown.scale(new ByteImage(bImg), shrink).planes[0];
                h = sh.length;
                w = sh[0].length;
                int[][] pdx;
                int[][] pdy;
                pdx = PreProcHelper.computeSobelX(sh);
                pdy = PreProcHelper.computeSobelY(sh);
                logger.isDebugEnabled();
                double tot = 0;
                double dyx = 0;
                // Only interior pixels count. Gradients with dx 0 are skipped because they have no
                // ratio. Only gradients with |dy/dx| < 1 vote, each weighted by its squared
                // magnitude; these are mostly horizontal gradients, as found at near-vertical
                // strokes.
                for (int y = 1; y < h - 1; y++) {
                    int[] lx;
                    int[] ly;
                    lx = pdx[y];
                    ly = pdy[y];
                    for (int x = 1; x < w - 1; x++) {
                        int dx = lx[x];
                        int dy = ly[x];
                        if (Math.abs(dx) > 0) {
                            double w2 = dy * dy + dx * dx;
                            double ang2 = dy / (double) dx;
                            if (Math.abs(ang2) < 1) {
                                tot += w2;
                                // Example: dx=4 and dy=-1 give ratio -0.25 and weight 17, so dyx
                                // grows by 4.25 and tot by 17; alone, this pixel yields ang 0.25,
                                // and 0.325 after the 1.3 gain.
                                dyx -= w2 * ang2;
                            }
                        }
                    }
                }
                // weighted mean of the gradient ratios, only if any gradient was counted
                ang = tot > 0 ? dyx / tot : dyx;
                ang *= 1.3;
                // The noise is added in every pass, whatever modes are active, since the mode
                // handler is never consulted here.
                ang += PreProcHelper.addNoiseDouble(this, 0, angle_n);
            }
            // The total accumulates because every pass shears the untouched input by the whole
            // sum, while the next measurement already sees the earlier correction.
            slant += ang;
            if (ip) {
                double la = -slant;
                // The source is always the original plane, not bImg, so interpolation blur from
                // earlier passes is not compounded.
                byte[][] in = img.getByteImage().planes[0];
                {
                    int w2 = 0;
                    // ht is the horizontal shift per row, and both branches build non-negative
                    // shifts. For ht > 0 the shift grows from 0 at row 0 down the image; otherwise
                    // it is (y-(h-1))*ht, largest at row 0 and 0 at the last row.
                    double ht = Math.tan(la);
                    w = in[0].length;
                    h = in.length;
                    double[] lns = new double[h];
                    {
                        if (ht > 0) {
                            for (int y = 1; y < h; y++) {
                                double h2 = y * ht;
                                lns[y] = h2;
                            }
                        } else {
                            for (int y = 0, h3 = h - 1; y < h; y++) {
                                double h2 = (y - h3) * ht;
                                lns[y] = h2;
                            }
                        }
                        // The largest shift sits at row 0 or row h-1, so the width is w plus its
                        // ceiling; for example h=11 and ht=0.1 give lns[10]=1.0 and width w+1.
                        w2 += Math.ceil(Math.max(lns[0], lns[h - 1]));
                        w2 += w;
                    }
                    bImg = new byte[h][w2];
                    for (int y = 0; y < h; y++) {
                        byte[] dl;
                        dl = bImg[y];
                        byte[] sl = in[y];
                        double h2 = lns[y];
                        // lns[y] is at least 0, so the int cast is a floor. h33 = 1-frac weights
                        // the pixel shifted by h3, and h22 = frac weights the one shifted by h3+1.
                        // For example, shift 2.3 gives 0.7*sl[x-2] + 0.3*sl[x-3].
                        int h3 = (int) h2;
                        int ih1 = h3 + 1;
                        double h_rest = h2 - h3;
                        double h33 = 1 - h_rest;
                        double h22 = 1 - h33;
                        for (int x = 0; x < dl.length; x++) {
                            int sx2 = x - ih1;
                            int p2;
                            // Positions outside the source row read as white (255), so the margins
                            // that the shear uncovers become background.
                            if (sx2 >= 0 && sx2 < w) {
                                p2 = 0xff & sl[sx2];
                            } else {
                                p2 = 255;
                            }
                            int sx1 = x - h3;
                            int p1;
                            if (sx1 >= 0 && sx1 < w) {
                                p1 = 0xff & sl[sx1];
                            } else {
                                p1 = 255;
                            }
                            // The two weights sum to 1, so the blend stays within 0..255; the cast
                            // truncates it before it is stored as a signed byte.
                            int p = (int) (p2 * h22 + p1 * h33);
                            dl[x] = (byte) p;
                        }
                    }
                }
            } else {
                {
                    // Nearest-neighbour branch with the same geometry but shifts truncated to
                    // whole pixels, so no ceiling is needed. s first holds the output width and is
                    // then reused as each row's offset.
                    int s = 0;
                    double la = -slant;
                    double ht = Math.tan(la);
                    byte[][] in = img.getByteImage().planes[0];
                    w = in[0].length;
                    h = in.length;
                    int[] lns = new int[h];
                    {
                        if (ht > 0) {
                            for (int y = 1; y < h; y++) {
                                double h2 = y * ht;
                                lns[y] = (int) h2;
                            }
                        } else {
                            for (int y = 0, h3 = h - 1; y < h; y++) {
                                double h2 = (y - h3) * ht;
                                lns[y] = (int) h2;
                            }
                        }
                        s += Math.max(lns[0], lns[h - 1]);
                        s += w;
                    }
                    bImg = new byte[h][s];
                    for (int y = 0; y < h; y++) {
                        byte[] t;
                        t = bImg[y];
                        s = lns[y];
                        double bg = 255;
                        if (bg != 0) {
                            // The left margin [0,s) and everything after the copied row are filled
                            // white; the row itself is copied without change.
                            Arrays.fill(t, 0, s, (byte) bg);
                            Arrays.fill(t, s + w, t.length, (byte) bg);
                        }
                        byte[] sl = in[y];
                        for (int x = s; x < s + w; x++) {
                            t[x] = sl[x - s];
                        }
                    }
                }
            }
            // Logs this pass's increment ang, not the accumulated slant.
            logger.log(Logger2.TRACE, "i=" + i + " slant = " + ang);
        }
        // After the last pass bImg holds the sheared plane, and only this single plane goes into
        // the result.
        img = HybridImage.fromByteImage(new ByteImage(bImg));
        if (debugImages != null) {
            debugImages.clear();
            // The description reports the total slant applied, summed over all passes.
            img.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "correct slant with factor " + slant + ".");
            debugImages.add(img);
        }
        return img;
    }

    @Override
    public void setDebugFlag(boolean debug) {
        if (debug) {
            debugImages = new ArrayList<HybridImage>();
        } else {
            debugImages = null;
        }
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    /**
     * The mode calls delegate to modeHandler and need init first; preProcess itself never reads
     * the modes.
     */
    @Override
    public void activateModes(Enum... modes) {
        modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(Enum... modes) {
        modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(boolean switchMode, Enum... modes) {
        modeHandler.changeActiveModes(switchMode, modes);
    }

    @Override
    public void setModes(Enum... modes) {
        modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum mode) {
        return modeHandler.isModeActive(mode);
    }

    /**
     * Manual comparison run over each image in a list file. Each image is normalised to height 128
     * and contrast-normalised, then run through the nearest-neighbour and interpolating variants,
     * SlantNormalizerReco and a loaded network's preprocessing. The input and three results are
     * logged joined in one image. swnew times the nearest-neighbour variant and swold the Reco
     * one, with cumulative totals.
     */
    public static void main(String[] args) throws IOException, ClassNotFoundException {
        SlantNormalizerByte yw = new SlantNormalizerByte(4, 2, false);
        yw.setParamSet(yw.getDefaultParamSet(new ParamSet()));
        yw.init();
        SlantNormalizerByte snb = new SlantNormalizerByte(4, 2, true);
        snb.setParamSet(snb.getDefaultParamSet(new ParamSet()));
        snb.init();
        SlantNormalizerReco snr = new SlantNormalizerReco();
        ParamSet ps;
        ps = snr.getDefaultParamSet(new ParamSet());
        ps.getParam("max_iter_num").setInt(10);
        snr.setParamSet(ps);
        snr.init();
        String[] paths = TextFiles.readLinesArray(new File("lists/mwc_val_4_1.lst"), null, Charset.defaultCharset());
        ContrastNormalizerLocalQuantilByte cn = new ContrastNormalizerLocalQuantilByte();
        cn.setParamSet(cn.getDefaultParamSet(new ParamSet()));
        cn.init();
        SizeNormalizerFixedHeightByte sn = new SizeNormalizerFixedHeightByte(128, true);
        sn.setParamSet(sn.getDefaultParamSet(new ParamSet()));
        sn.init();
        StopWatch paswa = new StopWatch();
        StopWatch swa = new StopWatch();
        StopWatch sw = new StopWatch();
        SimpleStatistics stats = new SimpleStatistics();
        SNetwork n = (SNetwork) Serializer.loadObject("post_kws_hyper_01.sprnn");
        ImagePreprocModules preProc = (ImagePreprocModules) n.getPreProc();
        for (String path : paths) {
            HybridImage hi;
            hi = HybridImage.fromPath(path);
            hi = sn.preProcess(hi);
            hi = cn.preProcess(hi);
            hi.getByteImage();
            hi.getDoubleData();
            swa.start();
            HybridImage hi1 = yw.preProcess(hi);
            swa.stop();
            HybridImage hio = snb.preProcess(hi);
            sw.start();
            HybridImage hi2 = snr.preProcess(hi);
            sw.stop();
            paswa.start();
            preProc.preProcess(hi);
            paswa.stop();
            double[][] res = MatrixUtil.joinRowsPadded(new double[][][]{hi.getDoubleData(),
                hio.getDoubleData(), hi1.getDoubleData(), hi2.getDoubleData()
                }, 2, 1, 0.5);
            HybridImage img;
            img = HybridImage.fromDoubles(res);
            logger.log(Logger2.DEBUG, AppenderFactory.createAppender(img));
            System.out.println("swnew:" + swa.totalElapsed);
            System.out.println("swold:" + sw.totalElapsed);
            logger.log(Logger2.DEBUG, AppenderFactory.createAppender());
        }
    }
}
