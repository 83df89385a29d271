package de.evdetix.citlab.regexdecoding;

import com.belmezo.misc.types.ConfMat;

import de.evdetix.citlab.regexdecoding.types.IGraph;
import de.evdetix.citlab.regexdecoding.types.ILimit;

/**
 * The instances of this interface created by one RegexDecoder can decode
 * generated graphs.
 */
public interface DecodingCalculator {

	/**
	 * Sets the given confusion matrix for the calculation.
	 * <p>
	 * 
	 * @param matrix
	 *            The new confusion matrix.
	 */
	public void setConfMat(ConfMat matrix);

	/**
	 * Sets the minimum and maximum step length for the cost propagation of the
	 * following graphs.
	 * <p>
	 * 
	 * @param min
	 *            The minimum step length for cost propagation.
	 * @param max
	 *            The maximum step length for cost propagation.
	 */
	public void setMinMax(int min, int max);

	/**
	 * RegexDecoder.decode treats an infinite return as no result and then skips decodeGraph.
	 */
	public double calcCost(IGraph noteSet, ILimit limit);

	/**
	 * RegexDecoder.decode calls this only after calcCost on the same graph returned a finite cost.
	 */
	public RegexDecodingResult decodeGraph(IGraph targetNotes);

	/**
	 * RegexDecoder sets this once, in its constructor, to match its calcInShort.
	 */
	public void setShortMode(boolean b);
}
