/*
 * Line node: child of a block, parent of parts, with an angle and a horizontal or vertical
 * orientation.
 */
package de.seltarel.api.types;

public interface TEDline extends TEDbase, TEDbound, TEDchild<TEDblock>, TEDpageRelative, TEDparent<TEDpart>
{
    public enum Orientation
    {
        HORIZONTAL,
        VERTICAL;
    }

    double getAngle();

    Orientation getOrientation();

}
