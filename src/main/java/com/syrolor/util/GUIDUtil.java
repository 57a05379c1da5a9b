/*
 * Returns the string form of a RandomGUID built with the argument false.
 */
package com.syrolor.util;

public class GUIDUtil {
	
	public static String newGuid() {
		return new RandomGUID(false).toString();
	}
}
