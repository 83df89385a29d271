package com.belmezo.misc.param;

import java.util.Collection;

/**
 * Common naming&escaping things of Param- and RegEx-Stuff.
 */
final class ParamUtils {

    static String escape(String unescaped, String chars) {
        // Replaces each occurrence of the whole chars sequence, not each character separately.
        return unescaped.replace(chars, "\\" + chars);
    }

    static String[] toArray(Collection<String> c) {
        return c.toArray(new String[c.size()]);
    }
}
