package de.evdetix.citlab.decoding;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.Pair;
import de.seltarel.math.util.VectorUtil;
import de.evdetix.citlab.decoding.arithmetic.ForwardBackward;

/**
 * computes the viterbi values according to the Viterbi algorithm
 *
 *
 */
class MaxDecoding extends PathDecoding {

	private final static Logger2 log = Logger2.forTag(MaxDecoding.class.getName());

	/**related to partition function*/
	private double norm;
	/**penalty on repetition (aka more than one gap)*/
	private final double penalty;

	/**
	 * The penalty multiplies every step from a gap to another gap.
	 */
	public MaxDecoding(double penalty) {
		super();
		this.penalty = penalty;
	}

	/**
	 * calculates the Path values
	 *
	 * @param probs
	 *             confmat as double array
	 */
	@Override protected final void computeMaxima(double[][] probs) {
		// calculate scale
		this.scale = 1.0;

		// lowermax
		this.maxValues = new double[probs.length];

		// get path
		this.bestPath = new int[probs.length];

		//do NOT compute partition function in log! we sum over em!!
		norm = ForwardBackward.forwardSumPenalized(probs, penalty, 0, probs.length, gapKey);
		{
			final double gapPenalty = penalty;
			// make table
			final double[][] table = new double[probs.length][probs[0].length];
			//init table
			final double[] tablerow0 = table[0];
			final double[] probsrow0 = probs[0];
			for (int i = 0; i < tablerow0.length; i++) {
				tablerow0[i] = probsrow0[i];
			}
			//calculate table values
			for (int row = 1; row < table.length; row++) {
				final double[] row0 = table[row];
				final double[] row1 = table[row - 1];
				final double[] row2 = probs[row];
				// table[row][c1] is the maximum over c0 of table[row-1][c0] * probs[row][c1],
				// penalized for gap after gap. Entries start at 0, so the max works for
				// non-negative probabilities.
				for (int column0 = 0; column0 < row1.length; column0++) {
					for (int column1 = 0; column1 < row2.length; column1++) {

						final double r0Value = row0[column1];
						double value = (row2[column1] * row1[column0]);
						if (column0 == gapKey && column1 == gapKey) {
							value *= gapPenalty;
						}

						row0[column1] = Math.max(value, r0Value);
					}
				}
			}
			//calculate path
			final int[] charSeqVal = new int[table.length];
			int charj = table.length - 1;
			final Pair<Double, Integer> max = VectorUtil.maxWithIndex(table[charj]);
			Double curValue = max.first;
			charSeqVal[charj] = max.second;
			int nextCol = max.second;
			double last = probs[charj][max.second];

			for (charj = charj - 1; charj >= 0; charj--) {
				final double[] row0 = table[charj];
				for (int col = 0; col < row0.length; col++) {
					double value = (row0[col] * last);
					if (col == gapKey && nextCol == gapKey) {
						value *= gapPenalty;
					}
					// Backtracking relies on exact equality. The operands are the same as in the
					// forward pass, so the product is bit-identical. On ties the lowest column
					// wins; if nothing matches, the entry stays 0.
					if (value == curValue) {

						charSeqVal[charj] = col;
						curValue = row0[col];
						last = probs[charj][col];
						nextCol = col;
						break;
					}
				}

			}

			// get path
			this.bestPath = charSeqVal;

			// The per-position factors along the chosen path, with the penalty included, so their
			// product equals the path score.
			this.maxValues[0] = probs[0][bestPath[0]];
			this.scale *= this.maxValues[0];
			for (int i = 1; i < bestPath.length; i++) {
				this.maxValues[i] = (bestPath[i] == gapKey && bestPath[i - 1] == gapKey) ? probs[i][bestPath[i]] * gapPenalty : probs[i][bestPath[i]];
				this.scale *= this.maxValues[i];
			}
		}
		// Divides by the total, giving the best path's share of all paths.
		scale/= norm;




	}
}
