package de.seltarel.math.trafo;

public final class TransformRotation {

    /**
     * Creates an "affine" transform for rotating by the given angle around
     * the coordinate system origin.
     * @param phi The rotation angle in rad.
     * @return Constructed affine transform.
     */
    public static TransformAffine rotation(double phi) {
        // Maps (1,0) to (cos phi, sin phi); for phi = pi/2 that is about (0,1).
        final double s = Math.sin(phi);
        final double c = Math.cos(phi);
        return new TransformAffine(c, -s, s, c, 0, 0);
    }

}
