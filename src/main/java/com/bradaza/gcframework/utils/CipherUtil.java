package com.bradaza.gcframework.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the SDK protocol (request and reply bodies) and of the cached config row:
 * AES of the UTF-8 text with the given key, carried as Base64 text.
 */
public class CipherUtil {

	public static byte[] encrypt(String key, String plain) {
		try {
			// Returns Base64 bytes, not raw cipher bytes, so the result travels as text.
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			return Base64.encode(sealed, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String key, String cipherText) {
		try {
			// trim drops whitespace around the text, e.g. a trailing newline, before decoding.
			byte[] sealed = Base64.decode(cipherText.trim(), Base64.NO_WRAP);
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(sealed), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key's UTF-8 bytes are the AES key, so they must be 16, 24 or 32 bytes long. Any
		// other length fails as IllegalStateException.
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher;
	}
}
