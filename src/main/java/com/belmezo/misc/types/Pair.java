/*
 * A mutable two-element tuple with public fields. It orders pairs by first and then by second, and
 * counts two pairs as equal when both elements are equal or both are null. copy and copyTo fill a
 * target pair, either sharing the element references or, when deep, copying Copyable elements
 * through their own copyTo. clone is Object's field-by-field copy, so a clone shares the elements.
 */
package com.belmezo.misc.types;

import com.belmezo.misc.exception.CopyException;

import java.io.Serializable;

public class Pair<T1,T2>
implements
    Serializable,
    Cloneable,
    Comparable<Pair<T1,T2>> {

    private static final long serialVersionUID = 3120617708832336529L;

    public T1 first=null;
    public T2 second=null;

    public Pair() {}

    /**
     * Shallow: the new pair shares o's element references, and a null o throws
     * NullPointerException.
     */
    public Pair(Pair<T1,T2> o) {
        this.first=o.first;
        this.second=o.second;
    }

    public Pair(T1 t1, T2 t2) {
        this.first=t1;
        this.second=t2;
    }

    @Override
    public String toString() {
        return "pair:{"+first+"|"+second+"}";
    }

    public Pair<T1,T2> copy(boolean deep) throws CopyException {
        return copyTo(new Pair<T1,T2>(),deep);
    }

    /**
     * A null target returns null instead of throwing; otherwise the given target object is filled
     * and returned.
     */
    public Pair<T1,T2> copyTo(Pair<T1,T2> value, boolean deep) throws CopyException {
        Pair<T1,T2> ret;

        if (value==null)
            ret=null;
        else if (deep) {
            // Checked before anything is written, so a null element, which matches none of the
            // types, makes a deep copy fail and leaves the target untouched.
            if ((!(first instanceof Number || first instanceof String || first instanceof Copyable)) || (!(second instanceof Number || second instanceof String || second instanceof Copyable)))
                throw new CopyException("elements must be an instance of Number, String or an implementation of Copyable");

            // Number and String elements are assigned by reference; only Copyable ones are copied,
            // into the target's existing element if it has one.
            if (first instanceof Copyable) {
                try {
                    // Creates an instance through the no-arg constructor when the target slot is
                    // empty; copyTo then copies the state of first into the target element.
                    if (value.first==null) value.first=(T1)first.getClass().newInstance();
                } catch (Exception e) {
                    throw new CopyException("can't create copy of first, reason: "+e.getClass().getName()+"("+e.getMessage()+") usually due to a missing default constructor");
                }
                value.first=(T1)((Copyable)first).copyTo(value.first,true);
            } else
                value.first=first;

            if (second instanceof Copyable) {
                try {
                    // Same as for first, using second's runtime class.
                    if (value.second==null) value.second=(T2)second.getClass().newInstance();
                } catch (Exception e) {
                    throw new CopyException("can't create copy of second, reason: "+e.getClass().getName()+"("+e.getMessage()+") usually due to a missing default constructor");
                }
                value.second=(T2)((Copyable)second).copyTo(value.second,true);
            } else
                value.second=second;

            ret=value;
        } else {
            value.first=first;
            value.second=second;
            ret=value;
        }

        return ret;
    }

    @Override
    public int compareTo(Pair<T1,T2> o) {
        int ret;
        // Lexicographic: second is compared only when the first elements tie. For example, ("a",2)
        // against ("a",5) gives a negative result from 2 versus 5, while ("a",x) against ("b",y)
        // never looks at second.
        if (first instanceof Comparable && o.first instanceof Comparable) {
            ret=((Comparable)first).compareTo(o.first);
            if (ret==0) {
                if (second instanceof Comparable && o.second instanceof Comparable) {
                    ret=((Comparable)second).compareTo(o.second);
                } else
                    throw new UnsupportedOperationException(second.getClass().getName()+" does not implement "+"the Comparable interface.");
            }
        } else
            throw new UnsupportedOperationException(first.getClass().getName()+" does not implement "+"the Comparable interface.");

        return ret;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret;
        // Requires the exact same class, so a Pair never equals an instance of a subclass, and the
        // reverse also holds.
        if (o==null || !getClass().equals(o.getClass()))
            ret=false;
        else {
            Pair pair=(Pair)o;
            // Null-safe for each element: two nulls are equal, but a null and a non-null are not.
            ret=(first==pair.first || (first!=null && first.equals(pair.first))) && (second==pair.second || (second!=null && second.equals(pair.second)));
        }
        return ret;
    }

    @Override
    public int hashCode() {
        int hash=0;
        if (first!=null) hash+=first.hashCode();
        // Example: element hashes 3 and 4 give (395+3)*79+4 = 31446, and two null elements give
        // 395*79 = 31205; int arithmetic wraps on overflow.
        hash=(395+hash)*79;

        if (second!=null) hash+=second.hashCode();
        return hash;
    }

    /**
     * Because Cloneable is implemented, Object.clone copies both fields without throwing, and the
     * clone shares the element objects.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
