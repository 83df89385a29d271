package de.nortetro.sprnn.conv.unit;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.STrainer;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.conv.UnitConvOwnAbstract;

/**
 * eine berechnungseinheit welche aus ihren vorgaengernoden die p-norm berechnet.
 *
 *
 */
public class UnitConvOwnPNorm extends UnitConvOwnAbstract {
	private static final long serialVersionUID = 1L;

	/**
	 * der exponent p der norm.
	 */
	public double pNorm = 2.0;

	/**
	 * nummern der vorgaengereinheiten, die aus dem netzt gelesen werden.
	 */
	public transient int[] PhysSrcUnit;

	public UnitConvOwnPNorm(boolean sharePhysStruct, double pNorm) {
		super(sharePhysStruct);
		// Values of p below 1 do not give a norm, so they are refused at construction.
		if (pNorm < 1) {
			throw new RuntimeException("pNorm have to be at least 1");
		}
		this.pNorm = pNorm;
	}

	@Override
	public void initPhysStruct() {
		PhysSrcUnit = new int[Weights.size()];
		for (int i = 0; i < Weights.size(); i++) {
			PhysSrcUnit[i] = Weights.get(i).srcUnit.indexOfNet;
		}
	}

	@Override
	public void savePhysStruct() {
		// nichts
	}

	/**
	 * es gibt keine eigenen gewichte, daher keine initialisierung.
	 */
	@Override
	public void initWeights(RandomDistribution rnd) {
		// es gibt keine gewichte
	}

	@Override
	public void changeWeights(STrainer trainer) {
		// es gibt keine gewichte
	}

	// =========================================================================
	// higher
	// =========================================================================

	@Override
	public void calcError(double[][][] xyActs, double[][][] xyErrs) {
		// referenz auf meine fehlermatrix
		double[][] errorMatrix = xyErrs[indexOfNet];
		double[][] actMatrix = xyActs[indexOfNet];
		double[][][] srcActMatrix = new double[PhysSrcUnit.length][][];
		double[][][] srcErrMatrix = new double[PhysSrcUnit.length][][];
		final int sx = MemberOfLayer.sizeX;
		final int sy = MemberOfLayer.sizeY;
		// hole die referenzen auf aktivierungen und fehler der vorgaenger
		for (int i = 0; i < PhysSrcUnit.length; i++) {
			srcActMatrix[i] = xyActs[PhysSrcUnit[i]];
			srcErrMatrix[i] = xyErrs[PhysSrcUnit[i]];
		}
		// spalten(y) durchlaufen
		for (int y = 0; y < sy; y++) {
			// elemente(x) durchlaufen
			for (int x = 0; x < sx; x++) {
				// division durch 0 abfangen
				if (Math.abs(actMatrix[y][x]) > 0.000001) {
					// Uses dy/da_i = sign(a_i)·|a_i|^(p-1)·y^(1-p). For example, with p = 2,
					// inputs 3 and 4 and output 5, the first input receives 3/5 of the error.
					final double dtanh2net = errorMatrix[y][x] * Math.pow(actMatrix[y][x], 1.0 - pNorm);
					for (int i = 0; i < srcErrMatrix.length; i++) {
						// Adds rather than assigns, so error that other units already wrote to the
						// same predecessor is kept.
						srcErrMatrix[i][y][x] += dtanh2net * Math.signum(srcActMatrix[i][y][x])
								* Math.pow(Math.abs(srcActMatrix[i][y][x]), pNorm - 1);
					}
				}
			}
		}
	}

	// =========================================================================
	// lower
	// =========================================================================

	@Override
	public void update(double[][][] xyActs) {
		double[][] actMatrix = xyActs[indexOfNet];
		final int sx = MemberOfLayer.sizeX;
		final int sy = MemberOfLayer.sizeY;
		double[][][] srcActMatrix = new double[PhysSrcUnit.length][][];
		// hole die referenzen auf die aktivierungen der vorgaenger
		for (int i = 0; i < PhysSrcUnit.length; i++) {
			srcActMatrix[i] = xyActs[PhysSrcUnit[i]];
		}
		// spalten(y) durchlaufen
		for (int y = 0; y < sy; y++) {
			// elemente(x) durchlaufen
			for (int x = 0; x < sx; x++) {
				double isum = 0.0;
				for (int i = 0; i < srcActMatrix.length; i++) {
					isum += Math.pow(Math.abs(srcActMatrix[i][y][x]), pNorm);
				}
				// Computes y = (sum of |a_i|^p)^(1/p). For example, with p = 2, inputs 3 and 4
				// give 5.
				actMatrix[y][x] = Math.pow(isum, 1.0 / pNorm);
			}
		}
	}

	@Override
	public void copyWRef(SUnitAbstract allUnits) {
		// keine werte
	}
}
