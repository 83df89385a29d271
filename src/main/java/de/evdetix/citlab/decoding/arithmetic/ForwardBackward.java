package de.evdetix.citlab.decoding.arithmetic;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.Pair;
import com.belmezo.misc.util.ShortQuantizer;
import de.seltarel.math.util.VectorUtil;

/**
 * Sequential State Model Utilities
 * 
 * in all those functions transitions[i][j] is the transition
 * from j to i
 *
 */
public class ForwardBackward {
	private final static Logger2 log = Logger2.forTag(ForwardBackward.class.getName());
	
	/**
	 * 
	 * @param matrix matrix[time][char]
	 * @param transitions
	 * @param priors
	 * @return real (normal, non-log) number
	 */
	public static double forwardSum(final double[][] matrix, final double[][] transitions, final double[] priors) {
		return forwardSumRange(matrix, transitions, priors, 0, matrix.length);
	}
	
	/** 
	 * Sums the forward probabilities in the interval [from, to)
	 * not the log version
	 * @param matrix probabilities [time][char]
	 * @param transitions with [i,j] coding transitions j→i !
	 * @param priors
	 * @param from
	 * @param to exclusive
	 * @return real (normal, non-log) number
	*/
	public static double forwardSumRange(final double[][] matrix, final double[][] transitions, final double[] priors, final int from, final int to) {
		// a[t][c] sums all paths that end in c at time from + t. Rows start at 0, which the
		// accumulation relies on; to must exceed from.
		final double[][] a = new double[to - from][matrix[0].length]; //forward [min->max][char]
		//initial: based on prior
		System.arraycopy(priors, 0, a[0], 0, a[0].length);
		for (int i = 0; i < a[0].length; i++) {
			a[0][i] = a[0][i] * matrix[from][i];
		}

		// forward. t+1
		for (int i = from+1; i < to; i++) {
			final double[] row0prj1 = a[i-from]; //current (char at) time
			final double[] row0prj2 = a[i-1-from]; //previous (char at) time
			final double[] row0 = matrix[i];
			for (int j = 0; j < row0prj2.length; j++) {
				final double aprj2 = row0prj2[j];
				for (int row0val = 0; row0val < row0.length; row0val++) {
					// transitions[row0val][j] is the step from j into row0val.
					row0prj1[row0val]=row0[row0val] * (aprj2  * transitions[row0val][j]) + row0prj1[row0val];
				}
			}

		}

		// Linear-space products, so long ranges give very small partitions.
		double partition = 0;
		final double[] finalChar = a[(to-1-from)];
		for (int i = 0; i < a[0].length; i++) {
			partition += finalChar[i];
		}

		return partition;
	}
	
	/**
	 * like {@link #forwardSumRange} but without transitions; two consecutive gaps
	 * are multiplied by the penalty
	 * @param matrix probabilities [time][char]
	 * @param penalty
	 * @param from
	 * @param to exclusive
	 * @param gapKey
	 * @return real (normal, non-log) number
	 * */
	public static double forwardSumPenalized(final double[][] matrix, final double penalty, final int from, final int to, final int gapKey) {
		final double[][] a = new double[to - from][matrix[0].length]; //forward [min->max][char]
		//initial
		System.arraycopy(matrix[from], 0, a[0], 0, a[0].length);
		// forward. t+1
		for (int i = from+1; i < to; i++) {
			final double[] row0prj1 = a[i-from]; //current (char at) time
			final double[] row0prj2 = a[i-1-from]; //previous (char at) time
			final double[] row0 = matrix[i];
			for (int j = 0; j < row0prj2.length; j++) {
				final double aprj2 = row0prj2[j];
				for (int row0val = 0; row0val < row0.length; row0val++) {
					final double v = row0[row0val];
					// Only gap followed by gap is penalized; e.g. with a penalty of 0.5, each such
					// step halves the contribution.
					if(row0val == gapKey && j == gapKey) {
						row0prj1[row0val]+=v * (aprj2  * penalty);
					} else{
						row0prj1[row0val]+=v * aprj2;
					}
				}
			}

		}

		double partition = 0;
		final double[] finalChar = a[(to-1-from)];
		for (final double v : finalChar) {
			partition += v;
		}
		return partition;
	}

	/**
	 * collapses consecutive repeated characters and removes the gap chars
	 *
	 * @param str
	 *
	 * @return the collapsed string
	 */
	public static String collapseRepeats(String str){
		final StringBuilder result = new StringBuilder();
		// Starting from the gap char means leading gaps are dropped as repeats. For example,
		// "aabb" becomes "ab", while a, a, gap, a becomes "aa" after the gaps are removed.
		Character lastchar = ConfMat.NaC;
		for(char citer:str.toCharArray()){
			if (lastchar.charValue() == citer){
				//skip
			} else {
				result.append(citer);
				lastchar = citer;
			}
		}
		return result.toString().replaceAll(""+ConfMat.NaC, "");

	}

	/**
	 * viterbi table
	 * @param matrix
	 * @param transitions
	 * @param priors
	 * @return [time][char] (real numbers table)
	 */
	public static double[][] maxProductTable(final double[][] matrix, final double[][] transitions, final double[] priors) {
		// Like forwardSumRange but with max instead of sum; the priors are applied only at time 0.
		final double[][] a = new double[matrix.length][matrix[0].length]; //[chartime][char]
		//initial: based on prior
		System.arraycopy(matrix[0], 0, a[0], 0, a[0].length);
		for (int i = 0; i < a[0].length; i++) {
			a[0][i] = a[0][i] * priors[i];
		}

		// forward. t+1
		for (int i = 1; i < a.length; i++) {
			final double[] row0prj1 = a[i]; //current (char at) time
			final double[] row0prj2 = a[i-1];    //previous (char at) time
			final double[] row0 = matrix[i];
			for (int j = 0; j < row0prj2.length; j++) {
				final double aprj2 = row0prj2[j];
				for (int row0val = 0; row0val < row0.length; row0val++) {
					row0prj1[row0val]=Math.max(row0[row0val] * (aprj2 * transitions[row0val][j]), row0prj1[row0val]);
				}
			}

		}
		return a;
	}

	/**
	 * backtracks the best path through a viterbi table
	 * @param probs viterbi table
	 * @param matrix probabilities [time][char]
	 * @param transitions
	 * @return the best path
	 */
	public static int [] viterbiPath(final double[][] probs, final double[][] matrix, final double[][] transitions) {
		final int[] charSeqVal = new int[probs.length];
		int charj = probs.length-1;

		final Pair<Double, Integer> max = VectorUtil.maxWithIndex(probs[charj]);
		Double curValue = max.first;
		charSeqVal[charj] = max.second;
		int nextCol = max.second;
		double last =matrix[charj][max.second];

		for (charj=charj-1; charj>=0; charj--) {
			final double[] row0 = probs[charj];
			for (int col =0; col<row0.length; col++) {
				// The operands equal those of maxProductTable, so an exact match identifies the
				// predecessor; ties take the lowest column, and with no match the entry stays 0.
				double value = (row0[col] * transitions[nextCol][col] * last);
				if (value == curValue) {

					charSeqVal[charj] = col;
					curValue = row0[col];
					last = matrix[charj][col];
					nextCol = col;
					break;
				}
			}

		}
		return charSeqVal;

	}

	/**
	 * forward in negative log space over the two states gap and not gap
	 *
	 * @param codes    quantized values codes[time][char]
	 * @param gapCode  quantized gap value
	 * @param from
	 * @param to exclusive
	 * @param col
	 * @param quantizer
	 *
	 * @return negative log score
	 */
	public static double forwardLogScore(final short[][] codes, final short gapCode, final int from,
										  final int to, final int col, final ShortQuantizer quantizer) {
		// Two states in negative log space: state 0 pays the cost c of column col, and state 1
		// pays the complement -log(1 - exp(-c)). For example, p = 0.25 gives costs of about 1.386
		// and 0.288.
		final double[][] a = new double[to - from][2]; //forward [min->max][state]
		final double lnExpGap = quantizer.dequantize(gapCode);

		//initial
		a[0][0] = quantizer.dequantize(codes[from][col]);
		a[0][1] = -Math.log(1-Math.exp(-a[0][0]));
		for (int i = from + 1; i < to; i++) {
			final double[] row = a[i - from];
			final double[] row0 = a[i - 1 - from];
			final double c = quantizer.dequantize(codes[i][col]);
			// Staying in state 0 additionally pays lnExpGap; entering state 1 from either state
			// has no extra cost.
			row[0] = -LogMath.logAddExp(-row0[0]-lnExpGap-c, -row0[1]-c);
			// With c = 0 the complement is log(0), so state 1 becomes infinitely costly.
			row[1] = -LogMath.logAddExp(-row0[0]-(-Math.log(1-Math.exp(-c))), -row0[1]-(-Math.log(1-Math.exp(-c))));
		}

		final double[] bs = a[(to - 1 - from)];
		return -LogMath.logAddExp(-bs[0], -bs[1]);
	}


}
