/*
 * Collapses every position selected by one incoming connection's weight type into a single value,
 * using a sum, an average, a maximum or a log of summed exps. It can also move errors between this
 * unit and its source. connect2U records the one allowed connection, and initPhysStruct then
 * caches that connection's weight type and source unit index, which every compute method reads, so
 * it must run first. The update methods overwrite this unit's slot in the shared arrays indexed
 * [unit][Y][X]. The calcError methods add into the source unit's slots.
 */
package de.nortetro.sprnn.unit;

import de.nortetro.sprnn.RandomDistribution;
import de.nortetro.sprnn.STrainer;
import de.nortetro.sprnn.SUnitAbstract;
import de.nortetro.sprnn.SWeightType;

/**
 * This unit collapses the activations selected by the weight type of its
 * single incoming connection into one value. It can only be connected to
 * exactly one unit. It can operate in four modes. Mode <tt>MODE_SUM</tt> sums
 * up all activations of the connected units. Mode <tt>MODE_AVG</tt> takes the
 * average. Mode <tt>MODE_MAX</tt> takes the one unit with the highest
 * activation. Mode <tt>MODE_SOFTMAX</tt> takes the log() of the sum of the
 * exp() of all activations and passes the error back softmaxed.<br>
 * <tt>MODE_SOFTMAX</tt> is not implemented for <tt>calcErrorDw</tt> and
 * <tt>calcErrorBoth</tt>.
 */
public class SUnitCollaps
extends SUnitAbstract {
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to MODE_SUM; the flag is passed unchanged to the superclass.
	 */
	public SUnitCollaps( boolean value ) {
		this( value , MODE_SUM );
	}
	public SUnitCollaps( boolean value , int mode ) {
		super( value );
		// The mode is not checked here: an unknown value is accepted and only throws
		// IllegalStateException when a compute method reaches its default branch.
		mode_act = mode;
	}

	public static final int MODE_SUM = 0;
	public static final int MODE_AVG = 1;
	public static final int MODE_MAX = 2;
	public static final int MODE_SOFTMAX = 3;



	/**
	 * Holds one of the MODE_ constants and is read on every compute call, so a change takes effect
	 * on the next call.
	 */
	public int mode_act;

	/**
	 * Java serialization skips this transient field, so initPhysStruct must run again after
	 * deserialization before any compute method dereferences it.
	 */
	public transient SWeightType PhysWeightType;
	/**
	 * Network index of the source unit, used as the first index into the activation and error
	 * arrays.
	 */
	public int PhysSrcUnit;

	/**
	 * A second connection is refused because initPhysStruct and every compute method read only
	 * Weights.get(0).
	 */
	public boolean connect2U(SUnitAbstract srcUnit_new) {
		if (!Weights.isEmpty())
			throw new RuntimeException("unit '"
					+ SUnitCollaps.class.getName()
					+ "' can only be connected to one unit.");
		return super.connect2U(srcUnit_new);
	}

	/**
	 * Same one-connection rule for the shifted overload.
	 */
	public boolean connect2U(SUnitAbstract srcUnit_new, int shiftY,
			int shiftX) {
		if (!Weights.isEmpty())
			throw new RuntimeException("unit '"
					+ SUnitCollaps.class.getName()
					+ "' can only be connected to one unit.");
		return super.connect2U(srcUnit_new, shiftY, shiftX);
	}

	/**
	 * Needs the connection to exist already; with no weights, Weights.get(0) fails.
	 */
	public void initPhysStruct() {
		PhysWeightType = Weights.get(0).weightType;
		PhysSrcUnit = Weights.get(0).srcUnit.indexOfNet;
	}

	/**
	 * Left empty, so the single connection stays in place.
	 */
	public void removeWeights() {
	}

	/**
	 * The reverse of initPhysStruct: copies the cached weight type back into the stored
	 * connection.
	 */
	public void savePhysStruct() {
		Weights.get(0).weightType = PhysWeightType;
	}


	/**
	 * There are no weight values, since activations are collapsed directly, so initializing,
	 * training and copying weights do nothing.
	 */
	public void initWeights(RandomDistribution distribution) {
	}


	public void changeWeights(STrainer trainer) {
	}


	public void copyWRef(SUnitAbstract unitToCopy) {
	}


	/**
	 * Backward pass: reads this unit's error and adds a share of it to each selected source slot.
	 * It adds rather than assigns, so other units can contribute to the same slots.
	 */
	public void calcError(double[][][] unit_act, double[][][] unit_err) {

		double delta = unit_err[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X];

		double[] expact;
		SWeightType PhysWeightTypeCur = PhysWeightType;

		switch (mode_act) {
		case MODE_SUM:
			// Pattern used throughout: calcYX is called with t = 0, -1, -2, … and the loop stops
			// at the first false; after each true result, pm.YY and pm.XX hold the position. Every
			// position gets the full delta, because d(sum)/d(a_i) = 1.
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += delta;
			}
			break;


		case MODE_AVG:
			int counter = 0;
			// Counts the positions. With three positions, t = 0, -1 and -2 succeed and -3 fails,
			// so counter ends at -3 and is negated to 3, giving each position delta / 3.
			while (PhysWeightTypeCur.pm.calcYX(counter, 0)) {counter--;}
			counter *= -1;
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += delta
				/ (double) counter;
			}
			break;


		case MODE_MAX:
				// The strict > keeps the first maximum in enumeration order on ties, so exactly
				// one position receives the error.
				int indexMax = 0;
				double valMax = Double.NEGATIVE_INFINITY;
				for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
					if (unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] > valMax) {
						valMax = unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
						indexMax = t;
					}
				}
				// Calls calcYX again with the winning t to reload its coordinates, because the
				// loop left pm.YY and pm.XX at a later step.
				PhysWeightTypeCur.pm.calcYX(indexMax, 0);
				unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += delta;
			break;


		case MODE_SOFTMAX:
			// error is passed back weighted with the softmax of the activations
			{
				// The first pass only counts positions to size expact; counter2 is then reused as
				// the array index.
				int counter2 = 0;
				while (PhysWeightTypeCur.pm.calcYX(counter2, 0)) {counter2--;}
				expact = new double[-counter2];
				counter2 = 0;
				double sum = 0;
				for (int t = 0; PhysWeightTypeCur.pm.calcYX(
						t, 0); t--) {
					double laExp = Math.exp(unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX]);
					expact[counter2] = laExp;
					sum += laExp;
					counter2++;
				}

				counter2 = 0;
				// Each position gets delta * exp(a_i) / sum. For activations 0 and ln 3, the exps
				// are 1 and 3 with a sum of 4, so the shares are delta/4 and 3*delta/4.
				delta /= sum;
				for (int t=0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
					unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += delta * expact[counter2++];
				}
			}
			break;
		default:
			throw new IllegalStateException("mode "
					+ mode_act + " unexpected for this unit");
		}
	}
	/**
	 * Applies calcError's split to unit_errDw instead, while MODE_MAX still picks its winner from
	 * unit_act; unit_err and unit_actDw are not read.
	 */
	public void calcErrorDw(double[][][] unit_act,
			double[][][] unit_err, double[][][] unit_actDw,
			double[][][] unit_errDw) {

		double deltaDw = unit_errDw[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X];

		SWeightType PhysWeightTypeCur = PhysWeightType;

		switch (mode_act) {
		case MODE_SUM:
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				unit_errDw[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += deltaDw;
			}
			break;

		case MODE_AVG:
			int counter = 0;
			while (PhysWeightTypeCur.pm.calcYX(counter, 0)) {counter--;}
			counter *= -1;
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				unit_errDw[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += deltaDw
				/ (double) counter;

			}
			break;

		case MODE_MAX:
			int indexMax = 0;
			double valMax = Double.NEGATIVE_INFINITY;
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				if (unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] > valMax) {
					valMax = unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
					indexMax = t;
				}
			}
			PhysWeightTypeCur.pm.calcYX(indexMax, 0);
			unit_errDw[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += deltaDw;
			break;

		case MODE_SOFTMAX:
			throw new IllegalStateException("mode "
					+ mode_act + " not implemented for this unit");

		default:
			throw new IllegalStateException("mode "
					+ mode_act + " unexpected for this unit");
		}
	}
	/**
	 * Runs the calcError and calcErrorDw rules in one enumeration, adding to both error arrays at
	 * the same positions; MODE_SOFTMAX throws here too.
	 */
	public void calcErrorBoth(double[][][] unit_act,
			double[][][] unit_err, double[][][] unit_actDw,
			double[][][] unit_errDw) {

		double delta = unit_err[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X];
		double deltaDw = unit_errDw[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X];

		SWeightType PhysWeightTypeCur = PhysWeightType;

		switch (mode_act) {
		case MODE_SUM:
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += delta;
				unit_errDw[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += deltaDw;
			}
			break;

		case MODE_AVG:
			int counter = 0;
			while (PhysWeightTypeCur.pm.calcYX(counter, 0)) {counter--;}
			counter *= -1;
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX]
				                          += delta / (double) counter;
				unit_errDw[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX]
				                           += deltaDw / (double) counter;
			}
			break;

		case MODE_MAX:
			int indexMax = 0;
			double valMax = Double.NEGATIVE_INFINITY;
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				double valCur = unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
				if (valCur > valMax) {
					valMax = valCur;
					indexMax = t;
				}
			}
			PhysWeightTypeCur.pm.calcYX(indexMax, 0);
			unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += delta;
			unit_errDw[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX] += deltaDw;
			break;

		case MODE_SOFTMAX:
			throw new IllegalStateException("mode "
					+ mode_act + " not implemented for this unit");

		default:
			throw new IllegalStateException("mode "
					+ mode_act + " unexpected for this unit");
		}
	}



	/**
	 * Forward pass: collapses the source activations and overwrites this unit's activation slot.
	 */
	public void update(double[][][] unit_act) {

		double newVal = 0;

		SWeightType PhysWeightTypeCur = PhysWeightType;

		switch (mode_act) {
		case MODE_SUM:
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				newVal += unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
			}
			break;

		case MODE_AVG:
			int counter = 0;
			// counter ends at minus the number of positions, hence the division by -counter below.
			while (PhysWeightTypeCur.pm.calcYX(counter, 0)) {counter--;}
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				newVal += unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
			}
			newVal /= (double) -counter;
			break;

		case MODE_MAX:
			// Any real activation replaces the negative-infinity start; with no positions, the
			// result stays negative infinity.
			newVal = Double.NEGATIVE_INFINITY;
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				newVal = Math.max(unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX],newVal);
			}
			break;

		case MODE_SOFTMAX:
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				newVal += Math.exp(unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX]);
			}
			// Log of the summed exps: activations 0 and ln 3 give log(1 + 3) = log 4.
			newVal = Math.log(newVal);
			break;

		default:
			throw new IllegalStateException("mode "
					+ mode_act + " unexpected for this unit");
		}

		unit_act[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = newVal;
	}


	/**
	 * Derives this unit's error from the source errors in the same way update derives the
	 * activation: sum, average, the error at the maximum activation, or a softmax-weighted
	 * average. Only the max and softmax modes read unit_act.
	 */
	public void updateDw(double[][][] unit_act,
			double[][][] unit_err) {

		double newVal = 0;

		SWeightType PhysWeightTypeCur = PhysWeightType;

		switch (mode_act) {
		case MODE_SUM:
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				newVal += unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
			}
			break;

		case MODE_AVG:
			int counter = 0;
			while (PhysWeightTypeCur.pm.calcYX(counter, 0)) {counter--;}
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				newVal += unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
			}
			newVal /= (double) -counter;
			break;

		case MODE_MAX:
			int indexMax = 0;
			double valMax = Double.NEGATIVE_INFINITY;
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				double valCur = unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
				if (valCur > valMax) {
					valMax = valCur;
					indexMax = t;
				}
			}
			PhysWeightTypeCur.pm.calcYX(indexMax, 0);
			newVal = unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
			break;

		case MODE_SOFTMAX:
			double sum = 0;
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				double valCur = Math.exp(unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX]);
				sum += valCur;
				// Accumulates exp(a_i) * err_i; dividing by sum afterwards turns these into
				// weights exp(a_i)/sum, which add up to one.
				newVal += valCur * unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
			}
			newVal /= sum;
			break;

		default:
			throw new IllegalStateException("mode "
					+ mode_act + " unexpected for this unit");
		}

		unit_err[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = newVal;
	}


	/**
	 * Combines update and updateDw in one pass, sharing the enumeration and, in softmax mode, the
	 * exps for both results.
	 */
	public void updateBoth(double[][][] unit_act,
			double[][][] unit_err) {

		double newVal_Err = 0;
		double newVal_Act = 0;

		SWeightType PhysWeightTypeCur = PhysWeightType;

		switch (mode_act) {
		case MODE_SUM:
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				newVal_Act += unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
				newVal_Err += unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
			}
			break;

		case MODE_AVG:
			int counter = 0;
			while (PhysWeightTypeCur.pm.calcYX(counter, 0)) {counter--;}
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				newVal_Act += unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
				newVal_Err += unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
			}
			newVal_Err /= (double) -counter;
			newVal_Act  /= (double) -counter;
			break;

		case MODE_MAX:
			// max: error is taken from the unit with the max activation
			int indexMax = 0;
			double valMax = Double.NEGATIVE_INFINITY;
			// Tracking the max here sets the activation without a second loop.
			newVal_Act = Double.NEGATIVE_INFINITY;
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				double valCur = unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
				if (valCur > valMax) {
					valMax = valCur;
					indexMax = t;
					newVal_Act = valMax;
				}
			}
			PhysWeightTypeCur.pm.calcYX(indexMax, 0);
			newVal_Err = unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
			break;

		case MODE_SOFTMAX:
			// err pass softmaxed and act is log(sum(exp()))

			double sum = 0;
			for (int t = 0; PhysWeightTypeCur.pm.calcYX(t, 0); t--) {
				double valCur = Math.exp(unit_act[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX]);
				sum += valCur;
				newVal_Err += valCur * unit_err[PhysSrcUnit][PhysWeightTypeCur.pm.YY][PhysWeightTypeCur.pm.XX];
			}
			newVal_Err /= sum;
			newVal_Act = Math.log(sum);
			break;

		default:
			throw new IllegalStateException("mode "
					+ mode_act + " unexpected for this unit");
		}

		// Both slots are written only after the switch, so an unknown mode throws before anything
		// is overwritten.
		unit_act[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = newVal_Act;
		unit_err[indexOfNet][MemberOfLayer.Y][MemberOfLayer.X] = newVal_Err;

	}
}
