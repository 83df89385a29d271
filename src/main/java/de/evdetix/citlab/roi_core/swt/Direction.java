/*
 * Plain mutable 2D vector; the no-argument constructor leaves both components at 0.0.
 */
package de.evdetix.citlab.roi_core.swt;

public final class Direction {
    public double dirX;
    public double dirY;

    public Direction(double dirX, double dirY) {

        this.dirX = dirX;
        this.dirY = dirY;
    }

    public Direction() {
        super();
    }
}
