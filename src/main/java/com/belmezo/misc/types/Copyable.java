package com.belmezo.misc.types;

import com.belmezo.misc.exception.CopyException;

/**
 * Marks objects as copyable.
 */
public interface Copyable<T> {

	/**
	 * Copies the state of this into <code>target</code>, an instance of the same class, and
	 * returns it.
	 */
	T copyTo(T target, boolean deep) throws CopyException;
}
