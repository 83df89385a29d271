package com.belmezo.misc.types;

import com.belmezo.misc.exception.CopyException;

import java.io.Serializable;

/**
 * Holds three elements. Used to return three results when required.
 * 
 * @see Pair
 */
public class Triple<T1, T2, T3> implements Serializable, Cloneable, Comparable<Triple<T1, T2, T3>>
{
	private static final long serialVersionUID = 6164417130300819410L;

	public T1 first;

	public T2 second;

	public T3 third;

	public Triple()
	{
		first = null;
		second = null;
		third = null;
	}

	/**
	 * Shallow-copy constructor creating a new triple from <code>l</code>.
	 * <p>
	 * Usual copy-construction rules apply.
	 * 
	 */
	public Triple(final Triple<T1, T2, T3> l)
	{
		first = l.first;
		second = l.second;
		third = l.third;
	}

	public Triple(final T1 obj1, final T2 obj2, final T3 obj3)
	{
		this.first = obj1;
		this.second = obj2;
		this.third = obj3;
	}

	/**
	 * Returns a copy of this.
	 * 
	 * @throws CopyException
	 *             if <code>deep</code> is <code>true</code> and <code>first</code>,
	 *             <code>second</code> or <code>third</code> do not implement {@link Copyable} and
	 *             are not instances of {@link Number} or {@link String}
	 * @see #copyTo(Triple, boolean)
	 * @see Cloneable
	 */
	public Triple<T1, T2, T3> copy(final boolean deep) throws CopyException
	{
		return copyTo(new Triple<T1, T2, T3>(), deep);
	}

	/**
	 * Copies the contents of this to <code>pair</code>.
	 * <p>
	 * Returns <code>null</code> if <code>pair</code> is <code>null</code>.
	 * <p>
	 * Conditions for deep copy:
	 * <ul>
	 * <li>implement Copyable</li>
	 * <li>is an instance of Number or String</li>
	 * </ul>
	 * 
	 * @throws CopyException
	 *             if <code>deep</code> is <code>true</code> and <code>first</code>,
	 *             <code>second</code> or <code>third</code> do not implement {@link Copyable} and
	 *             are not instances of {@link Number} or {@link String}
	 * @see #copy(boolean)
	 * @see Cloneable
	 */
	public Triple<T1, T2, T3> copyTo(Triple<T1, T2, T3> pair, final boolean deep) throws CopyException
	{
		if (pair == null)
		{
			pair = null;
		}
		else if (deep == true)
		{
			// A null element is no instance of any of these types, so a deep copy of a triple
			// holding a null throws here.
			if (!(first instanceof Number) && !(first instanceof String)
					&& !(first instanceof Copyable) || !(second instanceof Number)
					&& !(second instanceof String) && !(second instanceof Copyable)
					|| !(third instanceof Number) && !(third instanceof String)
					&& !(third instanceof Copyable))
			{
				throw new CopyException(
						"elements must be an instance of Number, String or an implementation of Copyable");
			}
			// A Copyable element copies its state into the target element by copyTo; a fresh
			// instance from its default constructor is the target when the target slot is null.
			if (first instanceof Copyable)
			{
				try
				{
					if (pair.first == null)
					{
						pair.first = (T1) ((Copyable) first).getClass().newInstance();
					}
				}
				catch (final Exception e)
				{
					throw new CopyException("can't create copy of first, reason: "
							+ e.getClass().getName() + "(" + e.getMessage()
							+ ") usually due to a missing default constructor");
				}
				pair.first = (T1) ((Copyable) first).copyTo(pair.first, true);
			}
			else
			{
				// Number and String values are immutable, so sharing the reference is enough for a
				// deep copy.
				pair.first = first;
			}
			if (second instanceof Copyable)
			{
				try
				{
					if (pair.second == null)
					{
						pair.second = (T2) ((Copyable) second).getClass().newInstance();
					}
				}
				catch (final Exception e)
				{
					throw new CopyException("can't create copy of second, reason: "
							+ e.getClass().getName() + "(" + e.getMessage()
							+ ") usually due to a missing default constructor");
				}
				pair.second = (T2) ((Copyable) second).copyTo(pair.second, true);
			}
			else
			{
				pair.second = second;
			}
			if (third instanceof Copyable)
			{
				try
				{
					if (pair.third == null)
					{
						pair.third = (T3) ((Copyable) third).getClass().newInstance();
					}
				}
				catch (final Exception e)
				{
					throw new CopyException("can't create copy of third, reason: "
							+ e.getClass().getName() + "(" + e.getMessage()
							+ ") usually due to a missing default constructor");
				}
				pair.third = (T3) ((Copyable) third).copyTo(pair.third, true);
			}
			else
			{
				pair.third = third;
			}
		}
		else
		{
			// Shallow copy: the target shares the element references with this triple.
			pair.first = first;
			pair.second = second;
			pair.third = third;
		}

		return pair;
	}

	@Override
	public String toString()
	{
		return "triple" + ":{" + first + "|" + second + "|" + third + "}";
	}

	/**
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	@SuppressWarnings("unchecked")
	public int compareTo(final Triple<T1, T2, T3> p)
	{
		// Orders by first, then second, then third; a later element is compared only when all
		// earlier ones tie.
		int retval = 0;

		if (!(first instanceof Comparable) || !(p.first instanceof Comparable))
		{
			throw new UnsupportedOperationException(first.getClass().getName()
					+ " does not implement the Comparable interface.");
		}
		retval = ((Comparable<T1>) first).compareTo(p.first);

		if (retval == 0)
		{
			if (!(second instanceof Comparable) || !(p.second instanceof Comparable))
			{
				throw new UnsupportedOperationException(second.getClass().getName()
						+ " does not implement the Comparable interface.");
			}

			retval = ((Comparable<T2>) second).compareTo(p.second);
		}

		if (retval == 0)
		{
			if (!(third instanceof Comparable) || !(p.third instanceof Comparable))
			{
				throw new UnsupportedOperationException(third.getClass().getName()
						+ " does not implement the Comparable interface.");
			}
			retval = ((Comparable<T3>) third).compareTo(p.third);
		}

		return retval;
	}

	/**
	 * @see java.lang.Cloneable#clone()
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone copies the three field references, so the clone is shallow.
		return super.clone();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object p)
	{
		boolean retval = false;

		// Exact class match, so a subclass instance never equals a plain Triple.
		if (p != null && getClass().equals(p.getClass()))
		{
			final Triple<?, ?, ?> pair = (Triple<?, ?, ?>) p;

			// Each element matches if both are the same reference, including both null, or if
			// equals holds.
			retval = (first == pair.first || first != null && first.equals(pair.first))
					&& (second == pair.second || second != null && second.equals(pair.second))
					&& (third == pair.third || third != null && third.equals(pair.third));
		}

		return retval;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// With all elements null the result is 371 * 53 * 53 = 1042139; int overflow wraps
		// silently, which is harmless for hashing.
		int hash = 371;
		hash += first != null ? first.hashCode() : 0;
		hash *= 53;
		hash += second != null ? second.hashCode() : 0;
		hash *= 53;
		hash += third != null ? third.hashCode() : 0;
		return hash;
	}
}
