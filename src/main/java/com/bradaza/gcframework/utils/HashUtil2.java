package com.bradaza.gcframework.utils;

/**
 * Upper-case hex MD5 of a text, used for the request sign and the session id.
 */
public class HashUtil2 {

	public static String hash(String text) {
		return HashUtil.hash(text).toUpperCase();
	}
}
