/*
 * Turns a node's stored sorting cost into a score by dividing it by the node's span length and
 * taking exp of the negated result; calcScore does this for each node of a list in order. The node
 * must already carry its sorting costs, and the dictionary is not used.
 */
package de.evdetix.citlab.util.scorefct;

import com.belmezo.misc.types.ParamSetOrganizer;

import de.seltarel.itrtech.types.DictOccurrenceBase;
import de.evdetix.citlab.citech.types.IDecodingType;
import de.evdetix.citlab.citech.types.IScoringFunction;

import java.util.List;

public class ScoreFunctionExp extends ParamSetOrganizer implements IScoringFunction {
	
	@Override
	public double getScore(final IDecodingType node) {
		int len = node.getEnd()-node.getStart();
		// A span of zero or less falls back to the undivided cost. Example: costs 6 over span 3
		// give cost 2 and score exp(-2), about 0.135.
		final double cost = (len>0) ? node.getSortingCosts()/(double)len : node.getSortingCosts();
		return Math.exp(-cost);
	}
	
	@Override
	public double[] calcScore(final List<? extends IDecodingType> nodes) {
		final double[] res = new double[nodes.size()];
		for (int i = 0; i<nodes.size(); i++) {
			res[i] = getScore(nodes.get(i));
		}
		
		return res;
	}
	
	@Override
	public void setDict(final DictOccurrenceBase dict) {}
	
}
