/*
 * Prefixes regex special characters with a backslash, except a character directly after a
 * backslash: "a+b" becomes "a\+b" while "\+" is kept as is.
 */
package de.evdetix.citlab.regexdecoding.util;

public final class RegexEscaper {

    public final static char[] SPECIAL_CHARS = "\\+*|?{[(}]).$^".toCharArray();

    /**
     * adds backslashes to disambiguate special chars in the given expression
     */
    public static String escape(final String expr) {
        final StringBuilder sb = new StringBuilder();
        // Starts as a space so the first character is never treated as already escaped.
        char last = ' ';
        // add escapes if needed
        for (final char c : expr.toCharArray()) {
            if (needsEscape(last, c)) {
                sb.append("\\");
            }
            sb.append(c);
            last = c;
        }
        return sb.toString();
    }

    private static boolean needsEscape(final char last, final char c) {
        if (last == '\\') {
            return false;
        } else {
            for (final char sc : SPECIAL_CHARS) {
                // A backslash is skipped here, so it is never doubled and escapes the character
                // after it.
                if ((sc != '\\') && (c == sc)) {
                    return true;
                }
            }
        }
        return false;
    }

}
