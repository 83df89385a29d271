/*
 * Abstract key-to-Variant container with a name and a set of Task listeners; subclasses supply
 * storage through the abstract lookup, get, set and remove methods. Each protected fire method
 * runs every registered Task in registration order, synchronously on the caller's thread, while
 * holding the set's lock. The listener set is transient, so after deserialization it is null until
 * a listener is added, and each method that touches it checks for that.
 */
package com.belmezo.misc;

import java.io.Serializable;
import java.util.LinkedHashSet;

public abstract class VariantContainer
	implements Serializable, Cloneable
{
	static final long		 serialVersionUID = 782904831800927917L;
	private String			 Name;
	private transient LinkedHashSet<Task> listeners;

	/**
	 * Default constructor
	 */
	public VariantContainer()
	{
		super();
		Name = "";
		listeners = new LinkedHashSet<Task>();
	}

	public boolean addNotificationListener(Task pListener)
	{
		boolean lListenerAdded = false;

		if (pListener == null)
			return lListenerAdded;

		if (listeners == null)
			listeners = new LinkedHashSet<Task>();

		synchronized (listeners)
		{
			// A Task already present is not added again; the call returns false and the Task keeps
			// its place in the run order.
			if (!listeners.contains(pListener))
			{
				listeners.add(pListener);
				lListenerAdded = true;
			}
		}

		return lListenerAdded;
	}

	public boolean removeNotificationListener(Task pListener)
	{
		boolean lListenerRemoved = false;

		if ((listeners == null) || (pListener == null))
			return lListenerRemoved;

		synchronized (listeners)
		{
			lListenerRemoved = listeners.remove(pListener);
		}

		return lListenerRemoved;
	}

	protected void fireValueAddedEvent(
		String pName,
		Variant pValue,
		Object pOldValue)
	{
		if (listeners == null)
			return;

		synchronized (listeners)
		{
			// Iterating a copy lets a Task add or remove listeners from within run on this thread
			// without a ConcurrentModificationException, since the lock is reentrant.
			for (Task lCur : listeners.toArray(new Task[0]))
				lCur.run();
		}
	}

	protected void fireValueRemovedEvent(
		String pName,
		Variant pValue,
		Object pOldValue)
	{
		if (listeners == null)
			return;

		synchronized (listeners)
		{
			for (Task lCur : listeners.toArray(new Task[0]))
				lCur.run();
		}
	}

	protected void fireValueChangedEvent(
		Variant pValue,
		Variant.Event pOldValue)
	{
		if (listeners == null)
			return;

		synchronized (listeners)
		{
			/*
			 * event notifications are blocking -- thus the logic will wait
			 * until the reciever finishes processing the event
			 */

			for (Task lCur : listeners.toArray(new Task[0]))
				lCur.run();
		}
	}

	public abstract Variant getValue(String pKey);

	public abstract Variant removeValue(String pKey);

	public abstract String[] getValueNames();

	public abstract boolean hasValue(String pKey);

	public abstract boolean setValue(String pKey, Variant pValue);

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		VariantContainer lClone = null;

		lClone = (VariantContainer)super.clone();
		lClone.Name = Name; // String is immutable
		// The clone gets its own set holding the same Task objects, so later registrations on
		// either one stay separate.
		if (listeners != null)
			lClone.listeners = new LinkedHashSet<Task>(listeners);

		return lClone;
	}

	public void setName(String pName)
	{
		// Null is stored as the empty name.
		Name = (pName == null) ? "" : pName;
	}

	public String getName()
	{
		return Name;
	}

}
