/*
 * Joins any number of values into one logcat line and writes it at a given priority, under the
 * framework tag unless logWithTag names another. Every call reads the one shared Config, so a
 * change made through getConfig applies from the next log line on.
 */
package com.bradaza.gcframework.utils;

import android.util.Log;

import com.bradaza.gcframework.config.FrameworkConstants;

/**
 * Framework logging to logcat under the framework's tag; switched by its Config.
 */
public class GCLogUtil {

	public static class Config {
		private boolean logEnabled = true;
		private boolean localLogMode = false;

		public Config setLogEnabled(boolean logEnabled) {
			this.logEnabled = logEnabled;
			return this;
		}

		public Config setLocalLogMode(boolean localLogMode) {
			this.localLogMode = localLogMode;
			return this;
		}
	}

	/**
	 * One shared instance for the whole process; its setters return it so they chain, as in
	 * getConfig().setLogEnabled(false).
	 */
	private static final Config CONFIG = new Config();

	public static Config getConfig() {
		return CONFIG;
	}

	public static void e(Object... contents) {
		print(Log.ERROR, FrameworkConstants.frameworkName, contents);
	}

	public static void d(Object... contents) {
		print(Log.DEBUG, FrameworkConstants.frameworkName, contents);
	}

	public static void log(Object... contents) {
		print(Log.DEBUG, FrameworkConstants.frameworkName, contents);
	}

	public static void info(Object content) {
		print(Log.INFO, FrameworkConstants.frameworkName, content);
	}

	public static void logWithTag(String tag, String message) {
		print(Log.DEBUG, tag, message);
	}

	private static void print(int priority, String tag, Object... contents) {
		// Printing is skipped only when both flags are false; either flag alone keeps logging on.
		if (!CONFIG.logEnabled && !CONFIG.localLogMode) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Object content : contents) {
			if (sb.length() > 0) {
				sb.append(" | ");
			}
			// A Throwable is written with its full stack trace, any other value through
			// String.valueOf, so null prints as "null"; e.g. ("a", 1) gives "a | 1".
			sb.append(content instanceof Throwable ? Log.getStackTraceString((Throwable) content) : String.valueOf(content));
		}
		Log.println(priority, tag, sb.toString());
	}
}
