/*
 * Joins several collections into one Collection view without copying their elements. addAll keeps
 * a reference to each non-empty collection in a list, add wraps a single element in a singleton
 * set, and both add to a cached size. The iterator walks that list in insertion order, draining
 * each collection before moving to the next. Lookups ask every member collection in turn, and
 * every removal method throws.
 */
package com.ibm.apc.helpers;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Awesome little class that takes in a sequence of collections and lets you loop over them as if were a single 
 * collection.
 *
 * @param <A> The common type of all those collections.
 */
public class CollectionJoiner<A> implements Collection<A> {

    /**
     * All the collections inside this.
     */
    private final List<Collection<? extends A>> allColls = GenericsHelpers.newArrayList();
    /**
     * Cached size.
     */
    private int allSize = 0;

    /**
     * Initialize empty.
     */
    public CollectionJoiner() {
    }

    /**
     * Initialize by adding a whole bunch of collections.
     */
    public CollectionJoiner(Collection<? extends A>... allCC) {
        // Each argument goes through addAll, so null or empty collections among the varargs are
        // dropped.
        this();
        for (Collection<? extends A> cc : allCC) {
            this.addAll(cc);
        }
    }

    /**
     * Add a collection to this.
     * @return true always.
     */
    public boolean addAll(Collection<? extends A> addC) {
        // Skipping null and empty collections means every stored collection has at least one
        // element when added, which JoiningIterator relies on when it moves from one collection to
        // the next.
        if ((null != addC) && addC.iterator().hasNext()) {
            allColls.add(addC);
            // The size is counted once, when the collection is added, so later changes to that
            // collection show up in iteration but not in size().
            allSize += addC.size();
        }
        return true;
    }

    /**
     * Add a single object to this, will wrap it in a singleton set.
     */
    public boolean add(A toAdd) {
        allColls.add(Collections.singleton(toAdd));
        allSize++;
        return true;
    }

    public Object[] toArray() {
        Object[] arResult = new Object[size()];
        int i = 0;
        for (A a : this) {
            arResult[i] = a;
            i++;
        }
        return arResult;
    }

    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] a) {
        final int size = size();
        // The array is built by reflection with the same component type as the given array, so a
        // too-short String[] still yields a String[].
        if (a.length < size) {
            a = (T[]) Array.newInstance(a.getClass().getComponentType(), size);
        }
        Iterator<A> it = this.iterator();
        Object[] result = a;
        for (int i = 0; i < size; i++) {
            result[i] = it.next();
        }
        // When the array is longer than needed, the slot just past the data is set to null; with
        // size 2 and length 5, a[2] becomes null.
        if (a.length > size) {
            a[size] = null;
        }
        return a;
    }

    public boolean contains(Object o) {
        for(Collection<? extends A> oneColl : allColls) {
            if (oneColl.contains(o)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsAll(Collection<?> c) {
        for (Object o : c) {
            if (false == this.contains(o)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Our inner class for the iterator that hops around.
     */
    private class JoiningIterator implements Iterator<A> {

        private Iterator<Collection<? extends A>> collIt = null;
        private Collection<? extends A> currColl = null;
        private Iterator<? extends A> currIt = null;

        /**
         * With no collections, collIt becomes null and currIt stays null, so hasNext is false and
         * next throws at once.
         */
        public JoiningIterator() {
            collIt = allColls.iterator();
            if (collIt.hasNext()) {
                currColl = collIt.next();
                currIt = currColl.iterator();
            } else {
                collIt = null;
            }
        }

        public boolean hasNext() {
            return ((null != currIt) && currIt.hasNext())
                    || ((null != collIt) && collIt.hasNext());
        }

        public A next() {
            A resA = null;
            if (null != currIt) {
                resA = currIt.next();
                // The iterator moves to the next collection as soon as the current one runs out,
                // so hasNext can check only the current iterator and the list iterator.
                if (false == currIt.hasNext()) {
                    if (false == collIt.hasNext()) {
                        currColl = null;
                    } else {
                        currColl = collIt.next();
                        currIt = currColl.iterator();
                    }
                }
            } else {
                throw new NoSuchElementException("Nothing left.");
            }
            return resA;
        }

        public void remove() {
            throw new java.lang.IllegalStateException("Not supported.");
        }
    }

    public Iterator<A> iterator() {
        return new JoiningIterator();
    }

    public int size() {
        return allSize;
    }

    public boolean isEmpty() {
        return 0 == allSize;
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }

    public boolean remove(Object o) {
        throw new UnsupportedOperationException();
    }

    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }
}
