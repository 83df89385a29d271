package de.seltarel.itrtech.reco;

import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.types.IParamSetHandler;
import com.belmezo.misc.types.Pair;

import java.util.List;

/**
 * The ISNetwork encapsulates the basic functionality of a neural network (NN) for
 * word recognition.
 *
 * <p>
 * For more information see {@link ISNetworkBase}.
 * </p>
 */
public interface ISNetwork extends ISNetworkBase {

	/**
	 * Returns the confusion matrix associated with this ISNetwork.
	 * A confusion matrix contains the probabilities for each individual character
	 * of the alphabet the network can output.
	 *
	 * @return the confusion matrix of this network
	 */
	public abstract ConfMat getConfMat();

	/**
	 * Character map of this network, giving an Integer for each character.
	 */
	public abstract CharMap<Integer> getCharMap();

	/**
	 * Returns a list of confusion matrices associated with this ISNetwork.
	 *
	 * @return a list of confusion matrices of this network
	 */
	public abstract List<ConfMat> getConfMats();

	/**
	 * Returns the i-th confusion matrix of the confusion matrix list ({@link #getConfMats()}).
	 *
	 * @param idx
	 * @return a confusion matrix
	 */
	public abstract ConfMat getConfMat(int idx);

	/**
	 * Sets the reading window used for reading probabilities from the confusion matrix (ConfMat).
	 *
	 * @param start start of the reading window
	 * @param end end of the reading window
	 */
	public abstract void setReadWindowCM(float start, float end);

	/**
	 * Returns the RNN output (not the ConfMat output) as raw values.
	 *
	 * @return a two-dimensional array containing the RNN output
	 */
	public abstract double[][] getOutput2D();

	/**
	 * Returns the i-th RNN output (not the ConfMat output) as raw values.
	 *
	 * @return a two-dimensional array containing the RNN output
	 */
	public abstract double[][] getOutput2D(int idx);

	/**
	 * Returns all the RNN outputs (not the ConfMat outputs) as raw values.
	 *
	 * @return a list of two-dimensional array containing the RNN outputs
	 */
	public abstract List<double[][]> getOutputs2D();

	/**
	 * Returns the best path probabilities for this network.
	 * The certainty for each character to be the true value is available and the decoded word.
	 *
	 * @return the path probabilities and the decoded word
	 */
	public abstract Pair<String, double[]> getBestPathProb();

	/**
	 * Returns the i-th best path probabilities for this network.
	 * The certainty for each character to be the true value is available and the decoded word.
	 *
	 * @return the path probabilities and the decoded word
	 */
	public abstract Pair<String, double[]> getBestPathProb(int idx);

	/**
	 * Returns all best path probabilities for this network.
	 * The certainty for each character to be the true value is available and the decoded words.
	 *
	 * @return the path probabilities and the decoded words
	 */
	public abstract List<Pair<String, double[]>> getBestPathProbs();

	/**
	 * Get a copy of this network that can not be modified by any learning process,
	 * but can be used for multi-threaded testing.
	 *
	 * @return the readonly copy of this network
	 */
	public abstract ISNetwork getCopyWRef();

	/**
	 * The cache is typed to ConfMatCache here, while IWritingDecoder.setCache takes a plain
	 * Object.
	 */
	public abstract void setCache(ISNetwork.ConfMatCache cache);

	/**
	 * A store of ConfMat objects keyed by String. It is also an IParamSetHandler, so
	 * implementations can be configured through parameters.
	 */
	public static interface ConfMatCache extends IParamSetHandler {

		/**
		 * Removes every stored entry. After this, containsKey is expected to be false for any key.
		 */
		void clear();

		/**
		 * Lets callers tell a missing key apart from a stored value before calling get.
		 */
		boolean containsKey(String key);

		/**
		 * Looks up with the same String key that was given to put.
		 */
		ConfMat get(String key);

		/**
		 * Stores c under key. A second put with an equal key overwrites the earlier entry unless
		 * an implementation decides otherwise.
		 */
		void put(String key, ConfMat c);
	}
}
