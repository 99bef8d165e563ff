/*
 * Reports whether a string is null or has length zero, as a boxed Boolean.
 */
package com.gardelin.lib.vparser.util;

public class TextUtils {
	public static Boolean isEmpty(String string) {
		return string == null || string.isEmpty();
	}
}
