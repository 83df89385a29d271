package de.seltarel.imaging.types;

public enum BorderMode {

	CONSTANT(0),
	DEFAULT(4),
	ISOLATED(16),
	REFLECT(2),
	REFLECT101(4),
	REFLECT_101(4),
	REPLICATE(1),
	TRANSPARENT(5),
	WRAP(3)
	;

	/**
	 * OpenCV border code for this constant. Several constants share a code; DEFAULT, REFLECT101
	 * and REFLECT_101 are all 4.
	 */
	public final int openCvBorderMode;

	BorderMode(final int openCvBorderMode) {
		this.openCvBorderMode = openCvBorderMode;
	}

}
