package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.util.VectorUtil;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A MainBodyNormalizerByte calculates a simple look-up table, which causes a
 * squashing above and under a main-body. the main-body-diff is a constant
 * value.
 *
 */
public class MainBodyNormalizerByte extends ParamSetOrganizer implements IImagePreProcess, Serializable {

    private static final Logger2 logger = Logger2.forTag(MainBodyNormalizerByte.class.getName());

    private static final long serialVersionUID = 1L;

    private transient IModeHandler modeHandler;

    // a debug-images list, which is null by default
    private transient ArrayList<HybridImage> debugImages;

    /**
     * the memorized table for translating rows
     */
    private int[] lut;

    @Deprecated
    public int getAsc() {
        return asc;
    }

    @Deprecated
    public int getDesc() {
        return desc;
    }

    @Deprecated
    public int getMb_t() {
        return mb_t;
    }

    @Deprecated
    public int getMb_b() {
        return mb_b;
    }

    @Deprecated
    public double getQ() {
        return q;
    }

    @ParamAnnotation(description = "size of ascender")
    private int asc;
    @ParamAnnotation(description = "size of descender")
    private int desc;
    @ParamAnnotation(description = "mainbody over quantil")
    private int mb_t;
    @ParamAnnotation(description = "mainbody under quantil")
    private int mb_b;
    @ParamAnnotation(description = "refered p-quantil")
    private double q;
    @ParamAnnotation(description = "noise radius fo refered p-quantil")
    private double q_n;

    public MainBodyNormalizerByte() {
        // 16 rows per part give a 64-row output; q = 0.5 is the median ink row.
        this(16, 16, 16, 16, 0.5);
    }

    /**
     * uses a noise radius of min((1-q)/2, q/2, 0.05) for the quantil
     */
    public MainBodyNormalizerByte(int asc, int desc, int mbt, int mbb, double q1) {
        // The argument order here is asc, desc, mbt, mbb, unlike the six-argument constructor.
        // With q1 = 0.5 the noise radius is 0.05; with q1 = 0.04 it is 0.02.
        this(asc, mbt, mbb, desc, q1, Math.min(Math.min((1.-q1) / 2., q1 / 2.), 0.05));
    }

    public MainBodyNormalizerByte(int asc, int mb_t, int mb_b, int desc, double q, double q_ns) {
        super();

        this.asc = asc;
        this.desc = desc;
        this.mb_t = mb_t;
        this.mb_b = mb_b;
        this.q = q;
        this.q_n = q_ns;

        // Registers the annotated fields as parameters.
        addReflection(this, MainBodyNormalizerByte.class);
    }

    @Override
    public void init() {
        super.init();
        // Keeps an existing handler when init() runs again.
        if (modeHandler == null) {
            modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
        }

        // simple solution
        int[] lut = new int[asc + desc + mb_b + mb_t];

        // F = asc + 1 keeps xf / F below 1, so the log stays finite.
        double F = asc + 1;
        // logarithmic function
        for (int xf = 1; xf < asc + 1; ++xf) {
            // Output row i reads input row lut[i] + qi + i. This is an atanh squash above the
            // mainbody. With asc = mb_t = 16 and xf = 16, the extra shift is round(8.5 * ln 33 -
            // 16) = 14, so lut[0] = -46 and output row 0 reads qi - 46.
            lut[asc - xf] = -(int) Math.round(0.5 * F * Math.log((xf + F) / (F - xf)) - xf) - asc - mb_t;
        }

        // locate quantil in main-body --> no difference
        for (int xf = asc; xf < mb_b + mb_t + asc; ++xf) {
            // Constant offset: output row asc + mb_t reads row qi, and the mainbody rows are
            // copied one to one.
            lut[xf] = -asc - mb_t;
        }

        // logarithmic function
        F = desc + 1;
        for (int xf = 1; xf < desc + 1; ++xf) {
            // Index asc + mb_t + mb_b - 1 + desc is the last table entry, so the three loops fill
            // the whole table.
            lut[asc + mb_b + mb_t - 1 + xf] = (int) Math.round(0.5 * F * Math.log((xf + F) / (F - xf)) - xf) - asc - mb_t;
        }

        this.lut = lut;
    }

    /**
     * sums the ink (255 minus the gray value) of each row
     */
    private static int[] rowInkSums(byte[][] img) {
        int result[] = new int[img.length];
        for (int y = 0; y < img.length; ++y) {
            byte[] axi = img[y];
            int sum = 0;
            for (int x = 0; x < axi.length; ++x) {
                // & 0xFF reads the signed byte as 0 to 255, so a value of 255 adds no ink.
                sum += 255 - (axi[x] & 0xFF);
            }
            result[y] = sum;
        }
        return result;
    }

    /**
     * returns the first row index after which the summed row values reach the
     * given quantil of the total sum
     */
    private static int findQuantilIndex(int[] rowSums, double quantil) {
        int ptr = 0;
        // Target ink amount. It is 0 for a blank image or quantil 0, and then index 0 is returned.
        int gps = (int) Math.round(VectorUtil.sumInts(rowSums) * quantil);
        if (gps != 0) {
            int sum = 0;
            // Returns one past the row at which the running sum reaches the target. It can equal
            // rowSums.length: {10, 30, 60} with quantil 0.5 gives 3. Needs quantil <= 1 to stay in
            // bounds.
            while (sum < gps) {
                sum = rowSums[ptr] + sum;
                ++ptr;
            }
        }
        return ptr;
    }

    /**
     * pre-process an image by moving its rows according to the look-up table
     * around the quantil row.
     *
     * @param input the image to process
     *
     * @return the normalized image
     *
     */
    @Override
    public HybridImage preProcess(HybridImage input) {
        // Only the first plane is used.
        byte[][] iimg = input.getByteImage().planes[0];

        double qs = PreProcHelper.addNoiseDouble(this, q, q_n);

        // squash by table
        byte[][] img = new byte[lut.length][];
        // One shared fill row for every output row whose source lies outside the input.
        byte[] ref = VectorUtil.minusOneBytes(iimg[0].length);
        int qi = findQuantilIndex(rowInkSums(iimg),qs);
        for (int i = 0; i < lut.length; ++i) {
            int p = lut[i] + qi + i;
            if (p >= 0 && p < iimg.length) {
                // Rows are not copied here: img entries reference rows of iimg and the shared ref
                // array.
                img[i] = iimg[p];
            } else {
                img[i] = ref;
            }
        }

        // debug-image
        if (debugImages != null) {
            debugImages.clear();
            HybridImage debugImage = HybridImage.fromByteImage(new ByteImage(img));
            debugImage.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(),
                    "found y-ref "+(findQuantilIndex(rowInkSums(iimg),qs) - asc - mb_t)+".");
            debugImages.add(debugImage);
        }

        return HybridImage.fromByteImage(new ByteImage(img));
    }

    /**
     * (de-)activates the debug-mode for this PreProcess
     *
     * @param flag if true, debug-images will be stored internally and can (or
     * better should) be returned by {@link #getDebugImages()}. If false, all
     * already stored debug images are deleted internally and further images
     * will not be recorded
     */
    @Override
    public void setDebugFlag(boolean flag) {
        if (flag) {
            debugImages = new ArrayList<HybridImage>();
        } else {
            debugImages = null;
        }
    }

    /**
     * returns debug-images, if the debug-mode was activated. See
     * {@link #setDebugFlag(boolean)} to &nbsp; activate the debug
     * &nbsp;mode.
     *
     * @return the images or null
     */
    @Override
    public ArrayList<HybridImage> getDebugImages() {
        return debugImages;
    }

    // <editor-fold defaultstate="collapsed" desc="modeHandler">
    @Override
    public void activateModes(Enum... modes) {
        modeHandler.activateModes(modes);
    }

    @Override
    public void deactivateModes(Enum... modes) {
        modeHandler.deactivateModes(modes);
    }

    @Override
    public void changeActiveModes(boolean active, Enum... modes) {
        modeHandler.changeActiveModes(active, modes);
    }

    @Override
    public void setModes(Enum... modes) {
        modeHandler.setModes(modes);
    }

    @Override
    public boolean isModeActive(Enum mode) {
        return modeHandler.isModeActive(mode);
    }
    // </editor-fold>
}
