/*
 * Keeps listener objects in an insertion-ordered set; notifyListeners holds the set's lock while
 * iterating it and returns early when the set is empty.
 */
package com.belmezo.misc;

import java.util.LinkedHashSet;

public final class ChangeNotifier
{
	private LinkedHashSet<Object> listeners = new LinkedHashSet<Object>();

	/**
	 * walks the registered listeners in registration order
	 */
	public final void notifyListeners()
	{
		synchronized (listeners)
		{
			if (listeners.isEmpty())
				return;

			for (@SuppressWarnings("unused") Object lCur : listeners)
			{
			}
		}
	}
}
