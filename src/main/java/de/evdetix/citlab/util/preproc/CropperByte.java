/*
 * Crops a greyscale byte image to the smallest box that holds every pixel darker than a threshold,
 * then widens that box by horizontal and vertical margins clipped to the image. The threshold and
 * margins each have a noise radius, and each call passes both through PreProcHelper.addNoiseInt.
 * When the deprecated single border parameter is positive, init lets it override both margins and
 * their radii. init must run before any mode method, because it is the only place the mode handler
 * is created. main is a demo: it parses command-line parameters and feeds the cropper's output
 * back into itself forty times, logging each result.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamAnnotation;
import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.util.MatrixUtil;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * crops the borders of an image in which all values are not smaller than the
 * threshold (default threshold 250)
 *
 */
public class CropperByte extends ParamSetOrganizer implements IImagePreProcess, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger2 logger = Logger2.forTag(CropperByte.class.getName());

	private transient IModeHandler modeHandler;
	private transient ArrayList<HybridImage> debugImages;

	/**
	 * Grey level below which a pixel counts as content; edge rows and columns holding no such
	 * pixel are trimmed.
	 */
	@ParamAnnotation(description = "crop lines when all values smaller than threshold")
	private int thresh;

	@Deprecated
	public int getThresh() {
		return thresh;
	}

	@ParamAnnotation(description = "noise radius for threshold")
	private int thresh_n;

	/**
	 * Read only by init, where a positive value replaces border_h and border_v and sets their
	 * radii to half of it.
	 */
	@ParamAnnotation(description = "additional border in px")
	@Deprecated
	private int border;

	@Deprecated
	public int getBorder() {
		return border;
	}

	@ParamAnnotation(description = "additional border in x-direction in px")
	private int border_h;

	@ParamAnnotation(description = "noise radius for additional border in x-direction in px")
	private int border_h_n;

	@ParamAnnotation(description = "additional border in y-direction in px")
	private int border_v;

	@ParamAnnotation(description = "noise radius for additional border in y-direction in px")
	private int border_v_n;

	public CropperByte() {
		this(250, 0);
	}

	/**
	 * Uses the same margin in both directions.
	 */
	public CropperByte(int thresh, int border) {
		this(thresh, border, border);
	}

	/**
	 *
	 * @param thresh crop lines when all values smaller than threshold
	 * @param border additional border in x-direction in px
	 * @param n additional border in y-direction in px
	 */
	public CropperByte(int thresh, int border, int n) {
		// Derives the noise radii. The threshold radius is half the headroom below 254, floored at
		// 0, and each margin's radius is half the margin; for example thresh 250, border 6 and n 4
		// give thresh_n 2, border_h_n 3 and border_v_n 2.
		this(thresh, Math.max(0, (254 - thresh) / 2), border, border / 2, n, n / 2);
	}

	/**
	 *
	 * @param thresh crop lines when all values smaller than threshold
	 * @param thresh_n noise radius for threshold
	 * @param border_h additional border in x-direction in px
	 * @param border_h_n noise radius for border in x-direction in px
	 * @param border_v additional border in y-direction in px
	 * @param border_v_n noise radius for border in y-direction in px
	 */
	public CropperByte(int thresh, int thresh_n, int border_h, int border_h_n, int border_v, int border_v_n) {
		this.thresh = thresh;
		this.thresh_n = thresh_n;
		// The deprecated border starts at 0, so init keeps these margins unless a parameter set
		// gives border a positive value.
		this.border = 0;
		this.border_h = border_h;
		this.border_h_n = border_h_n;
		this.border_v = border_v;
		this.border_v_n = border_v_n;
		addReflection(this, CropperByte.class);
	}

	@Override
	public void init() {
		super.init();
		// Replaces the handler on every init, so modes activated before a repeated init are lost.
		modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
		if (border > 0) {
			border_h = border;
			border_v = border;
			border_h_n = border_h / 2;
			border_v_n = border_v / 2;
		}
	}

	@Override
	public HybridImage preProcess(HybridImage image) {
		// Only the first plane is scanned and copied.
		byte[][] m = image.getByteImage().planes[0];
		final int height_old = m.length;
		final int width_old = m[0].length;
		// A pixel counts as content when its unsigned value is below t; the & 0xFF below maps a
		// signed byte to 0..255, so byte -6 reads as 250.
		int t = PreProcHelper.addNoiseInt(this, thresh, thresh_n);
		int top;
		int bottom;
		int left;
		int right;
		// from top to bottom
		for (top = 0; top < m.length; top++) {
			// top stops on the first row holding content, or at m.length when no row does.
			boolean stop = false;
			for (int j = 0; j < m[top].length; j++) {
				if ((m[top][j] & 0xFF) < t) {
					stop = true;
					break;
				}
			}
			if (stop) {
				break;
			}
		}
		// from bottom to top
		for (bottom = m.length - 1; bottom >= 0; bottom--) {
			boolean stop = false;
			for (int j = 0; j < m[bottom].length; j++) {
				if ((m[bottom][j] & 0xFF) < t) {
					stop = true;
					break;
				}
			}
			if (stop) {
				// Makes bottom exclusive: content in rows 3 to 6 of a 10-row image gives top 3 and
				// bottom 7. With no content at all, bottom ends at -1.
				bottom++;
				break;
			}
		}
		// right to left
		for (right = m[0].length - 1; right >= 0; right--) {
			boolean stop = false;
			// Columns are checked only within rows top..bottom-1, so the column search relies on
			// the row result; right is made exclusive the same way as bottom.
			for (int i = top; i < bottom; i++) {
				if ((m[i][right] & 0xFF) < t) {
					stop = true;
					break;
				}
			}
			if (stop) {
				right++;
				break;
			}
		}
		// left to right
		for (left = 0; left < m[0].length; left++) {
			boolean stop = false;
			for (int i = top; i < bottom; i++) {
				if ((m[i][left] & 0xFF) < t) {
					stop = true;
					break;
				}
			}
			if (stop) {
				break;
			}
		}
		// With no content at all, top is m.length and bottom is -1, so the column loops skip their
		// inner scans and right ends at -1, and this test fails.
		if (left < right && top < bottom) {
			// Margins are added only when positive and are clipped to the image; for example left
			// 12, right 90, width 92 and bh 5 give left 7 and right 92.
			int bh = PreProcHelper.addNoiseInt(this, border_h, border_h_n);
			if (bh > 0) {
				left = Math.max(0, left - bh);
				right = Math.min(width_old, right + bh);
			}
			int bv = PreProcHelper.addNoiseInt(this, border_v, border_v_n);
			if (bv > 0) {
				top = Math.max(0, top - bv);
				bottom = Math.min(height_old, bottom + bv);
			}

			// out is (bottom-top) rows by (right-left) columns, and everything outside the box is
			// dropped.
			byte[][] out = new byte[bottom - top][right - left];
			for (int i = top; i < bottom; i++) {
				for (int j = left; j < right; j++) {
					out[i - top][j - left] = m[i][j];
				}
			}
			logger.log(Logger2.TRACE, "shrink image from [" + height_old + ";" + width_old + "] to [" + out.length + ";" + out[0].length + "].");
			HybridImage result = HybridImage.fromByteImage(new ByteImage(out));
			if (debugImages != null) {
				// The list holds only the latest result, and it is the same object that is
				// returned.
				debugImages.clear();
				result.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "shrink image from [" + height_old + ";" + width_old + "] to [" + out.length + ";" + out[0].length + "].");
				debugImages.add(result);
			}
			return result;
		} else {
			logger.log(Logger2.ERROR, "cropping not possible, all values higher than " + thresh + "; return random image");
			// The fallback is a random matrix of at least 5 by 5, so later stages still receive an
			// image.
			return HybridImage.fromDoubles(MatrixUtil.randomMatrix(Math.max(height_old, 5), Math.max(width_old, 5)));
		}
	}

	@Override
	public ArrayList<HybridImage> getDebugImages() {
		return debugImages;
	}

	@Override
	public void setDebugFlag(boolean debug) {
		debugImages = debug ? new ArrayList<HybridImage>() : null;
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

	public static void main(String[] args) throws InvalidParameterException {
		CropperByte preprocessor = new CropperByte();
		ParamSet defaut = new ParamSet();
		defaut.setCommandLineArgs(args);
		// Collects the defaults for this object's parameters; the STRICT parse then leaves any
		// arguments it cannot consume in the remaining list.
		defaut = preprocessor.getDefaultParamSet(defaut);
		defaut = ParamSet.parse(defaut, args, ParamSet.ParseMode.STRICT);
		if (defaut.getRemainingArgumentList().length != 0) {
			String faulty_arg = "";
			// The first unparsed argument sits at args.length minus the remaining count; for
			// example 6 args with 2 left over point at args[4].
			int index = args.length - defaut.getRemainingArgumentList().length;
			if (index >= 0 && index < args.length) {
				faulty_arg = args[index];
			}
			StringBuilder sb = new StringBuilder();
			for (String arg : args) {
				sb.append(arg).append(" ");
			}
			logger.log(Logger2.ERROR, "invalid args near ' " + faulty_arg + " ' in '" + sb.toString() + "'");
			throw new RuntimeException("invalid args near ' " + faulty_arg
					+ " ' in '" + sb.toString() + "'");
		} else {
			logger.log(Logger2.INFO, "alles gut");
			preprocessor.setParamSet(defaut);
			preprocessor.init();
			HybridImage image = HybridImage.fromPath("data/iam_sets/lines/train/a01-000u-00.png");
			preprocessor.setDebugFlag(true);

			de.seltarel.reco.preproc.SizeNormalizer sn = new de.seltarel.reco.preproc.SizeNormalizer();
			sn.setParamSet(sn.getDefaultParamSet(new ParamSet()));
			sn.init();
			sn.setDebugFlag(true);
			HybridImage previous = image.copy();
			// Each pass crops the previous output, so the logged images show how repeated cropping
			// changes the size.
			for (int i = 0; i < 40; i++) {
				HybridImage result = preprocessor.preProcess(previous);
				logger.log(Logger2.DEBUG, AppenderFactory.createAppender(result.copy(), "image " + (i)));
				previous = result;
			}
			logger.log(Logger2.DEBUG, AppenderFactory.createAppender());
		}
	}

}
