/*
 * Implemented by block, line, part and token nodes so each can return its TEDpage.
 */
package de.seltarel.api.types;

public interface TEDpageRelative
{
    TEDpage getPage();
}
