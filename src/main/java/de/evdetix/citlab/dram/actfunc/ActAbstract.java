/*
 * Provides the array forms of an activation function by applying the subclass's scalar activate to
 * every element in place, overwriting the given one- or two-dimensional array.
 */
package de.evdetix.citlab.dram.actfunc;

import de.evdetix.citlab.dram.interfaces.IActivation;

public abstract class ActAbstract implements IActivation {
	
	private static final long serialVersionUID = 1l;

	@Override
	public void activate(double[] logits) {
		for (int i = 0; i < logits.length; i++)
			logits[i] = activate(logits[i]);
	}
	
	@Override
	public void activate(double[][] logits) {
		// Rows are handled one at a time, so a jagged array works and each row may have its own
		// length.
		for (int i = 0; i < logits.length; i++) {
			double[] row = logits[i];
			for (int j = 0; j < row.length; j++)
				row[j] = activate(row[j]);
		}
	}
}
