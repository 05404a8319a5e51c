package com.bradaza.gcframework.utils;

import android.app.Application;

/**
 * Holds the application; when none was handed in, the running one is asked from ActivityThread.
 */
public class GCUtils {

	private static Application app;

	public static void init(Application application) {
		app = application;
	}

	public static Application getApp() {
		if (app != null) {
			return app;
		}
		try {
			// Used when init was not called. Returns null, after logging, if the lookup fails.
			Class<?> activityThread = Class.forName("android.app.ActivityThread");
			return (Application) activityThread.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			GCLogUtil.e(e);
			return null;
		}
	}
}
