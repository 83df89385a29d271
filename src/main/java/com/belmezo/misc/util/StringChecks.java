package com.belmezo.misc.util;

import java.util.regex.Pattern;

/**
 * Utility methods for checking string properties.
 */
public final class StringChecks {
    /** Pattern matching regex special characters. */
    private final static Pattern specialCharsPattern = Pattern.compile("([" + Pattern.quote("\\+*|?{[(}]).$^") + "])");

    /**
     * Checks whether a string contains any digits.
     * @param string String to check.
     * @return True iff string contains at least one digit.
     */
    public static boolean containsDigit(final String string) {
        if (string != null && !string.isEmpty()) {
            for (int i = 0; i < string.length(); ++i) {
                final char c = string.charAt(i);
                // Only ASCII '0' to '9' count; other Unicode digits do not.
                if (c >= '0' && c <= '9') {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines the end index of longest equal prefix of two strings.
     * @param value1 First string to compare.
     * @param value2 Second string to compare.
     * @return Inclusive end index of longest equal prefix, or -1 iff first characters differ.
     */
    public static int commonPrefixEnd(final String value1, final String value2) {
        // The comparison is bounded by the shorter string, e.g. "abcd" and "abx" give 1; an empty
        // string gives -1. Null arguments throw.
        final int maxLength = Math.min(value1.length(), value2.length());
        int prefixEnd = -1;
        for (int i = 0; i < maxLength; ++i) {
            if (value1.charAt(i) != value2.charAt(i)) {
                break;
            }
            prefixEnd = i;
        }
        return prefixEnd;
    }

}
