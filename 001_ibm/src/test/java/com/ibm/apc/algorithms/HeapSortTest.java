/*
 * Checks that HeapSort.sortNonDecreasing, given float or int values, returns their indices ordered
 * by rising value.
 */
package com.ibm.apc.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class HeapSortTest {

    @Test
    void sortsIndicesByValue() {
        assertArrayEquals(new int[] { 1, 2, 0 }, HeapSort.sortNonDecreasing(new float[] { 3, 1, 2 }));
        int[] values = { 7, 2, 9, 2, 5, -1 };
        int[] order = HeapSort.sortNonDecreasing(values);
        assertEquals(values.length, order.length);
        // Index 5 holds -1, the smallest value, so it must come first; the two 2s at indices 1 and
        // 3 may come in either order, so the rest is only checked pairwise.
        assertEquals(5, order[0]);
        for (int i = 1; i < order.length; i++) {
            assertTrue(values[order[i - 1]] <= values[order[i]], "order " + Arrays.toString(order));
        }
    }
}
