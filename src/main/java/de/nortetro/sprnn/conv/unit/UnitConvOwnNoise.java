/*
 * Adds Gaussian noise to the activations of a single predecessor unit and passes its error
 * straight back, with no weights of its own. initPhysStruct must run before update or calcError,
 * because it reads the source index from the first and only connection. connect2U refuses a second
 * connection. update adds noise only while the NET_NOISE training mode is active and the noise
 * level is non-zero. Otherwise it makes this unit's activation slot refer to the source's matrix,
 * so no copy is made.
 */
package de.nortetro.sprnn.conv.unit;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.STrainer;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.TrainMode;
import de.nortetro.sprnn.conv.UnitConvOwnAbstract;

import java.util.Random;

/**
 * eine berechnungseinheite welche auf dem wert der vorgaengereinheit noise
 * addiert.
 *
 *
 */
public class UnitConvOwnNoise extends UnitConvOwnAbstract {
	private static final long serialVersionUID = 1L;

	/**
	 * index der vorgaengerreinheit fuer die fehlerberechnung.
	 */
	public int srcUnit;

	/**
	 * der zufallszahlengenerator fuer die zufallszahlen.
	 */
	private Random rnd = new Random(System.currentTimeMillis());

	/**
	 * die standartabweichung des rauschens.
	 */
	private double noise = 0.0;

	public UnitConvOwnNoise(boolean sharePhysStruct, double noise) {
		super(sharePhysStruct);
		this.noise = noise;
	}

	/**
	 * setzt das rauschen/ die standartabweichung der gausszufallzahlen.
	 *
	 * @param noise
	 */
	public void setNoise(double noise) {
		this.noise = noise;
	}

	@Override
	public void initPhysStruct() {
		// Needs exactly one connection made through connect2U before this runs.
		srcUnit = Weights.get(0).srcUnit.indexOfNet;
	}

	@Override
	public void savePhysStruct() {
		// nichts
	}

	@Override
	public void initWeights(RandomDistribution rnd) {
		// es gibt keine gewichte
	}

	@Override
	public void changeWeights(STrainer trainer) {
		// keine eigenen gewichte
	}

	// =========================================================================
	// higher
	// =========================================================================

	@Override
	public void calcError(double[][][] xyActs, double[][][] xyErrs) {
		// Error propagation by reference: the source's error slot becomes this unit's error array.
		// Errors the source later accumulates go into that shared array, and its previous array is
		// no longer reachable here.
		xyErrs[srcUnit] = xyErrs[indexOfNet];
	}

	// =========================================================================
	// lower
	// =========================================================================

	@Override
	public void update(double[][][] xyActs) {
		// A noise level of 0 takes the aliasing branch, so no random numbers are drawn.
		if (isModeActive(TrainMode.NET_NOISE) && (noise != 0.0)) {
			double[][] targetMatrix = xyActs[indexOfNet];
			double[][] srcMatrix = xyActs[srcUnit];
			final int sx = MemberOfLayer.sizeX;
			final int sy = MemberOfLayer.sizeY;
			// spalten(y) durchlaufen
			for (int y = 0; y < sy; y++) {
				double[] targetVector = targetMatrix[y];
				double[] srcVector = srcMatrix[y];
				for (int x = 0; x < sx; x++) {
					// nextGaussian has mean 0 and standard deviation 1, so scaling gives a
					// standard deviation of noise. Example: source 0.5 and noise 0.1 give 0.5 +
					// 0.1·g.
					targetVector[x] = srcVector[x] + (rnd.nextGaussian() * noise);
				}
			}
		} else {
			// normale weiterleitung
			xyActs[indexOfNet] = xyActs[srcUnit];
		}
	}

	@Override
	public void copyWRef(SUnitAbstract allUnits) {
		// keine werte
	}

	@Override
	public boolean connect2U(SUnitAbstract unit, int shiftY, int shiftX) {
		// Only one source is supported, since srcUnit holds a single index.
		if (!Weights.isEmpty())
			throw new IllegalArgumentException("unit may have only one connection.");
		return super.connect2U(unit, shiftY, shiftX);
	}
}
