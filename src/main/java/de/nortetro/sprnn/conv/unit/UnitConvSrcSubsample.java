/*
 * Pools a predecessor map. Each output cell (y, x) covers a block of srcSampleY by srcSampleX
 * source cells starting at (y·srcSampleY, x·srcSampleX), clipped at the source's edges. Because
 * stride and block size are the same numbers, the blocks tile the source without overlap. mode_act
 * selects how update reduces a block: the average, the maximum, or log-sum-exp. calcError then
 * spreads each output error back over the block: evenly, entirely to the maximal cell, or weighted
 * by the softmax shares. The unit has no trainable weights.
 */
package de.nortetro.sprnn.conv.unit;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.STrainer;
import de.nortetro.sprnn.conv.UnitConvSrcAbstract;

/**
 * eine subsampling ebene laueft ueber die uebergeordnete face und ersetzt den
 * bereich durch weniger punkte.
 *
 */
public class UnitConvSrcSubsample extends UnitConvSrcAbstract {
	private static final long serialVersionUID = 1L;

	public static final int MODE_AVG = 0;
	public static final int MODE_MAX = 1;
	public static final int MODE_SOFTMAX = 2;

	/**
	 * methode zur berechnung der aktivierung.
	 */
	public int mode_act;

	/**
	 * initialisiere das subsampling.
	 *
	 * @param sampleY
	 *            y-sprungweite
	 * @param sampleX
	 *            x-sprungweite
	 * @param mode_act
	 *            art der berechnung
	 */
	public UnitConvSrcSubsample(boolean sharePhysStruct, int sampleY, int sampleX, int mode_act) {
		super(sharePhysStruct);
		// The same values serve both as the block size and as the step between blocks.
		srcSampleX = sampleX;
		srcSampleY = sampleY;
		this.mode_act = mode_act;
	}

	@Override
	public void initWeights(RandomDistribution rnd) {
		// keine gewichte
	}

	// =========================================================================
	// higher
	// =========================================================================

	@Override
	public void calcError(double[][][] xyActs, double[][][] xyErrs) {
		// referenz auf meine fehlermatrix
		double[][] errorMatrix = xyErrs[indexOfNet];
		double[][] nextActMatrix = xyActs[srcUnitIdx];
		// Errors are added with +=, so contributions from other consumers of the source unit
		// accumulate.
		double[][] nextErrorMatrix = xyErrs[srcUnitIdx];
		final int sx = MemberOfLayer.sizeX;
		final int sy = MemberOfLayer.sizeY;
		final int nsx = srcLayer.sizeX;
		final int nsy = srcLayer.sizeY;
		// spalten(y) durchlaufen
		for (int y = 0; y < sy; y++) {
			// min-max spalten feststellen
			final int yFrom = y * srcSampleY;
			// yFrom is never negative, so myStart is 0. myEnd clips the last block. Example: nsy =
			// 5, srcSampleY = 2, y = 2 gives yFrom = 4 and myEnd = min(2, 1) = 1, a one-row block.
			// When yFrom ≥ nsy the block is empty and nothing is distributed.
			final int myStart = Math.max(0, -yFrom);
			final int myEnd = Math.min(srcSampleY, nsy - yFrom);
			for (int x = 0; x < sx; x++) {
				// min-max spalten feststellen
				final int xFrom = x * srcSampleX;
				final int mxStart = Math.max(0, -xFrom);
				final int mxEnd = Math.min(srcSampleX, nsx - xFrom);
				final double dtanh2net = errorMatrix[y][x];
				switch (mode_act) {
					case MODE_AVG: {
						// Example: a 2×2 block with error 0.8 gives 0.2 to each of the four source
						// cells, the derivative of the mean.
						final double distribute = 1.0 / ((myEnd - myStart) * (mxEnd - mxStart));
						for (int mny = myStart; mny < myEnd; mny++)
							for (int mnx = mxStart; mnx < mxEnd; mnx++) {
								nextErrorMatrix[mny + yFrom][mnx + xFrom] += dtanh2net * distribute;
							}
						break;
					}
					case MODE_MAX: {
						if ((myEnd > myStart) && (mxEnd > mxStart)) {
							// The strict > keeps the first maximum in row-major order on ties, and
							// only that cell receives the error. maxX and maxY are offsets within
							// the block, so xFrom and yFrom are added back.
							double maxVal = Double.NEGATIVE_INFINITY;
							int maxX = 0;
							int maxY = 0;
							for (int mny = myStart; mny < myEnd; mny++) {
								double[] nextRow = nextActMatrix[mny + yFrom];
								for (int mnx = mxStart; mnx < mxEnd; mnx++) {
									if (nextRow[mnx + xFrom] > maxVal) {
										maxVal = nextRow[mnx + xFrom];
										maxX = mnx;
										maxY = mny;
									}
								}
							}
							nextErrorMatrix[maxY + yFrom][maxX + xFrom] += dtanh2net;
						}
						break;
					}
					case MODE_SOFTMAX: {
						final int countNeurons = (myEnd - myStart) * (mxEnd - mxStart);
						if (countNeurons > 0) {
							double sum = 0.0;
							double[] elems = new double[countNeurons];
							int last = 0;
							for (int mny = myStart; mny < myEnd; mny++) {
								final double[] nextRow = nextActMatrix[mny + yFrom];
								for (int mnx = mxStart; mnx < mxEnd; mnx++) {
									// The exponentials are stored so the second loop can reuse
									// them. Both loops must visit cells in the same order for
									// elems[last] to line up.
									elems[last] = Math.exp(nextRow[mnx + xFrom]);
									sum += elems[last];
									last++;
								}
							}
							last = 0;
							for (int mny = myStart; mny < myEnd; mny++) {
								for (int mnx = mxStart; mnx < mxEnd; mnx++) {
									// This is the derivative of log-sum-exp. Example: activations
									// 0 and ln 3 give exponentials 1 and 3, sum 4, and an error of
									// 0.8 splits into 0.2 and 0.6.
									nextErrorMatrix[mny + yFrom][mnx + xFrom] += elems[last] * dtanh2net / sum;
									last++;
								}
							}
						}
						break;
					}
				} // switch
			}
		}
	}

	// =========================================================================
	// lower
	// =========================================================================

	@Override
	public void update(double[][][] xyActs) {
		double[][] activationMatrix = xyActs[indexOfNet];
		double[][] preActMatrix = xyActs[srcUnitIdx];
		// spalten(y) durchlaufen
		for (int y = 0; y < activationMatrix.length; y++) {
			// min-max spalten feststellen
			final int yFrom = y * srcSampleY;
			final int myStart = Math.max(0, -yFrom);
			final int myEnd = Math.min(srcSampleY, preActMatrix.length - yFrom);
			// elemente(x) durchlaufen
			for (int x = 0; x < activationMatrix[0].length; x++) {
				// min-max spalten feststellen
				final int xFrom = x * srcSampleX;
				final int mxStart = Math.max(0, -xFrom);
				final int mxEnd = Math.min(srcSampleX, preActMatrix[0].length - xFrom);
				switch (mode_act) {
					case MODE_AVG: {
						// aktivierungen aufsummieren und mitteln
						double sum = 0.0;
						for (int mny = myStart; mny < myEnd; mny++) {
							double[] nextRow = preActMatrix[mny + yFrom];
							for (int mnx = mxStart; mnx < mxEnd; mnx++) {
								sum += nextRow[mnx + xFrom];
							}
						}
						activationMatrix[y][x] = sum * (1.0 / ((myEnd - myStart) * (mxEnd - mxStart)));
						break;
					}
					case MODE_MAX: {
						if ((myEnd > myStart) && (mxEnd > mxStart)) {
							double maxVal = Double.NEGATIVE_INFINITY;
							for (int mny = myStart; mny < myEnd; mny++) {
								double[] nextRow = preActMatrix[mny + yFrom];
								for (int mnx = mxStart; mnx < mxEnd; mnx++) {
									if (nextRow[mnx + xFrom] > maxVal) {
										maxVal = nextRow[mnx + xFrom];
									}
								}
							}
							activationMatrix[y][x] = maxVal;
						}
						break;
					}
					case MODE_SOFTMAX: {
						if ((myEnd > myStart) && (mxEnd > mxStart)) {
							double sum = 0.0;
							for (int mny = myStart; mny < myEnd; mny++) {
								double[] nextRow = preActMatrix[mny + yFrom];
								for (int mnx = mxStart; mnx < mxEnd; mnx++) {
									sum += Math.exp(nextRow[mnx + xFrom]);
								}
							}
							// Log-sum-exp acts as a smooth maximum. Example: 0 and ln 3 give ln 4
							// ≈ 1.386, slightly above the true maximum.
							activationMatrix[y][x] = Math.log(sum);
						}
						break;
					}
					default: {
						// update rejects an unknown mode, while calcError's switch has no default
						// and leaves the errors unchanged.
						throw new java.lang.IllegalStateException("case " + mode_act + " is unknown.");
					}
				}
			}
		}
	}

	@Override
	public void changeWeights(STrainer trainer) {
		// nix!
	}
}
