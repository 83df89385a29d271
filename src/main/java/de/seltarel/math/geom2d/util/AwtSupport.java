package de.seltarel.math.geom2d.util;

import java.awt.Point;

public final class AwtSupport {

    /**
     * this is whether java.awt.Point and related are available at runtime or not
     */
    public static final boolean pointAvailable;

    static {
        // Stays false unless constructing a point below completes without an exception.
        boolean available = false;
        try {
            new Point(0, 0);
            available = true;
        } catch (Exception | LinkageError e) {
        }

        pointAvailable = available;
    }
}
