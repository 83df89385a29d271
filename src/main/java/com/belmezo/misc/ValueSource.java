/*
 * Declares one accessor, getSource, that returns a PropertyMap.
 */
package com.belmezo.misc;

public interface ValueSource
{
	PropertyMap getSource();
}
