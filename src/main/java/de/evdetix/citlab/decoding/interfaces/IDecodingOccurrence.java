package de.evdetix.citlab.decoding.interfaces;

import de.evdetix.citlab.citech.types.ISortingFunction;

import java.util.Collection;
import java.util.List;

/**
 * Occurrence decoding. A word may match anywhere inside [start,end) instead of spanning it. The
 * getMatchPos* searches return DecodingMatch results that carry their own start and end.
 */
public interface IDecodingOccurrence extends IDecodingStandard {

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
	 *         for this word in this region([start,end-1]).
	 */
	public double getCostBegin(CharSequence word, int start, int end, double cost, int[] min_max_pos);

	/**
	 * Same parameters as getCostBegin. The loop-penalized decoder makes both results relative by
	 * subtracting the best-path cost of [start,end).
	 */
	public double getCostEnd(CharSequence word, int start, int end, double cost, int[] min_max_pos);

	/**
	 * The loop-penalized decoder rewrites the costs of every returned match in place. Each becomes
	 * relative to the best path of that match's own start and end.
	 */
	public DecodingMatch[] getMatchCostsOcc(final CharSequence word, final DecodingMatch[] words, final int start_pos,
			final int end_pos, double costcutoff);

	/**
	 * Similar to
	 * {@link IDecodingOccurrence#getMatchPosCostOcc(Collection, int, int, DecodingMatch[], ISortingFunction)}
	 * but restricted to words which are *matching* the end. Note that returned
	 * words are not longer.
	 */
	public DecodingMatch[] getMatchPosCostEnd(final Collection<? extends CharSequence> words, final int start,
			final int end, DecodingMatch[] results, ISortingFunction sorts);

	/**
	 * Same function as
	 * {@link IDecodingStandard#getMatchPosCostStd(Collection, int, int, double, DecodingMatch[], ISortingFunction)}
	 * but restricted to match occurrences. Note that returned words are not longer.
	 */
	@Deprecated
	public List<DecodingMatch> getMatchPosCostOcc(final Collection<? extends CharSequence> words, final int start,
			final int end, final double cost, List<DecodingMatch> results);

	/**
	 * Preferred over the deprecated overload, because it takes the ISortingFunction used to order
	 * the results.
	 */
	public List<DecodingMatch> getMatchPosCostOcc(final Collection<? extends CharSequence> words, final int start,
			final int end, final double cost,
			List<DecodingMatch> results, ISortingFunction sorts);

	/**
	 * Similar function with
	 * {@link IDecodingStandard#getMatchPosCostStd(Collection, int, int, double, DecodingMatch[], ISortingFunction)}
	 * 
	 * Note that returned words are not longer.
	 */
	@Deprecated
	public DecodingMatch[] getMatchPosCostOcc(final Collection<? extends CharSequence> words, final int start,
			final int end, DecodingMatch[] results);

	/**
	 * Preferred over the deprecated overload without ISortingFunction.
	 */
	public DecodingMatch[] getMatchPosCostOcc(final Collection<? extends CharSequence> words, final int start,
			final int end, DecodingMatch[] results, ISortingFunction sorts);

	/**
	 * Similar function with
	 * {@link #getMatchPosCostOcc(Collection, int, int, DecodingMatch[], ISortingFunction)} but
	 * restricted to words which are *matching* the beginning. Note that
	 * returned words are not longer.
	 */
	public DecodingMatch[] getMatchPosCostStart(final Collection<? extends CharSequence> words, final int start,
			final int end, DecodingMatch[] matches, ISortingFunction sorts);
}
