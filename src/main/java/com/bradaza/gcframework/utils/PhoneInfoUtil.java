/*
 * Reads the device id from TelephonyManager and gives null when the service is missing or a
 * SecurityException refuses the call; other exceptions reach the caller.
 */
package com.bradaza.gcframework.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Phone identity; null where the system refuses it.
 */
public class PhoneInfoUtil {

	@SuppressWarnings("MissingPermission")
	public static String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) GCUtils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
