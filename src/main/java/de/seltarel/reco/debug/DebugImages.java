/*
 * Adds images tagged with a "debug_descr" property to a caller's collection. Both HybridImage
 * overloads read the image's double data and pass it to the double[][] overload, which wraps the
 * result of MatrixUtil.copyMatrix. The float[][] overload does the same through copyRows.
 */
package de.seltarel.reco.debug;

import de.seltarel.imaging.types.HybridImage;
import de.seltarel.math.util.MatrixUtil;

import java.util.Collection;

public final class DebugImages
{

	public static void addImage(final Collection<HybridImage> dbgImgs, final String descr, final HybridImage img) {
		DebugImages.addImage(dbgImgs, descr, img.getDoubleData());
	}


	public static void addImage(final Collection<HybridImage> dbgImgs, final HybridImage img) {
		// The description comes from the image's own property; a value of another type makes the
		// String cast throw ClassCastException.
		final String descr = (String) img.getProperty("debug_descr");
		DebugImages.addImage(dbgImgs, descr, img.getDoubleData());
	}

	public static void addImage(final Collection<HybridImage> dbgImgs, final String descr, final double[][] imgData) {
		final HybridImage img = HybridImage.fromDoubles(MatrixUtil.copyMatrix(imgData));
		img.setProperty("debug_descr", descr);

		dbgImgs.add(img);
	}


	public static void addImage(final Collection<HybridImage> dbgImgs, final String descr, final float[][] imgData) {
		final HybridImage img = HybridImage.fromFloats(MatrixUtil.copyRows(imgData));
		img.setProperty("debug_descr", descr);

		dbgImgs.add(img);
	}
}
