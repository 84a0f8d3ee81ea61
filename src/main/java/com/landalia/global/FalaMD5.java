/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns the 16-byte digest as 32 lower-case
 * hex characters.
 */
package com.landalia.global;

import java.security.MessageDigest;

public class FalaMD5 {
	/** MD5, lower-case hex of the UTF-8 bytes */
	public static String compile(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask widens the signed byte to 0..255, so -1 prints as ff, not ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
