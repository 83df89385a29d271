package de.seltarel.imaging.algo.inverse_gray_matrix;

import de.seltarel.imaging.algo.inverse_gray_matrix.histogram.ThresholdSelector;

/**
 * Binarization which splits the matrix into four quadrants, calculates a threshold for each quadrant and then
 * linearly interpolates these thresholds by the distance of each pixel to the quadrant centers. Each pixel above
 * its interpolated threshold becomes 1.0, all others 0.0.
 *
 */
public final class QuadrantInterpolator {

	/**
	 * quadrant based binarization
	 *
	 * @param in gray matrix indexed [y][x]
	 * @return binary matrix of the same size with values 0.0 and 1.0
	 */
	public static double[][] interpolateQuadrants(double[][] in) {

		// The matrix must be non-empty and rectangular. Left and top quadrants get the floor half,
		// right and bottom the remainder, so odd sizes are covered exactly: width 5 gives x 0..1
		// and 2..4.
		int width = in[0].length;
		int height = in.length;

		// create the result array
		double[][] result = new double[height][width];

		// locate the center of each quadrant
		Quadrant[] quadrants = new Quadrant[] {
				new Quadrant(0, 0, width / 2, height / 2),
				new Quadrant(width / 2, 0, width - width / 2, height / 2),
				new Quadrant(0, height / 2, width / 2, height - height / 2),
				new Quadrant(width / 2, height / 2, width - width / 2, height - height / 2) };

		// array holding the thresholds of the 4 quadrants thresholds
		double[] thresholds = new double[4];

		// threshold of each quadrant by itself
		for (int i = 0; i < 4; i++) {
			thresholds[i] = ThresholdSelector.findBestSplit(in, quadrants[i].x, quadrants[i].y, quadrants[i].width, quadrants[i].height);
		}

		// calculate the average of the active quadrants thresholds as fallback value
		double quadrantAvgValTmp = 0.0d;
		double numberOfActiveQuadrants = 0.0d;

		for (int i = 0; i < 4; i++) {
			// Thresholds below 0.001 count as inactive and are replaced by the mean of the active
			// ones. If none is active, all four become 0.5. The count is a double, so > 0.5 means
			// at least one.
			if (thresholds[i] >= 0.001) {
				quadrantAvgValTmp += thresholds[i];
				numberOfActiveQuadrants++;
			}
		}

		if (numberOfActiveQuadrants > 0.5) {

			quadrantAvgValTmp /= numberOfActiveQuadrants;

			// apply the fallback value
			for (int i = 0; i < 4; i++) {

				if (thresholds[i] < 0.001) {
					thresholds[i] = quadrantAvgValTmp;
				}
			}

		} else {

			// apply the "empty" fallback value 0.5
			for (int i = 0; i < 4; i++) {
				thresholds[i] = .5d;
			}
		}

		// This is evaluated in int from left to right as ((width/2)*width)/2: width 10 gives 25,
		// width 11 gives 27. The result is roughly half the diagonal.
		double maxDistance = java.lang.Math.sqrt(width / 2 * width / 2 + height / 2 * height / 2);

		// linear interpolation between quadrants
		// for each pixel
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {

				result[y][x] = 0.0;

				double sumOfImpact = 0.0d;

				// for each quadrant
				for (int i = 0; i < 4; i++) {

					// calculate the distance to the centroid
					double distX = quadrants[i].centerX - x;
					double distY = quadrants[i].centerY - y;

					double distance = java.lang.Math.sqrt(distX * distX + distY * distY);

					// Only centers closer than maxDistance contribute, weighted 1 - d/maxDistance,
					// so nearer quadrants dominate. If width and height are both below 2,
					// maxDistance is 0 and nothing contributes. The threshold then becomes 0/0 =
					// NaN, and the pixel ends up 0.0 because any comparison with NaN is false.
					if (distance < maxDistance) {

						// calculate the impact the quadrant has on this pixel
						double imp = (1.0d - (distance / maxDistance));

						// the "relevance" of this pixel increases
						sumOfImpact += imp;

						// the impact of the quadrant increases the pixels value
						result[y][x] += imp * thresholds[i];
					}
				}

				// divide by the sum of impacts to get the interpolated threshold of this pixel
				result[y][x] /= sumOfImpact;
			}
		}

		// apply the threshold on the thresholds interpolation
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {

				// result holds the thresholds and is overwritten in place. This works because each
				// cell reads only its own threshold. A value equal to its threshold becomes 0.0.
				if (in[y][x] > result[y][x]) {
					result[y][x] = 1.0d;
				} else {
					result[y][x] = 0.0;
				}
			}
		}

		return result;
	}

	/**
	 * Struct-like utility class holding the location, size and center of a quadrant region
	 */
	private static final class Quadrant {

		public int x, y, width, height;
		public int centerX, centerY;

		public Quadrant(int x, int y, int width, int height) {

			this.x = x;
			this.width = width;

			this.y = y;
			this.height = height;

			// The center uses integer division, e.g. x 2 and width 3 give centerX 3.
			this.centerX = this.x + this.width / 2;
			this.centerY = this.y + this.height / 2;
		}
	}
}
