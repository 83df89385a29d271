package de.seltarel.nn;

import de.seltarel.binding.DataInfo;
import java.util.regex.Pattern;

public final class OpNames extends NativeObject {

    private static final Pattern SUFFIX_PATTERN = Pattern.compile("_(\\d+)$");

    /**
     * Get the name of an operation type.
     *
     * @param operation input operation type value
     * @return string representation of the type
     */
    public static String nameOf(int operation) {
        // The name is the string form of the DataInfo.Type constant that fromValue returns for
        // this value.
        return DataInfo.Type.fromValue(operation).toString();
    }
}
