package de.evdetix.citlab.decoding.arithmetic;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.CharMap;
import com.belmezo.misc.types.ConfMat;

import java.nio.CharBuffer;
import java.util.Set;

/**
 * class to deal with the character (string) in detection tasks
 *
 *
 */
public class CharEncoding {
	private static Logger2 log = Logger2.forClass(CharEncoding.class);
	/**
	 * Encode the given string to int array. The array contains the keys of
	 * the chars in the CharMap.
	 *
	 * @param str the string to be processed
	 * @param charMap
	 *
	 * @return encode result
	 */
	public static int[] encodeIndices(final String str, final CharMap<Integer> charMap) {
		final int[] result = new int[str.length()];
		for (int i = 0; i < str.length(); i++) {
			result[i] = charMap.getKey(str.charAt(i));
		}
		return result;
	}

	/**
	 * like above but writes into the given int[] if it is large enough
	 * @param out
	 * @param str
	 * @param charMap
	 * @param gapKey
	 * @return the encoded keys
	 */
	public static int[] encodeIndicesInto(int[] out, final char[] str, final CharMap<Integer> charMap, final int gapKey) {
		// out is reused when it is long enough; entries beyond str.length keep their old values.
		if (out==null || (str.length > out.length)) {
			out = new int[str.length];
		}

		for (int i = 0; i < str.length; i++) {
			// Compares the char code numerically with gapKey; a char equal to it is kept as gapKey
			// without a lookup.
			if (str[i] != gapKey) {
				out[i] = charMap.getKey(str[i]);
			} else {
				out[i] = gapKey;
			}
		}
		return out;
	}
	/**
	 * adds the filler character in front and after every char
	 *
	 * @param str
	 * @return the string with separators
	 */
	public static String insertSeparators(String str) {
		// The result has length 2n + 1; e.g. "ab" becomes gap, a, gap, b, gap.
		String result = new String() + ConfMat.NaC;

		for (int i = 0; i < str.length(); i++) {
			result += String.valueOf(str.charAt(i)) + ConfMat.NaC;
		}

		return result;
	}

	/**
	 * adds a gap before and after every char uses the map to distinguish chars
	 * @param str
	 * @param charMap
	 * @return the result as char array or null if a char is unknown
	 */
	public static char[] encodeChars(final CharSequence str, final CharMap<Integer> charMap) {
		// Same layout as insertSeparators. The first char that is not in the map's values makes
		// the result null; it is logged only when logging is enabled.
		char[] result = new char[str.length() * 2 + 1];
		result[0] = ConfMat.NaC;
		final CharBuffer charBuffer = CharBuffer.wrap(str);
		final Set<Character> values = charMap.getValues();
		for (int i = 0; i < str.length(); i++) {
			final char charAt = charBuffer.get();
			if (values.contains(charAt)) {
				result[i * 2 + 1] = charAt;
				result[i * 2 + 2] = ConfMat.NaC;
			} else {
				if (log.isDebugEnabled()) {
					log.log(Logger2.DEBUG,"Unknown Character: " + charAt + " (Unicode: " + (int) charAt + ")");
				}
				result = null;
				break;
			}
		}
		return result;
	}
	/**
	 * @param a char sequencfe i.e. reference
	 * @param b char sequence i.e. hypothiesis
	 * @return the number of common elements in the beginning of both
	 */
	public static int commonPrefixLength(char[] a, char[] b) {
		// A null or empty input gives 0.
		if (a == null || a.length == 0 || b == null || b.length == 0) {
			return 0;
		}
		for (int i = 0; i < b.length && i < a.length; i++) {
			if (b[i] != a[i]) {
				return i;
			}
		}
		// One sequence is a prefix of the other.
		return Math.min(a.length, b.length);

	}
	
	/**
	 * @param a char sequncfe i.e. reference
	 * @return the length of the sequence plus the number of directly repeated chars
	 */
	public static int countRuns(CharSequence a) {
		Character last;
		int hits = 0;
		// Strings shorter than 2 return their length. Otherwise each repeat adds one, e.g. "aab"
		// gives 4 and "abc" gives 3.
		if (a.length() < 2) {
			hits = a.length();
		} else {
			
			last = a.charAt(0);
			hits++;
			for (int i = 1; i < a.length(); i++) {
				if (last.equals(a.charAt(i))) {
					hits++;
				}
				hits++;
				last = a.charAt(i);
			}
		}
		return hits;

	}
}
