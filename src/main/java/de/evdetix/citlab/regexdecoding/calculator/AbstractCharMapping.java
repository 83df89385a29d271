/*
 * Holds a confidence matrix and turns a string of characters into a sorted character-class string
 * made of the characters that the matrix's char map knows. mapToCharSet either returns allChars
 * when the substitutions contain CycleDetector.anyChar, or looks up each char of str in charMap,
 * maps the key through mappedChars, removes duplicates, sorts the result and moves '-' last.
 * Subclasses must fill confMat, charMap, mappedChars and allChars before it is called.
 */
package de.evdetix.citlab.regexdecoding.calculator;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;
import com.belmezo.misc.util.ArrayUtil;

import de.evdetix.citlab.regexdecoding.graph.IMyCharacter;
import de.evdetix.citlab.regexdecoding.graph.CycleDetector;
import de.evdetix.citlab.regexdecoding.types.ConfMatHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractCharMapping implements ConfMatHolder {

	private static final Logger2 logger = Logger2.forTag(AbstractCharMapping.class.getName());
	public ConfMat confMat;
	protected  char[] mappedChars;
	protected CharMap<Integer> charMap;
	protected String allChars;

	@Override
	public final ConfMat getConfMat() {
		return confMat;
	}

	public final String mapToCharSet(final String str, IMyCharacter[] substitutions) {
		String result;
		// A substitution array that contains the wildcard character short-circuits to the full
		// alphabet; a null array falls through to the per-character lookup, so str must then be
		// non-null.
		if (substitutions != null && ArrayUtil.indexOf(substitutions, CycleDetector.anyChar) >= 0) {
			result = allChars;
		} else {
			Set<Character> chars = new HashSet<>();
			for (int i = 0; i < str.length(); i++) {
				// Chars unknown to charMap are only logged at DEBUG level and left out of the
				// result.
				Integer key = charMap.getKey(str.charAt(i));
				if (key != null) {
					chars.add(mappedChars[key]);
				} else {
					Logger2.forTag(this.getClass().getName()).log(Logger2.DEBUG, "RegEx contains chars the confmat does not: " + str.charAt(i));
				}
			}
			char[] array = new char[chars.size()];
			int j = 0;
			for (Character c : chars) {
				array[j] = c;
				j++;
			}
			// Sorting makes the result independent of HashSet order, e.g. mapped chars {c, a, -}
			// give "-ac" here and "ac-" after the next step.
			Arrays.sort(array);
			result = String.valueOf(array);
			// a '-' is moved to the end of the set
			if (result.contains("-")) {
				result = result.replaceAll("-", "");
				result += "-";
			}
		}
		return result;
	}

}
