/*
 * Reads device facts. Two checks compare Build.MANUFACTURER ignoring case, and hasNotchScreen
 * reports a display cutout from the decor view's root insets on API 28 and up.
 */
package com.selnorio.plugin.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * 厂商 ROM 与刘海屏判断
 */
public class RomUtil {

	public static boolean isOppo() {
		return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isMiui() {
		return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean hasNotchScreen(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		View decor = activity.getWindow().getDecorView();
		WindowInsets insets = decor.getRootWindowInsets();
		// Root insets are null until the decor view is attached, so a call made earlier gives
		// false.
		return insets != null && insets.getDisplayCutout() != null;
	}
}
