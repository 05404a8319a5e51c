/*
 * Gives the display size from the application's resources as width*height, e.g. "1080*1920".
 */
package com.bradaza.gcframework.utils;

import android.util.DisplayMetrics;

/**
 * Screen size of the device.
 */
public class ScreenUtil {

	public static String getResolution() {
		DisplayMetrics dm = GCUtils.getApp().getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}
}
