/*
 * Wraps the OpenCV Imgproc interpolation flags in a typed enum; each value keeps its flag in
 * openCvInterpolation.
 */
package de.seltarel.imaging.types;

import org.opencv.imgproc.Imgproc;

public enum Interpolation {

	AREA(Imgproc.INTER_AREA),
	CUBIC(Imgproc.INTER_CUBIC),
	LANCZOS4(Imgproc.INTER_LANCZOS4),
	LINEAR(Imgproc.INTER_LINEAR),
	NEAREST(Imgproc.INTER_NEAREST)
	;

	public int openCvInterpolation;

	Interpolation(final int openCvInterpolation) {
		this.openCvInterpolation = openCvInterpolation;
	}

}
