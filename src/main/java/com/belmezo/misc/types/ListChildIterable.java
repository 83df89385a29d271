/*
 * Gives NestedIterator a fixed two-level walk: first rootList's elements, then the elements of the
 * chosen element, which must be a List. Deeper paths yield null, so second-level elements are
 * always leaves.
 */
package com.belmezo.misc.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ListChildIterable implements NestedIterator.NestedIterable {
    ArrayList rootList;

    @Override
    @SuppressWarnings("unchecked")
    public final Iterator iteratorFor(List<Object> path) {
        Iterator it;
        switch (path.size()) {
            case 0:
                it=rootList.iterator();
                break;
            case 1:
                it=((List)path.get(0)).iterator();
                break;
            default:
                it=null;
        }
        return it;
    }
}
