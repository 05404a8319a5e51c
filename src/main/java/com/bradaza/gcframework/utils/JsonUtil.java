/*
 * Treats null, JSON null, an empty object or array, a primitive with empty text and an empty char
 * sequence as empty, and creates a file together with any missing parent folders.
 */
package com.bradaza.gcframework.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * Emptiness and validity tests for JSON values and strings.
 */
public class JsonUtil {

	public static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof JsonElement) {
			JsonElement element = (JsonElement) value;
			if (element.isJsonNull()) {
				return true;
			}
			if (element.isJsonObject()) {
				return ((JsonObject) element).size() == 0;
			}
			if (element.isJsonArray()) {
				return ((JsonArray) element).size() == 0;
			}
			// Any other element is a primitive; e.g. the number 0 gives "0", which is not empty.
			return element.getAsString().isEmpty();
		}
		if (value instanceof CharSequence) {
			return ((CharSequence) value).length() == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	public static boolean isValid(Object value) {
		// Compares toString, so the Java string "null" fails, while a Gson string primitive "null"
		// prints with its quotes and passes.
		return !isEmpty(value) && !"null".equals(value.toString());
	}

	public static boolean createOrExistsFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			// An existing path counts only if it is a file; a folder at that path gives false.
			return file.isFile();
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			return false;
		}
		try {
			// Also false when the file came into being between the check and this call.
			return file.createNewFile();
		} catch (Exception e) {
			return false;
		}
	}
}
