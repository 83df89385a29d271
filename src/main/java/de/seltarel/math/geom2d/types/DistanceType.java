package de.seltarel.math.geom2d.types;

/**
 * distance types for distance calculation
 */
public enum DistanceType {

	/**
	 * diagonal move has same costs as hor,ver moves, chessboard metrics
	 */
	CHESSBOARD,
	/**
	 * standard euklidian distance metrics
	 */
	EUKLID,
	/**
	 * sum of the absolute differences of the coordinates
	 */
	MANHATTAN

}
