/*
 * Gives NestedIterator the children of a path: rootIterator for an empty path, otherwise the last
 * path element itself if it is an Iterator (handed over and so consumed), or its iterator() if it
 * is an Iterable. Null elements, other objects and elements whose class is exactly excludedClass
 * yield null and become leaves.
 */
package com.belmezo.misc.types;

import java.util.Iterator;
import java.util.List;

class ChildIterable implements NestedIterator.NestedIterable {
    Iterator rootIterator;
    Class excludedClass;

    @Override
    @SuppressWarnings("unchecked")
    public final Iterator iteratorFor(List<Object> path) {
        Iterator it;
        Object parent;
        if (path.isEmpty())
            it=rootIterator;
        else {
            parent=path.get(path.size()-1);
            if (parent==null || parent.getClass()==excludedClass)
                it=null;
            else if (parent instanceof Iterator)
                it=(Iterator)parent;
            else if (parent instanceof Iterable)
                it=((Iterable)parent).iterator();
            else
                it=null;
        }
        return it;
    }
}
