/*
 * Thin wrappers that send messages to android.util.Log under one fixed tag, one method per
 * priority level.
 */
package com.selnorio.plugin.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class GameLog {
	private static final String TAG = "GAMELOG";

	public static void log_d(String msg) {
		Log.d(TAG, msg);
	}

	public static void log_i(String msg) {
		Log.i(TAG, msg);
	}

	public static void log_e(String msg) {
		Log.e(TAG, msg);
	}

	public static void log_w(String msg) {
		Log.w(TAG, msg);
	}
}
