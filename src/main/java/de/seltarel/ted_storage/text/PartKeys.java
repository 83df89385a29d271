package de.seltarel.ted_storage.text;

import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.TextUtils2;

import de.seltarel.api.types.TEDpart;
import de.seltarel.api.types.TEDtexttype;
import de.seltarel.math.geom2d.types.Polygon2DInt;
import de.seltarel.math.geom2d.types.Rectangle2DInt;
import de.seltarel.ted.util.IdUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * This class statically provides encoding and decoding logic ensuring that the long ID fields are creatable and parse-able.
 */
public final class PartKeys {

	/**
	 * Groups: 1 part id, 2 bounds x_y_w_h, 3 type letter with score or NaN, 4 the score alone, 5
	 * angle, 6 suffix. Decoding only accepts non-negative bounds and an angle written as an optional
	 * minus, digits, a point and digits, with an optional exponent; any other key fails to match.
	 */
	private static final Pattern idPattern = Pattern.compile("(D[a-z0-9-]+.P[0-9]+.B[0-9]+.L[0-9]+.P[0-9]+)_([0-9]+_[0-9]+_[0-9]+_[0-9]+)_([UMH]:([0-9]+|NaN))_(-?[0-9]+\\.[0-9]+(?:E-?[0-9]+)?)_(.*)");

	/**
	 * Builds id_x_y_w_h_T:score_angle_suffix as shorts. For example, bounds 10,20,30,40, a score
	 * of 0.25 and angle 0.0 give id_10_20_30_40_T:250_0.0_suffix.
	 */
	public static short[] encodeKey(TEDpart dpart, ConfMat mat, String suffix) {
		String partId = dpart.getID();
		Rectangle2DInt bounds = dpart.getPolygon().getPolygon().getBounds();
		String boundsStr = bounds.x + "_" + bounds.y + "_" + bounds.w + "_" + bounds.h;
		TEDtexttype type = IdUtils.classifyText(mat);
		// The first letter of the type, then the score times 1000 rounded, so 0.25 becomes 250. A
		// NaN score is written literally as NaN.
		String typeStr = type.type.toString().substring(0, 1) + ':' + (Double.isNaN(type.score) ? "NaN" : Integer.toString((int) Math.round(type.score * 1000)));
		return TextUtils2.toShorts(partId + '_' + boundsStr + '_' + typeStr + '_' + dpart.getAngle() + '_' + suffix);
	}

	public static String encodeStreamData(ConfMat mat) {
		return TextUtils2.fromShorts(mat.getAdditionalStreamData());
	}

	/**
	 * Every parser re-matches the whole key and throws IllegalArgumentException when it does not
	 * fit the pattern.
	 */
	public static String extractPrefix(String key) {
		Matcher matcher = idPattern.matcher(key);
		if (matcher.matches()) {
			return matcher.group(1);
		} else {
			throw new IllegalArgumentException("input string " + key + " does not match expected pattern");
		}
	}

	public static Polygon2DInt parsePolygon(String key) {
		Matcher matcher = idPattern.matcher(key);
		if (matcher.matches()) {
			// Group 2 always holds four digit runs, but an over-long run still makes parseInt
			// throw NumberFormatException.
			String[] boundsArr = matcher.group(2).split("_");
			return new Rectangle2DInt(Integer.parseInt(boundsArr[0]), Integer.parseInt(boundsArr[1]), Integer.parseInt(boundsArr[2]), Integer.parseInt(boundsArr[3])).getPolygon();
		} else {
			throw new IllegalArgumentException("input string " + key + " does not match expected pattern");
		}
	}

	public static TEDtexttype parseTextType(String key) {
		Matcher matcher = idPattern.matcher(key);
		if (matcher.matches()) {
			return TEDtexttype.parse(matcher.group(3));
		} else {
			throw new IllegalArgumentException("input string " + key + " does not match expected pattern");
		}
	}

	public static double parseAngle(String key) {
		Matcher matcher = idPattern.matcher(key);
		if (matcher.matches()) {
			return Double.valueOf(matcher.group(5));
		} else {
			throw new IllegalArgumentException("input string " + key + " does not match expected pattern");
		}
	}

	/**
	 * The suffix is everything after the angle, so it may itself contain underscores.
	 */
	public static String parseSuffix(String key) {
		Matcher matcher = idPattern.matcher(key);
		if (matcher.matches()) {
			return matcher.group(6);
		} else {
			throw new IllegalArgumentException("input string " + key + " does not match expected pattern");
		}
	}
}
