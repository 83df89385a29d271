/*
 * Leaf node: a child of a part that declares no child accessors.
 */
package de.seltarel.api.types;

public interface TEDtoken extends TEDbase, TEDbound, TEDchild<TEDpart>, TEDpageRelative
{

}
