package com.syrolor.util;

public class GUIDUtil {
	
	/**
	 * Each call builds a new RandomGUID and returns its string form.
	 */
	public static String newGuid() {
		RandomGUID newGuid = new RandomGUID(false);
		return newGuid.toString();
	}
}
