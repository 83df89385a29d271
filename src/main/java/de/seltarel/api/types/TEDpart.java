/*
 * Part node: child of a line, parent of tokens, with an angle.
 */
package de.seltarel.api.types;

public interface TEDpart extends TEDbase, TEDbound, TEDchild<TEDline>, TEDpageRelative, TEDparent<TEDtoken>
{
    double getAngle();

}
