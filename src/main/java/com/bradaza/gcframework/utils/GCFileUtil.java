/*
 * Tells whether a path names an existing regular file; null, blank or directory paths give false.
 */
package com.bradaza.gcframework.utils;

import java.io.File;

/**
 * File checks.
 */
public class GCFileUtil {

	public static boolean isFileExists(String path) {
		return path != null && !path.trim().isEmpty() && new File(path).isFile();
	}
}
