/*
 * Writes timing markers to the debug log only if debug logging for its tag was enabled when the
 * class loaded.
 */
package com.selnorio.plugin.utils;

import android.util.Log;

public class KPILog {
	
	private static final String TAG = "IQIYIGAMESDK";
	private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

	public static final String PLUGIN_LOADING_TIME = "插件加载时长";
	public static void beginLog(String begin) {
		if (DEBUG) {
			Log.d(TAG, begin);
		}
	}
	public static void endLog(String end) {
		if (DEBUG) {
			Log.d(TAG, end + "完毕");
		}
	}
	
}
