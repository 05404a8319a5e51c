/*
 * Whole-file text input and output, with failures logged and signalled by the return value instead
 * of thrown.
 */
package com.bradaza.gcframework.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes a whole text file as UTF-8.
 */
public class FileTextUtil {

	/**
	 * Returns null on any failure, such as a missing file.
	 */
	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			GCLogUtil.e(e);
			return null;
		}
	}

	/**
	 * Replaces any earlier contents, and returns false, after logging, when the file cannot be
	 * written.
	 */
	public static boolean writeFile(String path, String text) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			GCLogUtil.e(e);
			return false;
		}
	}
}
