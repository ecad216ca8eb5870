/*
 * Gives a comparator that orders strings with String.compareTo, so "B" sorts before "a" because
 * upper-case letters have lower code values. A null string makes compare throw.
 */
package com.zbar.lib.net;

import java.util.Comparator;

public class SortUtils {

	/** 字符串按字典序排序 */
	public static Comparator<String> getStrComparator() {
		return new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		};
	}
}
