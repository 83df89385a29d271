package de.seltarel.imaging.types;

public enum Interpolation {

	AREA(3),
	CUBIC(2),
	LANCZOS4(4),
	LINEAR(1),
	NEAREST(0)
	;

	/**
	 * OpenCV interpolation code passed on for this constant.
	 */
	public int openCvInterpolation;

	Interpolation(final int openCvInterpolation) {
		this.openCvInterpolation = openCvInterpolation;
	}

}
