/*
 * Reads device and system facts from Build and the secure settings.
 */
package com.bradaza.gcframework.utils;

import android.os.Build;
import android.provider.Settings;

/**
 * Device and system facts.
 */
public class BuildInfoUtil {

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * Gives the model, not the brand.
	 */
	public static String getBrandType() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Needs GCUtils.getApp() to be set, and returns null when the setting is absent.
	 */
	public static String getAndroidId() {
		return Settings.Secure.getString(GCUtils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
