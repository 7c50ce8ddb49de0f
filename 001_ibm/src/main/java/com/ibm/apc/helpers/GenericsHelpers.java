package com.ibm.apc.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Lovely helpers that make it easier to create some of these Java weirdness objects.
 *
 */
public class GenericsHelpers {

	private GenericsHelpers() {
		// prevent instantiation.
	}
	
	public static <K,V> HashMap<K,V> newHashMap() {
		return new HashMap<K,V>();
	}
	public static <K,V> HashMap<K,V> newHashMap(Map<K,V> m) {
		if (null != m) {
			return new HashMap<K,V>(m);
		}
		return new HashMap<K,V>();
	}
	public static <K,V> HashMap<K,V> newHashMap(K k, V v) {
		HashMap<K,V> hm = new HashMap<K,V>();
		hm.put(k, v);
		return hm;
	}

	public static <K,V> ConcurrentHashMap<K,V> newConcurrentHashMap() {
		return new ConcurrentHashMap<K,V>();
	}
	public static <K,V> ConcurrentHashMap<K,V> newConcurrentHashMap(Map<K,V> m) {
		if (null != m) {
			return new ConcurrentHashMap<K,V>(m);
		}
		return new ConcurrentHashMap<K,V>();
	}
	public static <K,V> ConcurrentHashMap<K,V> newConcurrentHashMap(K k, V v) {
		ConcurrentHashMap<K,V> hm = new ConcurrentHashMap<K,V>();
		hm.put(k, v);
		return hm;
	}
	
	public static <K,V> HashMap<K,V> newLinkedHashMap() {
		return new LinkedHashMap<K,V>();
	}
	public static <K,V> HashMap<K,V> newLinkedHashMap(Map<K,V> m) {
		if (null != m) {
			return new LinkedHashMap<K,V>(m);
		}
		return new LinkedHashMap<K,V>();
	}
	public static <K,V> HashMap<K,V> newLinkedHashMap(K k, V v) {
		LinkedHashMap<K,V> hm = new LinkedHashMap<K,V>();
		hm.put(k, v);
		return hm;
	}
	
	public static <K,V> TreeMap<K,V> newTreeMap() {
		return new TreeMap<K,V>();
	}
	public static <K,V> TreeMap<K,V> newTreeMap(Comparator<K> comp) {
		return new TreeMap<K,V>(comp);
	}
	public static <K,V> TreeMap<K,V> newTreeMap(Map<K,V> m) {
		if (null != m) {
			return new TreeMap<K,V>(m);
		}
		return new TreeMap<K,V>();
	}
	public static <K,V> TreeMap<K,V> newTreeMap(K k, V v) {
		TreeMap<K,V> hm = new TreeMap<K,V>();
		hm.put(k, v);
		return hm;
	}
	
	public static <K> HashSet<K> newHashSet() {
		return new HashSet<K>();
	}
	public static <K> HashSet<K> newHashSet(int size) {
		return new HashSet<K>(size);
	}
	public static <K,V> HashSet<K> newHashSet(Collection<K> c) {
		if (null != c) {
			return new HashSet<K>(c);
		}
		return new HashSet<K>();
	}
	public static <K> HashSet<K> newHashSet(K k) {
		HashSet<K> hm = new HashSet<K>();
		if (null != k) {
			hm.add(k);
		}
		return hm;
	}
	
	public static <K> LinkedHashSet<K> newLinkedHashSet() {
		return new LinkedHashSet<K>();
	}
	public static <K> LinkedHashSet<K> newLinkedHashSet(int size) {
		return new LinkedHashSet<K>(size);
	}
	public static <K,V> LinkedHashSet<K> newLinkedHashSet(Collection<K> c) {
		if (null != c) {
			return new LinkedHashSet<K>(c);
		}
		return new LinkedHashSet<K>();
	}
	public static <K> LinkedHashSet<K> newLinkedHashSet(K k) {
		LinkedHashSet<K> hm = new LinkedHashSet<K>();
		if (null != k) {
			hm.add(k);
		}
		return hm;
	}
	
	public static <K> TreeSet<K> newTreeSet() {
		return new TreeSet<K>();
	}
	public static <K> TreeSet<K> newTreeSet(Comparator<K> comp) {
		return new TreeSet<K>(comp);
	}
	public static <K,V> TreeSet<K> newTreeSet(Collection<K> c) {
		if (null != c) {
			return new TreeSet<K>(c);
		}
		return new TreeSet<K>();
	}
	public static <K> TreeSet<K> newTreeSet(K k) {
		TreeSet<K> hm = new TreeSet<K>();
		if (null != k) {
			hm.add(k);
		}
		return hm;
	}
	
	public static <K> ArrayList<K> newArrayList() {
		return new ArrayList<K>();
	}
	public static <K> ArrayList<K> newArrayList(int size) {
		return new ArrayList<K>(size);
	}
	public static <K> ArrayList<K> newArrayList(Collection<K> c) {
		if (null != c) {
			return new ArrayList<K>(c);
		}
		return new ArrayList<K>();
	}
	public static <K> ArrayList<K> newArrayList(K k) {
		ArrayList<K> hm = new ArrayList<K>();
		if (null != k) {
			hm.add(k);
		}
		return hm;
	}
	
	public static <K> Stack<K> newStack() {
		return new Stack<K>();
	}
	public static <K> Stack<K> newStack(Collection<K> c) {
		Stack<K> s = new Stack<K>();
		s.addAll(c);
		return s;
	}

	public static <K> Vector<K> newVector() {
		return new Vector<K>();
	}
	public static <K> Vector<K> newVector(int initialCapacity) {
		return new Vector<K>(initialCapacity);
	}
	public static <K> Vector<K> newVector(Collection<K> c) {
		if (null != c) {
			return new Vector<K>(c);
		}
		return new Vector<K>();
	}
	
	public static <K> LinkedList<K> newLinkedList() {
		return new LinkedList<K>();
	}
	public static <K> LinkedList<K> newLinkedList(Collection<K> c) {
		if (null != c) {
			return new LinkedList<K>(c);
		}
		return new LinkedList<K>();
	}
	public static <K> LinkedList<K> newLinkedList(K k) {
		LinkedList<K> hm = new LinkedList<K>();
		if (null != k) {
			hm.add(k);
		}
		return hm;
	}
	
	/**
	 * A simple implementation of Java's herky-jerky Entry class.
	 */
	private static class MyEntry<K,V> implements Map.Entry<K,V> {
		private K k;
		private V v;
		public MyEntry(K ke, V va) {
			k = ke;
			v = va;
		}
		@Override
		public K getKey() {
			return k;
		}
		@Override
		public V getValue() {
			return v;
		}
		@Override
		public V setValue(V arg0) {
			V resOld = v;
			v = arg0;
			return resOld;
		}
		public boolean equals(Object o) {
			boolean resB = false;
			if (o == this) {
				resB = true;
			} else if (o instanceof Map.Entry<?,?>) {
				Map.Entry<?,?> e2 = (Map.Entry<?, ?>) o;
				Object k1 = this.getKey();
				Object k2 = e2.getKey();
				if ((k1 == k2) || ((null != k1) && (k1.equals(k2)))) {
					Object v1 = this.getValue();
					Object v2 = e2.getValue();
					if ((v1 == v2) || ((null != v1) && (v1.equals(v2)))) {
						resB = true;
					}
				}
			}
			return resB;
		}
		public int hashCode() {
			return (null == getKey() ? 0 : getKey().hashCode()) 
					^ (null == getValue() ? 0 : getValue().hashCode());
		}
		public String toString() {
			return "{MyEntry k="+getKey() + ",v="+ getValue() + "}";
		}
	};
	
	public static <K,V> Map.Entry<K,V> newEntry(K k, V v) {
		return new MyEntry<K,V>(k,v);
	}

	
	////////
	//////// QUEUES
	////////////
	
	public static <K> BlockingQueue<K> newLinkedBlockingQueue() {
		return new LinkedBlockingQueue<K>();
	}
	public static <K> BlockingQueue<K> newLinkedBlockingQueue(int maxSize) {
		return new LinkedBlockingQueue<K>(maxSize);
	}
	public static <K> BlockingQueue<K> newLinkedBlockingQueue(Collection<K> c) {
		if (null != c) {
			return new LinkedBlockingQueue<K>(c);
		}
		return new LinkedBlockingQueue<K>();
	}
	public static <K> BlockingQueue<K> newLinkedBlockingQueue(K k) {
		BlockingQueue<K> hm = new LinkedBlockingQueue<K>();
		if (null != k) {
			hm.add(k);
		}
		return hm;
	}
	
	public static <K> BlockingQueue<K> newArrayBlockingQueue(int maxSize) {
		return new ArrayBlockingQueue<K>(maxSize);
	}
	
	////////
	//////// HashMapper Munge Helper
	////////////
	
	/**
	 * Our lovely Mungian helper, let's send any incoming Collection through this gaping maw and it will gurgle and produce an output
	 * Collection that is a "view" of the original Collection.
	 * Useful any time you want to adapt a Collection from another type to a new output one using some form of munge.
	 * Instead of a one-to-one copy of each element to a new element,
	 * each output element just hits through to it's original Collection.
	 * Which means our output Collection has it's size() and iterator() all dependent on the underlying Collection.
	 * 
	 * What you get back is under control of you and your munge.
	 * Do the typical one-to-many casting, such as from a Map's keySet(), which returns Collection<K> to a collection<Map.Entry<K,V>>.
	 * That would normally require a for loop for each element in your keyset and, for each entry you'd have to look up the map's value
	 * for that key. Then you'd have some nicely formed Collection. 
	 * Well, the problem is that doing this for a large map can take a while. Also, depending on what exactly you do, it 
	 * doesn't reflect the changing nature of the underlying Map, since you created a new Collection for every entry.
	 * 
	 * This madness clamps back into the same underlying Collection, built in iterator over it, and allows you to transform
	 * the outgoing type to a whole new thing.
	 * 
	 * @param input Our input Collection, not copied, internally references that beast.
	 * @param munge Our class to switch the values. It is never cloned or copied, don't mess around underneath... badness can occur.
	 * @return A Collection of our new type output that has some existing relationship to the input Collection.
	 */
	public static <O,I> Collection<O> newCollectionMunger(Collection<I> input, CollectionMunger.CollectionMunge<O,I> munge) {
		return new CollectionMunger<O, I>(input, munge);
	}
	
	public static <K> Collection<K> newCollectionJoiner() {
		return new CollectionJoiner<K>();
	}
	public static <K> Collection<K> newCollectionJoiner(Collection<? extends K>... k) {
		return new CollectionJoiner<K>(k);
	}
}
