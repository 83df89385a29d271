/*
 * Text block node: child of a page, parent of lines, with an angle.
 */
package de.seltarel.api.types;

public interface TEDblock extends TEDbase, TEDbound, TEDchild<TEDpage>, TEDpageRelative, TEDparent<TEDline>
{
    double getAngle();
}
