/*
 * Small static string helpers: an emptiness check and two joins that put the separator only
 * between elements, never before the first or after the last.
 */
package com.syrolor.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 用分隔符连接各值，如 [1, "a"] 与 " , " 得 "1 , a"
	 */
	public static String join(Object[] values, String separator) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				buffer.append(separator);
			}
			// StringBuffer.append(Object) writes a null element as "null".
			buffer.append(values[i]);
		}
		return buffer.toString();
	}

	/**
	 * 字符重复 count 次，以逗号分隔，如 joinChar('?', 3) 得 "?,?,?"
	 */
	public static String joinChar(char c, int count) {
		StringBuffer buffer = new StringBuffer();
		// A count of zero or less gives an empty string.
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				buffer.append(",");
			}
			buffer.append(c);
		}
		return buffer.toString();
	}
}
