/*
 * Holds charset names as public static, non-final and therefore reassignable, fields.
 */
package com.syrolor.util;

public class CharSet {
	public static String GB2312 = "gb2312";
	public static String GBK = "GBK";
	public static String UTF8 = "utf-8";
}
