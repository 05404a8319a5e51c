package com.bradaza.gcframework.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Debug output: a log line, or a toast shown to the tester.
 */
public class DebugUtil {

	public static void print(String message) {
		GCLogUtil.info(message);
	}

	public static void showTip(final String message) {
		print(message);
		// Toasts must be shown on the main thread. Posting there lets showTip be called from any
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GCUtils.getApp(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
