/*
 * True only for null or zero-length text; text of only spaces counts as non-empty.
 */
package com.dh.framework.utils;

public class DHTextUtils {
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
