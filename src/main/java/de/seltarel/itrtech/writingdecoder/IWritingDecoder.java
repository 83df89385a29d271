package de.seltarel.itrtech.writingdecoder;

import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.IParamSetHandler;

import de.seltarel.imaging.types.ImageSource;
import de.seltarel.itrtech.types.DictOccurrenceBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The IWritingDecoder is the interface to the Writing Decoder. It inherits
 * from the {@link IParamSetHandler} interface.
 */
public interface IWritingDecoder extends IParamSetHandler, Serializable {

	/**
	 * Set the features for the decoder.
	 *
	 * @param rawFeatures the features (usually RNN outputs)
	 */
	public abstract void setInput(ImageSource rawFeatures);

	/**
	 * Set the confusion matrix for the decoder.
	 *
	 * @param confusionMatrix the confusion matrix for the labels
	 */
	public abstract void setConfMat(ConfMat confusionMatrix);

	/**
	 * Returns the ConfMat of this decoder.
	 * @return the set confusion matrix
	 */
	public abstract ConfMat getConfMat();

	/**
	 * Returns a string representation for the given caption.
	 *
	 * @param capl the caption
	 * @return the string representation
	 */
	public abstract String getString(String capl);

	/**
	 * Returns the length of the decoder input.
	 *
	 * @return the length
	 */
	public abstract int getLength();

	/**
	 * How does the string representation of the decoder correlate with the caption *capl*.
	 *
	 * @return the editing operations to produce the caption
	 */
	public abstract String getOptPath(String capl, int start, int end);

	/**
	 * Returns the probability of a given caption as score.
	 *
	 * @param capl the caption to read inside this image
	 * @return the probability of reading the caption inside this image
	 */
	public abstract double getScore(String capl);

	/**
	 * Variant of getScore(String) that also takes start and end bounds.
	 */
	public abstract double getScore(String capl, int start, int end);

	/**
	 * Returns the absolute cost for the given caption
	 *
	 * @param capl the caption that is costly to read
	 * @return the cost reading the caption inside this image
	 */
	public abstract double getCostAbs(String capl);

	/**
	 * Variant of getCostAbs(String) that also takes start and end bounds.
	 */
	public abstract double getCostAbs(String capl, int start, int end);

	/**
	 * Tells whether a dictionary is already registered under ident, before setDict is called
	 * again.
	 */
	public abstract boolean hasDict(String ident);

	public abstract String setDict(String ident, ArrayList<String> names);

	public abstract void useUpper(boolean flag);

	public abstract void update();

	public abstract void reset();

	public abstract String getNetworkUniqueID();

	/**
	 * Dictionary lookup through DictOccurrenceBase. The overloads that take a Collection of names
	 * are deprecated.
	 */
	public abstract BestResult getBestResult(DictOccurrenceBase dict);

	public abstract BestResult getBestResult(DictOccurrenceBase dict, int start, int end);

	/**
	 * The max argument limits the length of the returned list.
	 */
	public abstract List<BestResult> getBestResults(DictOccurrenceBase dict, int max);

	public abstract List<BestResult> getBestResults(DictOccurrenceBase dict, int start, int end, int max);

	/**
	 * Deprecated plain name collection. The DictOccurrenceBase overloads take its place.
	 */
	@Deprecated
	public abstract BestResult getBestResult(Collection<String> names);

	@Deprecated
	public abstract List<BestResult> getBestResults(Collection<String> names, int max);

	@Deprecated
	public abstract BestResult getBestResult(Collection<String> names, int start, int end);

	@Deprecated
	public abstract List<BestResult> getBestResults(Collection<String> names, int start, int end, int max);

	public abstract String getBestPath();

	public abstract String getBestPathSubstr(int start, int end);

	public abstract DecodedResult getDecodedResult(String patternString);

	public abstract DecodedResult getDecodedResult(String patternString, int start, int end);

	/**
	 * Takes an Object, unlike ISNetwork.setCache, which requires a ConfMatCache.
	 */
	public abstract void setCache(Object cache);

	/**
	 * One decoding candidate, holding its text, path, scores and the start and end it covers.
	 */
	public static interface BestResult {

		double getConfidence();

		double getCost();

		double getScore();

		String getText();

		String getPath();

		int getStart();

		int getEnd();
	}

	/**
	 * Decoding of one caption. getSegment returns a single segment for a text, and getSegments
	 * returns all of them.
	 */
	public static interface DecodedResult {

		Segment getSegment(String text);

		List<Segment> getSegments(String text);

		double getCost();

		double getScore();

		String getText();

		String getPath();
	}

	/**
	 * One decoded piece, with its start and end, cost, score, text and symbol.
	 */
	public static interface Segment {

		int getStart();

		int getEnd();

		double getCost();

		String getText();

		String getSymbol();

		double getScore();
	}
}
