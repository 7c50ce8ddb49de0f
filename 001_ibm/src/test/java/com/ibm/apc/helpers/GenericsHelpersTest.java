/*
 * Checks the GenericsHelpers collection factories and entries, the joiner that presents several
 * collections as one, and CollectionMunger, a mapped live view of another collection.
 */
package com.ibm.apc.helpers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;

class GenericsHelpersTest {
	@Test
	void factoriesCopyAndTolerateNull() {
		Map<String, Integer> map = new TreeMap<>(Map.of("a", 1));
		// The copy is taken at creation, so putting b into the source afterwards leaves the copy
		// with a alone.
		Map<String, Integer> copy = GenericsHelpers.newHashMap(map);
		map.put("b", 2);
		assertEquals(Map.of("a", 1), copy);
		// A null source yields an empty collection rather than an exception, here and for the set
		// and linked list below.
		assertTrue(GenericsHelpers.newConcurrentHashMap((Map<String, Integer>) null).isEmpty());
		assertEquals(Map.of("k", "v"), GenericsHelpers.newLinkedHashMap("k", "v"));
		assertTrue(GenericsHelpers.newHashSet((String) null).isEmpty());
		assertEquals(List.of("x"), GenericsHelpers.newArrayList("x"));
		assertTrue(GenericsHelpers.newLinkedList((Collection<String>) null).isEmpty());
		assertEquals(List.of("a", "b"), new ArrayList<>(GenericsHelpers.newTreeSet(List.of("b", "a"))));
		// With capacity 1, the second offer is refused.
		BlockingQueue<Integer> queue = GenericsHelpers.newLinkedBlockingQueue(1);
		assertTrue(queue.offer(1));
		assertFalse(queue.offer(2));

		Map.Entry<String, Integer> entry = GenericsHelpers.newEntry("k", 1);
		Map.Entry<String, Integer> same = new AbstractMap.SimpleEntry<>("k", 1);
		assertEquals(same, entry);
		assertEquals(entry, same);
		assertEquals(same.hashCode(), entry.hashCode());
		// setValue returns the old 1; with value 2 the entry no longer equals the ("k", 1) entry.
		assertEquals(1, entry.setValue(2));
		assertFalse(entry.equals(same));
		// A null key and value compare equal to a plain entry holding nulls.
		assertTrue(GenericsHelpers.newEntry(null, null).equals(new AbstractMap.SimpleEntry<>(null, null)));
	}

	@Test
	@SuppressWarnings("unchecked")
	void joinerRunsOverSeveralCollectionsAsOne() {
		// The null argument is skipped and the empty list adds nothing; add appends 4L after the
		// last collection's elements.
		Collection<Number> joined = GenericsHelpers.newCollectionJoiner(List.of(1, 2), List.of(), null, Set.of(3.5));
		joined.add(4L);
		assertEquals(4, joined.size());
		assertFalse(joined.isEmpty());
		assertEquals(List.of(1, 2, 3.5, 4L), new ArrayList<>(joined));
		assertTrue(joined.contains(3.5));
		assertFalse(joined.contains(3));
		assertTrue(joined.containsAll(List.of(4L, 1)));
		assertArrayEquals(new Object[] { 1, 2, 3.5, 4L }, joined.toArray());
		// A larger array is filled in order, the slot after the last element is set to null and
		// the rest are kept, as Collection.toArray specifies. A too-small array gets a new one of
		// size 4.
		Number[] big = joined.toArray(new Number[] { 9, 9, 9, 9, 9, 9 });
		assertArrayEquals(new Number[] { 1, 2, 3.5, 4L, null, 9 }, big);
		assertEquals(4, joined.toArray(new Number[0]).length);

		Iterator<Number> it = joined.iterator();
		for (int i = 0; i < 4; i++)
			it.next();
		assertFalse(it.hasNext());
		assertThrows(NoSuchElementException.class, it::next);
		// The joiner refuses removal, though it accepts add.
		assertThrows(UnsupportedOperationException.class, () -> joined.remove(1));
		assertTrue(GenericsHelpers.newCollectionJoiner().isEmpty());

		// A null added to the joiner is kept and returned in order by both the iterator and
		// toArray.
		Collection<Number> withNull = GenericsHelpers.newCollectionJoiner(List.of(1));
		withNull.add(null);
		withNull.add(2);
		List<Number> seen = new ArrayList<>();
		for (Number n : withNull)
			seen.add(n);
		assertEquals(Arrays.asList(1, null, 2), seen);
		assertArrayEquals(new Object[] { 1, null, 2 }, withNull.toArray());
		assertFalse(GenericsHelpers.newCollectionJoiner().iterator().hasNext());
	}

	@Test
	void mungerIsALiveViewOfTheUnderlyingCollection() {
		List<String> words = new ArrayList<>(List.of("one", "three"));
		// Lengths are computed on each access, so adding sixteen to the words shows up as 7 at
		// once.
		Collection<Integer> lengths = GenericsHelpers.newCollectionMunger(words, String::length);
		assertEquals(List.of(3, 5), new ArrayList<>(lengths));
		words.add("sixteen");
		assertEquals(3, lengths.size());
		assertTrue(lengths.contains(7));
		assertTrue(lengths.containsAll(List.of(3, 7)));
		assertFalse(lengths.contains(4));
		assertArrayEquals(new Integer[] { 3, 5, 7 }, lengths.toArray(new Integer[0]));

		Iterator<Integer> it = lengths.iterator();
		// Removing through the view's iterator removes one from the words list.
		it.next();
		it.remove();
		assertEquals(List.of("three", "sixteen"), words);
		assertThrows(UnsupportedOperationException.class, () -> lengths.add(1));
		words.clear();
		assertTrue(lengths.isEmpty());
		// On an empty source, toArray into a longer array writes null into its first slot.
		assertNull(new CollectionMunger<Integer, String>(words, String::length).toArray(new Integer[] { 1 })[0]);
	}
}
