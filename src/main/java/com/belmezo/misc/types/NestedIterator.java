/*
 * Walks a tree depth-first and yields only its leaves. For the path of values chosen so far,
 * source returns an iterator over that node's children, or null for a leaf. hasNext looks ahead
 * and caches the next leaf in pending, and next() goes through hasNext, so callers may use either
 * order.
 */
package com.belmezo.misc.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class NestedIterator<T> implements Iterator<T> {

       private NestedIterable source;
       /**
        * Stack of open iterators, deepest last; null before the first hasNext and empty once the
        * walk has ended.
        */
       private ArrayList<Iterator> iterators;
       /**
        * Path handed to source; values.get(i) is the element last taken from iterators.get(i), so
        * both lists always have the same length.
        */
       private ArrayList<Object> values;

       private boolean hasPending;
       private Object pending;

       @Override
       public boolean hasNext() {
           if (hasPending) return true;

           Iterator it;

           if (iterators==null) {
               iterators=new ArrayList<Iterator>();
               values=new ArrayList<Object>();

               // push all children until the first non-iterable found
               descend();

           } else if (iterators.isEmpty())
               return false;

           else {
               it=currentIterator();

               if (it.hasNext()) {
                   hasPending=true;
                   pending=it.next();
                   // Replaces the value at this depth before descending, so source receives the
                   // new sibling's path.
                   values.set(values.size()-1,pending);
                   descend();

               } else {
                   // find parent iterator with more items
                   do {
                       // Pops both stacks together to keep them aligned.
                       iterators.remove(iterators.size()-1);
                       values.remove(values.size()-1);
                       if (iterators.isEmpty())
                           return false;
                       it=currentIterator();
                   } while (!it.hasNext());

                   hasPending=true;
                   pending=it.next();
                   values.set(values.size()-1,pending);

                   // push to next non-iterator
                   descend();
               }
           }
           return hasPending;
       }

       @Override
       public T next() {
           if (!hasNext())
               throw new NoSuchElementException();
           hasPending=false;
           return (T)pending;
       }

       @Override
       public void remove() {
           currentIterator().remove();
       }

       private Iterator currentIterator() {
           return iterators.get(iterators.size()-1);
       }

       /**
        * With ListChildIterable and a root of [[a,b],[c]], this yields a, b, c in that order.
        */
       private void descend() {
           Iterator it;
           Object value;

           // descend to deepest non-empty, non-null iterator
           while ((it=source.iteratorFor(values))!=null && it.hasNext()) {
               value=it.next();
               iterators.add(it);
               values.add(value);
               // Each deeper step overwrites pending, so only the deepest value reached is
               // yielded: one whose child iterator is null or empty.
               hasPending=true;
               pending=value;
           }
       }

       public static interface NestedIterable {
           Iterator iteratorFor(List<Object> path);
       }
   }
