package com.bradaza.gcframework.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encoding of a text for one URL query value: Base64 of the UTF-8 text, URL-encoded.
 */
public class StringUtil {

	public static String encode(String text) {
		try {
			// NO_WRAP keeps the Base64 on one line. The '+', '/' and '=' it may hold are then
			// URL-encoded, e.g. '=' becomes %3D.
			String base64 = Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
			return URLEncoder.encode(base64, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
