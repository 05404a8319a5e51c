/*
 * Reports whether the package manager lists the vendor's notch feature string.
 */
package com.selnorio.plugin.utils;

import android.content.Context;

/**
 * 屏幕适配：Oppo 刘海屏
 */
public class ScreenAdaptationUtil {

	public static boolean hasNotchInOppo(Context context) {
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}
}
