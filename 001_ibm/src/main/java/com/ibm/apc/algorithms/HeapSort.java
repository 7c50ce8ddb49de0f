package com.ibm.apc.algorithms;

import java.util.Arrays;

public class HeapSort {

	public static int[] sortNonDecreasing(int[] values) {
		float[] temp = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			temp[i] = values[i];
		}
		return sortNonDecreasing(temp);
	}

	public static int[] sortNonDecreasing(float[] values) {

		try {

			int[] order = new int[values.length];
			for (int i = 0; i < order.length; i++) {
				order[i] = i;
			}

			// run heapsort
			// build a heap structure from the array values
			buildHeap(order, values);

			int heapEnd = order.length - 1;

			for (int i = order.length - 1; i >= 1; i--) {
				// Swap first (root) and last (item i) element of heap.
				int temp = order[0];
				order[0] = order[i];
				order[i] = temp;

				heapEnd--; // decrease size of heap structure by one
				// heapify restores heap structure after swap
				heapify(order, values, 0, heapEnd);
			}
			return order;
		}
		catch (ArrayIndexOutOfBoundsException ex) {
			return getOrderTraditionally(values);
		}
	}
	
	private static int[] getOrderTraditionally(float[] values) {
		float[] maxLoads = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			maxLoads[i] = values[i];
		}
		Arrays.sort(maxLoads);
		boolean[] used = new boolean[values.length];
		int[] order = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			float load = values[i];
			for (int j = 0; j < maxLoads.length; j++) {
				if (!used[j]) {
					if (load == maxLoads[j]) {
						order[i] = j;
						used[j] = true;
						break;
					}
				}
			}
		}
		return order;
	}

	private static void buildHeap(int[] a, float[] values) {
		int totalElements = a.length - 1; // length of heap structure
		// heapify portion of a, from the last parent node
		// down to the root node
		for (int parent = a.length / 2; parent >= 0; parent--)
			heapify(a, values, parent, totalElements);
	}

	private static void heapify(int[] a, float[] values, int parent, int totalElements) {
		int left = 2 * parent; // left child (parent * 2^1)
		int right = left + 1; // right child (parent * 2 ^ 1 + 1)
		int maximum = parent; // track which node contains maximum value

		// if left child is larger, set maximum equal to the index of left child
		if (left <= totalElements
			&& values[a[left]] > values[a[maximum]])
			maximum = left;

		// if right child is larger, set maximum equal to the index of right
		// child
		if (right <= totalElements
			&& values[a[right]] > values[a[maximum]])
			maximum = right;

		// swap parent and maximum element from this point onwards, and call
		// heapify on this swapped node. This ensures we don't break the
		// necessary
		// ordering of a heap structure
		if (maximum != parent) {
			int temp = a[parent];
			a[parent] = a[maximum];
			a[maximum] = temp;
			heapify(a, values, maximum, totalElements);
		}
	}


}
