/*
 * A unit with no inputs that emits a fixed scalar as its activation. Connecting to it throws, its
 * weight and error methods do nothing, and update writes the stored value into this unit's
 * activation slot.
 */
package de.nortetro.sprnn.unit;

import com.belmezo.misc.logging.Logger2;
import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.STrainer;
import de.nortetro.sprnn.SUnitAbstract;

/**
 * unit can represents value of one scalar.
 */

public class SUnitConst
	extends SUnitAbstract {
	private static final long serialVersionUID = 1L;

	private final double value;

	/**
	 * Uses the value 1.
	 */
	public SUnitConst( boolean value ) {
		this( value , 1 );
	}

	public SUnitConst( boolean message_error , double value ) {
		super( message_error );
		this.value = value;
	}

	public void initPhysStruct() {
	}

	public void savePhysStruct() {
	}


	public void initWeights(RandomDistribution distribution) {
	}


	public void changeWeights(STrainer trainer) {
	}

	public boolean connect2U(SUnitAbstract srcUnit_new, int shiftY, int shiftX) {
		// The refusal is logged at ERROR level and then thrown as a RuntimeException.
		Logger2.forTag(SUnitConst.class.getName()).log(Logger2.ERROR, "no connection allowed for this unit");
		throw new RuntimeException("no connection allowed for this unit");
	}
	public void copyWRef(SUnitAbstract unitToCopy) {
	}

	/**
	 * A constant has no inputs, so no error is passed anywhere.
	 */
	public void calcError(double[][][] unit_act, double[][][] unit_err) {
	}
	public void calcErrorDw(double[][][] unit_act,
			double[][][] unit_err, double[][][] unit_actDw,
			double[][][] unit_errDw) {}
	public void calcErrorBoth(double[][][] unit_act,
			double[][][] unit_err, double[][][] unit_actDw,
			double[][][] unit_errDw) {}



	public void update(double[][][] unit_act) {
		unit_act[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = value;
	}
	/**
	 * Leaves this unit's error slot unchanged.
	 */
	public void updateDw(double[][][] unit_act,
			double[][][] unit_err) {
	}
	public void updateBoth(double[][][] unit_act,
			double[][][] unit_err) {
		// Sets only the activation; the error slot is left as it is, matching updateDw.
		update(unit_act);
	}
}
