/*
 * Fills 16 random bytes once per instance from a shared Random or SecureRandom and keeps them as
 * 32 lowercase hex digits; the dashes are only inserted in toString.
 */
package com.syrolor.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 随机 128 位标识，形如 8-4-4-4-12 位十六进制
 */
public class RandomGUID {
	private static final Random random = new Random();
	private static final SecureRandom secureRandom = new SecureRandom();

	private String hex; // 32 位十六进制

	/**
	 * @param secure true 用 SecureRandom，否则用 Random
	 */
	public RandomGUID(boolean secure) {
		byte[] bytes = new byte[16];
		(secure ? secureRandom : random).nextBytes(bytes);
		StringBuffer buffer = new StringBuffer();
		for (byte b : bytes) {
			// For a negative byte, %02x still gives two digits, e.g. -1 becomes ff.
			buffer.append(String.format("%02x", b));
		}
		hex = buffer.toString();
	}

	public String toString() {
		return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
				+ hex.substring(16, 20) + "-" + hex.substring(20);
	}
}
