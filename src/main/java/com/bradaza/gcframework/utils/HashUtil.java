/*
 * Hashes the UTF-8 bytes of a text with MD5 and returns 32 lowercase hex digits; null is hashed as
 * the text "null".
 */
package com.bradaza.gcframework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hex MD5 of a text, in lower case.
 */
public class HashUtil {

	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking yields 0 to 255, so the byte -1 prints as "ff", and %02x pads 10 to
				// "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
