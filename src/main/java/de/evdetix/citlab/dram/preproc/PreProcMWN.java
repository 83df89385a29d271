/*
 * Normalizes each frame of a three-dimensional input on its own: it computes the frame's mean and
 * sample standard deviation, then writes (value - mean) / std into a new frame. Frames that cannot
 * be scaled are put into the output as the same array. Every row of a frame is read with the
 * length of row 0.
 */
package de.evdetix.citlab.dram.preproc;

import com.belmezo.misc.logging.Logger2;

import de.evdetix.citlab.dram.interfaces.IPreproc;

import java.lang.reflect.Array;

public class PreProcMWN implements IPreproc {

	private static final long serialVersionUID = 1L;
	private static final Logger2 logger = Logger2.forTag(PreProcMWN.class.getName());

	private double minStd = 0.01;

	@Override
	public double[][][] process(final double[][][] input) {
		double[][] current;
		double[] nextLine;
		// Only the outer array is new; frames that are passed through are shared with the input,
		// not copied.
		double[][][] out = new double[input.length][][];
		for (int t = 0; t < input.length; t++) {
			current = input[t];
			double sum = 0.0;
			for (int i = 0; i < current.length; i++) {
				nextLine = current[i];
				for (int j = 0; j < current[0].length; j++) {
					sum += nextLine[j];
				}
			}
			// An empty or single-value frame whose values sum to exactly zero is returned as the
			// same array, without scaling.
			if (sum == 0 && (current.length == 0 || current.length * current[0].length <= 1)) {
				out[t] = current;
			}
			else {
				// The mean covers rows times columns values; for [[1,3]] it is 4 / 2 = 2.
				double avg = sum / (current.length * current[0].length);
				sum = 0.0;
				for (int i = 0; i < current.length; i++) {
					nextLine = current[i];
					for (int j = 0; j < current[0].length; j++) {
						sum += (nextLine[j] - avg) * (nextLine[j] - avg);
					}
				}
				// The divisor is n - 1, which gives the sample deviation; for [[1,3]] it is
				// sqrt(((1-2)² + (3-2)²) / 1) ≈ 1.414, giving outputs -0.707 and 0.707.
				double std = Math.sqrt(sum / (current.length * current[0].length - 1));
				// frames without variance are passed through unchanged
				if (std < 1e-10) {
					out[t] = current;
					continue;
				}

				// A positive minStd sets a lower bound on the divisor, so near-constant frames are
				// not blown up; with 0.01, a std of 0.001 is scaled by 0.01 instead.
				if (minStd > 0.0) {
					std = Math.max(std, minStd);
				}

				// The result frame is rectangular with the shape of the input frame's first row.
				double[][] tmp = (double[][]) Array.newInstance(double.class, new int[] { current.length, current[0].length });
				double[] nextRes;
				for (int i = 0; i < tmp.length; i++) {
					nextLine = current[i];
					nextRes = tmp[i];
					for (int j = 0; j < tmp[0].length; j++) {
						nextRes[j] = (nextLine[j] - avg) / std;
					}
				}

				out[t] = tmp;
			}
		}

		return out;
	}

}
