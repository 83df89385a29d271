package de.seltarel.itrtech.types;

import com.belmezo.misc.types.IParamSetHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Encapsulates a dictionary.
 */
public interface DictOccurrenceBase extends IParamSetHandler {

	/**
	 * Returns the words of the dictionary.
	 *
	 * @return the dictionary words
	 */
	ArrayList<String> getDict();

	/**
	 * Returns a map with all probabilities for the words in the dictionary.
	 *
	 * @return the map Word/probability
	 */
	HashMap<String, Double> getProbMap();

	/**
	 * Returns the cost for the given word.
	 *
	 * @param str the word that is costly
	 * @return the cost of the word
	 */
	double getCost(String str);
}
