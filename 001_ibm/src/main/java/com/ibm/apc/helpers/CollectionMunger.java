package com.ibm.apc.helpers;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * Makes a collection that changes the outputs of the iterator. Useful, trouble free way to change out the returns of a collection.
 * 
 * A good example of the utility of this class is the difference between a Map's keySet() vs. an ArrayList cretaed based on the value of the entrySet.
 * The keySet will reflect any changes in the underlying Map.
 * Whereas once you create a new ArrayList and populate it w/ the entries, you have no connection between the Map and the ArrayList, so modifications
 * in one will not show up in the other.
 * That's normally what you want, but on large maps, the deep copy could take a while. Using this you don't have that lag, but losing the deep copy,
 * you also don't get the ability to modify the Map if you are iterating over it. 
 * 
 * Can't just return a bunch of the same values as that is when there is a direct connection, hence the munge class that handles each element.
 * 
 *
 * @param <O> Our output type, what the new collection will look like.
 * @param <I> What is the underlying collection's elements' types.
 */
public class CollectionMunger<O,I> implements Collection<O> {

	/**
	 * Our collection to be munged.
	 */
	private final Collection<I> underlying;
	
	/**
	 * Our manufacturer of deeper objects. 
	 */
	public interface CollectionMunge<O,I> {
		O mungeOneItem(I i);
	}
	/**
	 * Converts each underlying element into an output element.
	 */
	private final CollectionMunge<O, I> mungificator;
		
	/**
	 * Constructor. Takes some underlying Collection that this will munge on the way out.
	 * @param underlying The Collection of stuff.
	 * @param mungificator Our mungin' mungifier.
	 */
	public CollectionMunger(Collection<I> underlying, CollectionMunge<O, I> mungificator) {
		// The collection is held, not copied, so the view shows any later changes to it.
		this.underlying = underlying;
		this.mungificator = mungificator;
	}
	
	/**
	 * Our private iterator class in which the magic happens. Delegates it's calls to the underlying iterator, but 
	 * converts the values on the way out.
	 */
	private class MungingIterator implements Iterator<O> {

		/**
		 * Iterator over the underlying collection.
		 */
		private Iterator<I> innerIterator;
		
		/**
		 * Constructor, creates our inner iterator.
		 */
		public MungingIterator() {
			innerIterator = underlying.iterator();
		}
		
		@Override
		public boolean hasNext() {
			return innerIterator.hasNext();
		}

		@Override
		public O next() {
			I oNext = innerIterator.next();
			// Each element is converted again on every iteration. Nothing is cached, so two passes
			// may return different objects.
			return mungificator.mungeOneItem(oNext);
		}

		@Override
		public void remove() {
			// Removal through the iterator reaches the underlying collection, even though
			// remove(Object) on this view throws.
			innerIterator.remove();
		}		
	}
	
	
	@Override
	public boolean contains(Object a) {
		for(O oO : this) {
			// Compares the converted values, not the underlying ones, so every element is
			// converted. A null argument matches only a null output.
			if ((a == oO) || (null != oO && oO.equals(a))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> arg0) {
		for(Object o : arg0) {
			if (false == this.contains(o)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		// The underlying emptiness is used directly, since every element gives exactly one output.
		return underlying.isEmpty();
	}

	@Override
	public Iterator<O> iterator() {
		return new MungingIterator();
	}

	@Override
	public int size() {
		// One output per underlying element, so the underlying size is the view's size.
		return underlying.size();
	}

	@Override
	public Object[] toArray() {
		Object[] arResult = new Object[size()];
		int i=0;
		for(O oO : this) {
			arResult[i] = oO;
			i++;
		}
		return arResult;
	}

	@SuppressWarnings("unchecked")
	public <T> T[] toArray(T[] a) {
        final int size = size();
        if (a.length < size) {
            // Follows the Collection.toArray contract: reuse the array if it is big enough,
            // otherwise make one of the same component type, and null-terminate any extra room.
            a = (T[]) Array.
                newInstance(a.getClass().getComponentType(), size);
        }
        Iterator<O> it = this.iterator();
        Object[] result = a;
        for (int i = 0; i < size; i++) {
            result[i] = it.next();
        }
        if (a.length > size) {
            a[size] = null;
        }
        return a;
    }

	
	////////////////////////////// All the "manipulators". Which are right out at this point, throw em' a error. Cuz they can't be real easily splitted down to the parent collection.

	@Override
	public boolean add(O arg0) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean addAll(Collection<? extends O> arg0) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean removeAll(Collection<?> arg0) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean retainAll(Collection<?> arg0) {
		throw new UnsupportedOperationException();
	}
}
