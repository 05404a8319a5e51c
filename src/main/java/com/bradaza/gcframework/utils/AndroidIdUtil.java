package com.bradaza.gcframework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stand-by device id for devices without a usable ANDROID_ID: a random id made once and kept
 * in the application's preferences.
 */
public class AndroidIdUtil {

	private static AndroidIdUtil instance;
	private static String id;
	private final Context context;

	private AndroidIdUtil(Context context) {
		// The application context is kept, so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized AndroidIdUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AndroidIdUtil(context);
		}
		return instance;
	}

	public synchronized void init() {
		SharedPreferences sp = context.getSharedPreferences("gc_android_id", Context.MODE_PRIVATE);
		// The id is read back on each init, so it stays the same across launches until the app
		// data is cleared.
		id = sp.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("id", id).apply();
		}
	}

	/**
	 * Null until init() has run.
	 */
	public static String getId() {
		return id;
	}
}
