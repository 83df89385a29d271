package de.seltarel.imaging.io;

public enum LoadMode {
    UNCHANGED( -1 ),
    ANYDEPTH( 2 ),
    ANYCOLOR( 4 ),
    COLOR( 1 ),
    GRAYSCALE( 0 ),;

    public final int openCvLoadMode;

    private LoadMode(int openCvLoadMode) {
        this.openCvLoadMode = openCvLoadMode;
    }

    /**
     * Flags are ORed together; any array containing UNCHANGED (-1) yields -1, and an empty array
     * yields 0, the same as GRAYSCALE.
     */
    public static int openCvLoadMode(LoadMode[] values) {
        int flags = 0;
        for (LoadMode mode : values) {
            flags |= mode.openCvLoadMode;
        }
        return flags;
    }

    /**
     * True only for a one-element array holding exactly this mode.
     */
    public static boolean equals(LoadMode[] values, LoadMode mode) {
        return values.length == 1 && values[0] == mode;
    }
}
