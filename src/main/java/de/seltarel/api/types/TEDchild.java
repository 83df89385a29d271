/*
 * Generic upward link, where P is the parent type, e.g. TEDpage for TEDblock.
 */
package de.seltarel.api.types;

public interface TEDchild<P>
{
    P getParent();
}
