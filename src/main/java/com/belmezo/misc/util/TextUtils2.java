package com.belmezo.misc.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for supporting string and char operations.
 */
public abstract class TextUtils2 {
    /**
     * Map from accented characters to non-accented.
     */
    private final static Map<String, String> accentMap;

    static {
        accentMap = new HashMap<String, String>();
        // Each key is a regex: a character class followed by '+', matching a run of one or more of
        // the listed characters. HashMap iteration order is unspecified.
        accentMap.put("[\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6]+", "A");
        accentMap.put("[\u00c7]+", "C");
        accentMap.put("[\u00c8\u00c9\u00ca\u00ca]+", "E");
        accentMap.put("[\u00cc\u00cd\u00ce\u00cf]+", "I");
        accentMap.put("[\u00d0]+", "D");
        accentMap.put("[\u00d1]+", "N");
        accentMap.put("[\u00d2\u00d3\u00d4\u00d5\u00d6\u00d8]+", "O");
        accentMap.put("[\u00d9\u00da\u00db\u00dc]+", "U");
        accentMap.put("[\u00dd]+", "Y");

        accentMap.put("[\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6]+", "a");
        accentMap.put("[\u00e7]+", "c");
        accentMap.put("[\u00e8\u00e9\u00ea\u00eb]+", "e");
        accentMap.put("[\u00ec\u00ed\u00ee\u00ef]+", "i");
        accentMap.put("[\u00f0]+", "d");
        accentMap.put("[\u00f1]+", "n");
        accentMap.put("[\u00f2\u00f3\u00f4\u00f5\u00f6]+", "o");
        accentMap.put("[\u00f8]+", "o");
        accentMap.put("[\u00f9\u00fa\u00fb\u00fb\u00fc]+", "u");
        accentMap.put("[\u00fd\u00ff]+", "y");
    }

    /** Trims all consecutive suffixes equal to {@code charToTrim}. */
    public static String trimTrailingChar(final String text, char charToTrim) {
        // Null text throws. Empty text, or text made only of charToTrim, gives "".
        final char[] chars = text.toCharArray();
        int iDest = chars.length - 1;
        while (iDest >= 0) {
            if (chars[iDest] == charToTrim) {
                --iDest;
            } else {
                break;
            }
        }
        return text.substring(0, iDest + 1);
    }

    /**
     * Trims repeated suffix from text.
     * @param text      Text to trim.
     * @param suffixes Suffix to trim.
     * @return Text with all trailing suffixes removed, never null.
     */
    public static String trimSuffix(String text, final String suffixes) {
        // begin stays 0. With an empty suffix the loop is skipped, e.g. ("a--","-") gives "a" and
        // ("abab","ab") gives "".
        int begin = 0, len = suffixes.length();
        // an empty suffix would never shorten the text
        while (len > 0 && text.endsWith(suffixes)) {
            text = text.substring(begin, text.length() - len);
        }
        return text;
    }

    /**
     * Trims all trailing and leading occurrences of string from text.
     */
    public static String trimSuffixAndPrefix(String text, final String suffixAndPrefix) {
        // trim suffix
        String newText = trimSuffix(text, suffixAndPrefix);

        // trim prefix
        int numPrefixChars = suffixAndPrefix.length();
        // The suffix is already gone, so ("--a--","-") gives "a"; the length guard stops an empty
        // string from looping forever.
        while (numPrefixChars > 0 && newText.startsWith(suffixAndPrefix)) {
            newText = newText.substring(numPrefixChars, newText.length());
        }
        return newText;
    }

    /**
     * Converts a string to short array.
     * @return Short array or null if string is null.
     */
    public static short[] toShorts(String string) {
        if (string == null) {
            return null;
        } else {
            final char[] chars = string.toCharArray();
            final short[] shorts = new short[chars.length];
            for (int i = 0; i < chars.length; ++i) {
                shorts[i] = (short) chars[i];
            }
            return shorts;
        }
    }

    /**
     * Converts a short array back to string.
     * @return String or null if the short array is null.
     */
    public static String fromShorts(short[] shorts) {
        if (shorts == null) {
            return null;
        } else {
            final char[] chars = new char[shorts.length];
            for (int i = 0; i < shorts.length; ++i) {
                chars[i] = (char) shorts[i];
            }
            return String.valueOf(chars);
        }
    }
}
