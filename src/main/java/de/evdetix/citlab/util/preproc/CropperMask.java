/*
 * Cuts an image down to the bounding box of the single polygon stored in its mask property and
 * carries every input property over to the result. preProcess expects that property to be a List
 * holding exactly one Polygon2DInt. The mode handler is transient and is created only in init, so
 * init must run before any mode method, including after deserialization. main is a separate demo:
 * it runs a ContrastNormalizerLocalQuantil over every image path in a list file and logs each
 * input beside its output.
 */
package de.evdetix.citlab.util.preproc;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.param.ParamSet;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;
import com.belmezo.misc.types.ParamSetOrganizer;
import com.belmezo.misc.util.Serializer;

import de.seltarel.imaging.types.ByteImage;
import de.seltarel.imaging.types.HybridImage;
import de.seltarel.imaging.types.ImageCrop;
import de.seltarel.imaging.util.AppenderFactory;
import de.seltarel.itrtech.reco.IImagePreProcess;
import de.seltarel.itrtech.types.ImagePropertyIDs;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.reco.debug.DebugImages;
import de.seltarel.reco.types.RecoTrainMode;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * crops an image to the bounding box of the single polygon given as mask
 * property
 *
 */
public class CropperMask extends ParamSetOrganizer implements IImagePreProcess, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger2 logger = Logger2.forTag(CropperMask.class.getName());

	private transient IModeHandler modeHandler;
	private transient ArrayList<HybridImage> debugImages;

	public CropperMask() {
		// Debug collection is on for a newly built object, but the field is transient, so after
		// deserialization it stays null until setDebugFlag(true).
		debugImages = new ArrayList<>();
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

	@Override
	public void init() {
		super.init();
		if (modeHandler == null) {
			modeHandler = new ModeHandlerDefault(RecoTrainMode.class);
		}
	}

	@Override
	public HybridImage preProcess(HybridImage in) {
		// A missing property gives null, and size() then throws a NullPointerException. A value
		// that is not a List, or an element that is not a Polygon2DInt, fails with a
		// ClassCastException.
		List<Polygon2DInt> polygons = (List<Polygon2DInt>) in.getProperty(ImagePropertyIDs.MASK.toString());
		// Zero or several polygons are rejected, because only one bounding box is cut.
		if (polygons.size() > 1 || polygons.size() <= 0) {
			throw new RuntimeException("have to be one");
		}
		Polygon2DInt polygon = polygons.get(0);
		Rectangle2DInt boundingBox = polygon.getBounds();
		// Crops the input's byte image using the box's x, y, width and height.
		ByteImage byteImage = ImageCrop.cropImage(in.getByteImage(), boundingBox.x, boundingBox.y, boundingBox.w, boundingBox.h, false);
		HybridImage out = HybridImage.fromByteImage(byteImage);
		// All input properties are passed on, the mask included; this code does not shift the
		// polygon by the crop offset. The next line then overwrites the debug description.
		out.setProperties(in.getProperties());
		out.setProperty(ImagePropertyIDs.DEBUG_DESCR.toString(), "cutted image with given polygon");
		// Adds the output whenever collection is on, which is the default for a new instance.
		if (debugImages != null) {
			DebugImages.addImage(debugImages, out);
		}
		return out;
	}

	@Override
	public void setDebugFlag(boolean debug) {
		debugImages = debug ? new ArrayList<HybridImage>() : null;
	}

	@Override
	public ArrayList<HybridImage> getDebugImages() {
		return debugImages;
	}

	public static void main(String[] args) throws InvalidParameterException, IOException {
		ContrastNormalizerLocalQuantil preprocessor = new ContrastNormalizerLocalQuantil();
		ParamSet defaut = new ParamSet();
		defaut.setCommandLineArgs(args);
		defaut = preprocessor.getDefaultParamSet(defaut);
		defaut = ParamSet.parse(defaut, args, ParamSet.ParseMode.STRICT);
		if (defaut.getRemainingArgumentList().length != 0) {
			String faulty_arg = "";
			// Index of the first argument that STRICT parsing could not consume.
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
			List<String> paths = Serializer.readLines("lists/htrts_lines_0_train.lst");
			for (String path : paths) {
				// Each image is read twice, once to process and once for the "in" log entry, and
				// the empty appender call ends each pair.
				HybridImage result = preprocessor.preProcess(HybridImage.fromPath(path));
				logger.log(Logger2.INFO, AppenderFactory.createAppender(HybridImage.fromPath(path), "in"));
				logger.log(Logger2.INFO, AppenderFactory.createAppender(result, "out"));
				logger.log(Logger2.INFO, AppenderFactory.createAppender());
			}

		}
	}

}
