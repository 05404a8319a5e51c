/*
 * Wraps one private SharedPreferences file of the application. Each getInstance call makes a new
 * wrapper, and each put opens, fills and applies its own edit, with the disk write done in the
 * background.
 */
package com.bradaza.gcframework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences file of the application, by name.
 */
public class SharedPrefs {

	private final SharedPreferences sp;

	private SharedPrefs(String name) {
		sp = GCUtils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPrefs getInstance(String name) {
		return new SharedPrefs(name);
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void put(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}
}
