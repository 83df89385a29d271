/*
 * Stretches the contrast of a grayscale image between an estimated background level and a
 * foreground quantile. preProcess first normalizes the input with QuantileNormalizer at 0.01 and
 * rescales it to [0, 1]. It merges a loaded MASK mask with one computed by
 * PreProcHelper.seamCarveMask and derives the background ratio from a smoothed histogram in
 * estimateBackgroundRatio. It then renormalizes between that ratio and fg_q, zeroing pixels
 * outside the mask; if too little mass remains, the lower bound is lowered step by step, and once
 * it falls to 0.3 the method returns the masked normalized data. init must run before the mode
 * methods, because only init creates modeHandler.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.algo.inverse_gray_matrix.histogram.MatrixStatistics;
import de.seltarel.imaging.types.MaskUtil;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.ocrtech.normalization.quantile.QuantileNormalizer;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.util.ArrayList;

public class ContrastNormalizer3
        extends ParamSetOrganizer
        implements IModeHandler, IImagePreProcess, Serializable {

    private static final long serialVersionUID = 1L;
    public static Logger2 LOG = Logger2.forTag(ContrastNormalizer3.class.getName());
    public static String KEY_BG_THRESH = "bg_thresh";
    public static String KEY_FG_Q = "q_fg";
    public static String KEY_BG_OFFSET = "bg_offset";
    private transient ModeHandlerDefault modeHandler;
    private ArrayList<HybridImage> debugs;
    private boolean isDebug;
    private final double prefilterQuantilPart;
    @ParamAnnotation(description = "threshold for white cutoff (higher==> more gray background")
    private double bg_t;
    @ParamAnnotation(description = "quantil for foreground pixels")
    private double fg_q;
    @ParamAnnotation(description = "(positive) offset for white cutoff (higher==> less gray background)")
    private int bg_off;
    @ParamAnnotation(description = "have 0.0 for dist cost in stead of 0.01")
    private boolean no_dist_cost;

    public ContrastNormalizer3(double bck_thresh, double q, int bg_off, boolean do_not_use_dist_cost) {
        this.prefilterQuantilPart = 0.01;
        this.bg_t = bck_thresh;
        this.fg_q = q;
        this.bg_off = bg_off;
        this.no_dist_cost = do_not_use_dist_cost;
        addReflection(this, ContrastNormalizer3.class);
    }

    public ContrastNormalizer3(double bck_thresh, double q, int bg_off) {
        this(bck_thresh, q, bg_off, false);
    }

    /**
     * Defaults are background threshold 1, foreground quantile 0.05, background offset 10, and a
     * seam-carving distance cost of 0.01.
     */
    public ContrastNormalizer3() {
        this(1, 0.05, 10, false);
    }

    /**
     * Rescales linearly so the smallest value maps to 0 and the largest to 1, e.g. [2, 4, 6]
     * becomes [0, 0.5, 1]; a constant input returns all zeros, and at least one row is needed.
     */
    private static double[][] normalizeRange(double[][] in) {
        double min = +1E6;
        double max = -1E6;
        for (double[] lineIn : in) {
            for (double d : lineIn) {
                if (d < min) {
                    min = d;
                }
                if (d > max) {
                    max = d;
                }
            }
        }
        double[][] out = new double[in.length][in[0].length];
        if (max != min) {
            for (int i = 0; i < in.length; i++) {
                double[] lineIn = in[i];
                double[] lineOut = out[i];
                for (int j = 0; j < lineIn.length; j++) {
                    lineOut[j] = (lineIn[j] - min) / (max - min);
                }
            }
        }
        return out;
    }

    private static double[][] normalizeWithQuantiles(double[][] in, double qmin, double qmax) {
        double[][] normData = QuantileNormalizer.normalizeByQuantileRange(in, qmin, qmax);
        return normalizeRange(normData);
    }

    /**
     * Works in place: the array passed in is zeroed wherever the mask is false and then returned
     * itself, so the input does not stay unmasked.
     */
    private static double[][] applyMask(double[][] in, boolean[][] mmOrg) {
        double[][] res = in;
        for (int i = 0; i < mmOrg.length; i++) {
            boolean[] ms = mmOrg[i];
            double[] cs = res[i];
            for (int j = 0; j < cs.length; j++) {
                if (!ms[j]) {
                    cs[j] = 0;
                }
            }
        }
        return res;
    }

    @Override
    public void init() {
        super.init();
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }
    }

    // smoothed histogram; walks down from bin 150 while the bins stay below the threshold
    private double estimateBackgroundRatio(double[][] data, boolean[][] mask) {
        // n = 3 gives a moving average over 7 bins; the first and last three smoothed bins stay 0.
        int n = 3;
        int[] bins;
        if (mask != null) {
            bins = MatrixStatistics.maskedDoubleStatistics(data, mask).hist;
        } else {
            bins = MatrixStatistics.statsWithBins(data, 256).hist;
        }
        double[] binsV = new double[bins.length];
        for (int i = n; i < binsV.length - n; i++) {
            for (int j = -n; j < n + 1; j++) {
                binsV[i] += bins[i + j];
            }
        }
        for (int i = n; i < binsV.length - n; i++) {
            binsV[i] /= (double) (2 * n + 1);
        }
        double[] cumbinsV = new double[bins.length];
        int nz = 0;
        double sum = 0;
        for (int i = 0; i < binsV.length; i++) {
            sum += binsV[i];
            cumbinsV[i] = sum;
            if (binsV[i] > 0) {
                nz++;
            }
        }
        // t is bg_t times the mean over non-empty smoothed bins, so bg_t = 1 stops at the first
        // bin at or above the average height.
        double t = bg_t * (sum / nz);

        int startW = 150;
        // The post-decrement leaves startW one below the first bin reaching t: if bin 150 already
        // reaches t, startW is 149; if no bin from 150 down does, it ends at -1.
        while (startW >= 0 && binsV[startW--] < t) {
        }
        // bg_off then moves the cut upward: a stop at bin 120 gives 119 + 10 = 129, and the
        // returned ratio is the smoothed mass in bins 0 to 129 over the total.
        startW += bg_off;
        Logger2.forTag(ContrastNormalizer3.class.getName()).log(Logger2.TRACE, "start: " + startW);
        return cumbinsV[startW] / sum;
    }

    @Override
    public HybridImage preProcess(HybridImage in) {
        if (isDebug) {
            debugs.clear();
        }

        boolean[][] mmOrg = null;
        boolean[][] mmDis = null;
        double entropy;

        double[][] normData = QuantileNormalizer.normalizeByQuantile(in.getDoubleData(), 0.01);
        normData = normalizeRange(normData);
        if (in.getProperty(ImagePropertyIDs.MASK.toString()) != null) {
            mmOrg = MaskUtil.getMask(in, ImagePropertyIDs.MASK.toString());
        }

        // The computed mask is produced on every call; no_dist_cost switches its cost from 0.01 to
        // 0.
        mmDis = PreProcHelper.seamCarveMask(HybridImage.fromDoubles(normData).getByteImage().planes[0], no_dist_cost ? 0:0.01);
        LOG.log(Logger2.DEBUG, "loades mask = " + (mmOrg != null) + " calculated mask = " + (mmDis != null));
        if (mmOrg != null) {
            if (mmDis != null) {
                // With both masks present, MatrixUtil.orRowsInPlace merges mmDis into mmOrg and only mmOrg is used from here
                // on. Without a loaded mask, the computed mask is used alone.
                MatrixUtil.orRowsInPlace(mmOrg, mmDis);
            }
        } else {
            mmOrg = mmDis;
        }
        double minm = estimateBackgroundRatio(normData, mmOrg);
        // The upper bound never exceeds 80% of what the background leaves, e.g. minm = 0.7 gives
        // min(0.24, 0.05) = 0.05 with the default fg_q.
        double maxi = Math.min((1 - minm) * 0.8, fg_q);
        LOG.log(Logger2.TRACE, "dynamic ranges:[" + minm + ":min(" + (1 - minm) * 0.8 + "," + fg_q + ")]");

        double[][] out = normalizeWithQuantiles(normData, minm, maxi);
        if (mmOrg != null) {
            out = applyMask(out, mmOrg);
        }

        // lower the background bound while too little foreground remains
        entropy = MatrixUtil.sum(out);
        // Each round multiplies minm by 0.95 until the MatrixUtil.sum value reaches 1% of the pixel count or
        // minm is no longer above 0.3. Starting at 0.9, that takes at most 22 rounds.
        while (entropy < out.length * out[0].length * 0.01 && minm > 0.3) {
            double reduced = minm * 0.95;

            Logger2.forTag(ContrastNormalizer3.class.getName()).log(Logger2.DEBUG, "dynamic switchs from :[" + minm + ":" + maxi + "]" + "+ to [" + reduced + "," + maxi + "]");

            out = normalizeWithQuantiles(normData, reduced, maxi);
            if (mmOrg != null) {
                out = applyMask(out, mmOrg);
            }
            entropy = MatrixUtil.sum(out);
            minm = reduced;
        }
        // If minm starts at or below 0.3, the loop never runs and this fallback applies at once;
        // applyMask here zeroes normData in place.
        if (minm <= 0.3) {
            if (mmOrg != null) {
                out = applyMask(normData, mmOrg);
            } else {
                out = normData;
            }
            LOG.log(Logger2.WARN, "cannot find dynamic ranges for this image, only quantil and masking performed.");
        }

        if (mmOrg != null && isDebug) {
            double[][] mask = new double[out.length][out[0].length];
            for (int j = 0; j < mask.length; j++) {
                double[] ms = mask[j];
                double[] gs1 = normData[j];
                boolean[] mmD = mmOrg[j];
                for (int k = 0; k < mmD.length; k++) {
                    // Pixels outside the mask are lifted by 0.1 so the given polygon stands out
                    // against the scaled gray values.
                    ms[k] = mmD[k] ? gs1[k] * 0.8 : gs1[k] * 0.8 + 0.1;
                }
            }
            HybridImage trafo = HybridImage.fromDoubles(mask);
            trafo.setProperty("debug_descr", "Displaying given Polygon");
            debugs.add(trafo);
        }
        if (isDebug) {
            HybridImage trafo = HybridImage.fromDoubles(out);
            trafo.setProperty("debug_descr", "Output Contrast Enhancer");
            debugs.add(trafo);
        }
        in = HybridImage.fromDoubles(out);
        // The returned image is built from out alone; this method sets none of the input's
        // properties, such as MASK, on it.
        return in;
    }

    @Override
    public void activateModes(Enum... es) {
        modeHandler.activateModes(es);
    }

    @Override
    public void deactivateModes(Enum... es) {
        modeHandler.deactivateModes(es);
    }

    @Override
    public void changeActiveModes(boolean bln, Enum... es) {
        modeHandler.changeActiveModes(bln, es);
    }

    @Override
    public void setModes(Enum... es) {
        modeHandler.setModes(es);
    }

    @Override
    public boolean isModeActive(Enum modeid) {
        return modeHandler.isModeActive(modeid);
    }

    @Override
    public void setDebugFlag(boolean flag) {
        // Calling this with either value replaces the debug list, and preProcess clears the list
        // on each debug run, so it holds only the last call's images.
        this.isDebug = flag;
        debugs = new ArrayList<HybridImage>();
    }

    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugs;
    }
}
