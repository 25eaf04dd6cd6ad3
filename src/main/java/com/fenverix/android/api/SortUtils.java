package com.fenverix.android.api;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A plain stable merge sort: items that compare equal keep their order.
 */
public class SortUtils {

	/**
	 * Sorts list in place; on a tie the earlier item stays first.
	 */
	public static final <T> void sort(ArrayList<T> list, Comparator<? super T> comparator) {
		ArrayList<T> buffer = new ArrayList<T>(list);
		mergeSort(list, buffer, 0, list.size(), comparator);
	}

	private static final <T> void mergeSort(ArrayList<T> list, ArrayList<T> buffer, int from, int to,
			Comparator<? super T> comparator) {
		if (to - from < 2) {
			return;
		}
		int mid = (from + to) >>> 1;
		mergeSort(list, buffer, from, mid, comparator);
		mergeSort(list, buffer, mid, to, comparator);
		for (int i = from; i < to; i++) {
			buffer.set(i, list.get(i));
		}
		int left = from;
		int right = mid;
		for (int i = from; i < to; i++) {
			if (right >= to || (left < mid && comparator.compare(buffer.get(left), buffer.get(right)) <= 0)) {
				list.set(i, buffer.get(left++));
			} else {
				list.set(i, buffer.get(right++));
			}
		}
	}
}
