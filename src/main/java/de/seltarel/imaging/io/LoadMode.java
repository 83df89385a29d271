/*
 * Maps read modes to OpenCV IMREAD flags. A set of modes is reduced to one flags value by OR-ing,
 * and equals tests whether a set is exactly one mode.
 */
package de.seltarel.imaging.io;

import org.opencv.imgcodecs.Imgcodecs;

public enum LoadMode {
    UNCHANGED( Imgcodecs.IMREAD_UNCHANGED ),
    ANYDEPTH( Imgcodecs.IMREAD_ANYDEPTH ),
    ANYCOLOR( Imgcodecs.IMREAD_ANYCOLOR ),
    COLOR( Imgcodecs.IMREAD_COLOR ),
    GRAYSCALE( Imgcodecs.IMREAD_GRAYSCALE ),;

    public final int openCvLoadMode;

    private LoadMode(int openCvLoadMode) {
        this.openCvLoadMode = openCvLoadMode;
    }

    /**
     * An empty array gives 0. Because IMREAD_UNCHANGED is -1, any array containing UNCHANGED
     * yields -1, whatever else it holds.
     */
    public static int openCvLoadMode(LoadMode[] values) {
        int flags = 0;
        for (LoadMode mode : values) {
            flags |= mode.openCvLoadMode;
        }
        return flags;
    }

    public static boolean equals(LoadMode[] values, LoadMode mode) {
        // True only for a one-element array, so {GRAYSCALE, COLOR} does not count as GRAYSCALE.
        return values.length == 1 && values[0] == mode;
    }
}
