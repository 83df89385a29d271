package de.evdetix.citlab.decoding.interfaces;

import de.evdetix.citlab.citech.types.ISortingFunction;
import de.evdetix.citlab.decoding.DecodingBase;

import java.io.Serializable;
import java.util.Collection;

/**
 * Implementations keep their tables in the DecodingBase box. setInput must run before any cost
 * query, and a new input replaces the earlier state.
 */
public interface IDecodingStandard extends Serializable {

	/**
	 * 
	 * @return the string associated with the lowest costs for decoding.
	 */
	public String getBestPath();

	/**
	 * 
	 * @param word variable if xseq is used this is the string
	 *        that has to appear in the specified region
	 * @param start the start position in the output sequence for decoding (see
	 *        setter or empty value for start of sequence)
	 * @param end the end position in the output sequence for decoding (see
	 *        setter and X-seq for end of sequence)
	 * @return cost the cost value in absolute numbers. in other words, the
	 *         -log(kl) abs cost. The cost representing the best matching path
	 *         for this word in this region([start,end-1>).
	 */
	@Deprecated
	public double getCostRel(final CharSequence word, final int start, final int end, final double asd,
			ISortingFunction sorts);

	/**
	 * 
	 * @param word variable if xseq is used this is the string
	 *        that has to appear in the specified region
	 * @param start the start position in the output sequence for decoding (see
	 *        setter or empty value for start of sequence)
	 * @param end the end position in the output sequence for decoding (see
	 *        setter and X-seq for end of sequence)
	 * @return cost the cost value in absolute numbers. in other words, the
	 *         -log(kl) abs cost. For standard decoding (no occurrence
	 *         detection), the best allowed path is returned.
	 */
	public double getCostAbs(final CharSequence word, final int start, final int end, double asd);

	/**
	 * Same argument convention as getCostAbs: the region is half-open, with end exclusive.
	 */
	public double getCostTrans(final CharSequence word, final int start, final int end, final double asd);

	
	/**
	 * Standard (non-occurrence) batch search. Subclasses may post-process the returned array in
	 * place, so callers should not rely on the original costs afterwards.
	 */
	public DecodingMatch[] getMatchPosCostStd(final Collection<? extends CharSequence> words, final int start,
			final int end, double match_cutoff, DecodingMatch[] results,
			ISortingFunction sorts);

	/**
	 * 
	 * @return returns box for calculations and representing decoding stored.
	 */
	public DecodingBase getDataBox();

	/**
	 * set input for decoding. Quite crucial for running calculations. Usage
	 * depends on class implementation.
	 * 
	 * @param input
	 *            used for different input values like images and KL-matrix
	 */
	public void setInput(Object input);

}
