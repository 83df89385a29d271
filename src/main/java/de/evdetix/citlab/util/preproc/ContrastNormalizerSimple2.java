/*
 * Rescales the contrast of a grey image in three steps. It first normalizes by a quantile range,
 * whose quantiles may be jittered in NOISE training mode. It then stretches the result min-max to
 * [0,1] and zeroes pixels outside an optional mask. preProcess reads the four quantile parameters
 * registered in the constructor by their key names. Mode state lives in a transient handler that
 * init rebuilds when it is missing, for example after deserialization, while the Random is
 * serialized with the object. Debug output is kept only after setDebugFlag(true).
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.param.Param;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.PolygonMask;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.ocrtech.normalization.quantile.QuantileNormalizer;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

public class ContrastNormalizerSimple2 extends ParamSetOrganizer implements IImagePreProcess, Serializable {

	/**
	 * Parameter keys: the constructor registers them with defaults and preProcess reads them back
	 * by these names.
	 */
	public static final String P_Q_FG = "q_fg";
	public static final String P_Q_FG_NOISE = "q_fg_noise";
	public static final String P_Q_BG = "q_bg";
	public static final String P_Q_BG_NOISE = "q_bg_noise";

	private static final long serialVersionUID = 1L;

	private static final Logger2 logger = Logger2.forTag(ContrastNormalizerSimple2.class.getName());

	private transient IModeHandler modeHandler;

	private transient ArrayList<HybridImage> debugImages;

	/**
	 * Not transient, so its state travels with a serialized instance; it is drawn from only in
	 * NOISE mode.
	 */
	private Random rnd;

	public ContrastNormalizerSimple2() {
		rnd = new Random();
		modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
		debugImages = null;
		// The defaults give a background quantile of 0.5 and a foreground quantile of 0.01, and
		// their noise radii of 0.2 and 0.005 bound the jitter.
		addParam(new Param(P_Q_BG, "quantil which should be set to white", 0.5));
		addParam(new Param(P_Q_BG_NOISE, "noise radius of quantil", 0.2));
		addParam(new Param(P_Q_FG, "quantil which should be set to black", 0.01));
		addParam(new Param(P_Q_FG_NOISE, "noise radius of quantil", 0.005));
	}

	@Override
	public void activateModes(Enum... modes) {
		modeHandler.activateModes(modes);
	}

	@Override
	public void deactivateModes(Enum... modes) {
		modeHandler.deactivateModes(modes);
	}

	@Override
	public void changeActiveModes(boolean setToActive, Enum... modes) {
		modeHandler.changeActiveModes(setToActive, modes);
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
	 * Sets to 0.0, in place, every cell whose mask entry is false, and returns the same array. It
	 * loops over the mask's rows but each data row's length, so the data needs at least as many
	 * rows as the mask, and each mask row must be at least as long as its data row.
	 */
	private static double[][] applyMask(double[][] data, boolean[][] mask) {
		for (int y = 0; y < mask.length; y++) {
			boolean mask_[] = mask[y];
			double values[] = data[y];
			for (int x = 0; x < values.length; x++) {
				if (!mask_[x]) {
					values[x] = 0.0;
				}
			}
		}
		return data;
	}

	@Override
	public void init() {
		super.init();
		// Rebuilds the transient handler, which is null after deserialization; mode calls made
		// before this would fail.
		if (modeHandler == null) {
			modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
		}
	}

	@Override
	public HybridImage preProcess(HybridImage image) {
		double data[][] = image.getDoubleData();
		double q1 = getParam(P_Q_BG).getDouble();
		if (this.isModeActive(RecoTrainMode.NOISE)) {
			// 2*nextDouble()-1 lies in [-1,1), so with the defaults q1 ends in [0.3,0.7) and q2 in
			// [0.005,0.015).
			q1 += getParam(P_Q_BG_NOISE).getDouble() * (2.0 * this.rnd.nextDouble() - 1.0);
		}
		double q2 = getParam(P_Q_FG).getDouble();
		if (this.isModeActive(RecoTrainMode.NOISE)) {
			q2 += getParam(P_Q_FG_NOISE).getDouble() * (2.0 * this.rnd.nextDouble() - 1.0);
		}
		data = QuantileNormalizer.normalizeByQuantileRange(data, q1, q2);
		// Finds the min and max of the normalized matrix, and each value then becomes
		// (v-min)/(max-min); for example min 0.2 and max 0.8 turn 0.5 into 0.5 and 0.8 into 1.0.
		double min = 1000000.0;
		double max = -1000000.0;
		for (double[] row : data) {
			for (double val : row) {
				if (val < min) {
					min = val;
				}
				if (val > max) {
					max = val;
				}
			}
		}
		// Assumes at least one row. When max equals min the array keeps Java's default zeros, so a
		// flat image comes out all 0.0.
		final double[][] norm = new double[data.length][data[0].length];
		if (max != min) {
			for (int r = 0; r < data.length; r++) {
				double[] row = data[r];
				double[] norm_row = norm[r];
				for (int c = 0; c < row.length; c++) {
					norm_row[c] = (row[c] - min) / (max - min);
				}
			}
		}
		if (image.getProperty(ImagePropertyIDs.MASK.toString()) != null) {
			boolean[][] mask = null;
			Object prop = image.getProperty(ImagePropertyIDs.MASK.toString());
			// the mask is given either as boolean matrix or as collection of polygons
			try {
				mask = (boolean[][]) prop;
			} catch (ClassCastException e) {
			}
			// Both casts are always tried. A boolean[][] makes this second cast throw and is kept,
			// while a Collection makes the first cast throw and becomes a polygon mask cropped to
			// the image size; the exception below is raised only when neither works.
			try {
				mask = new PolygonMask((Collection) prop).crop(image.getWidth(), image.getHeight());
			} catch (ClassCastException e) {
			}
			if (mask != null) {
				applyMask(norm, mask);
			} else {
				throw new ClassCastException("could not cast " + prop.getClass().getName()
						+ " to boolean[][] or Collection<Polygon>");
			}
		}
		// The debug list gets the image from this fromDoubles call, labelled with the jittered
		// background quantile, while the return builds a second image from the same matrix.
		final HybridImage out = HybridImage.fromDoubles(norm);
		if (debugImages != null) {
			debugImages.clear();
			out.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "apply constrast normalizer with value " + q1);
			debugImages.add(out);
		}
		return HybridImage.fromDoubles(norm);
	}

	@Override
	public void setDebugFlag(boolean debug) {
		debugImages = debug ? new ArrayList<HybridImage>() : null;
	}

	@Override
	public ArrayList<HybridImage> getDebugImages() {
		return this.debugImages;
	}
}
