/*
 * Wraps the OpenCV Core border-extrapolation constants in a typed enum; each value keeps its
 * constant in openCvBorderMode.
 */
package de.seltarel.imaging.types;

import org.opencv.core.Core;

public enum BorderMode {

	CONSTANT(Core.BORDER_CONSTANT),
	DEFAULT(Core.BORDER_DEFAULT),
	ISOLATED(Core.BORDER_ISOLATED),
	REFLECT(Core.BORDER_REFLECT),
	/**
	 * OpenCV defines BORDER_REFLECT101 and BORDER_REFLECT_101 as the same value, so both constants
	 * hold one integer.
	 */
	REFLECT101(Core.BORDER_REFLECT101),
	REFLECT_101(Core.BORDER_REFLECT_101),
	REPLICATE(Core.BORDER_REPLICATE),
	TRANSPARENT(Core.BORDER_TRANSPARENT),
	WRAP(Core.BORDER_WRAP)
	;

	public final int openCvBorderMode;

	BorderMode(final int openCvBorderMode) {
		this.openCvBorderMode = openCvBorderMode;
	}

}
