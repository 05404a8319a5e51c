package com.bradaza.gcframework.utils;

/**
 * Current time in milliseconds.
 */
public class TimeUtil {

	public static long getCurrentTime() {
		// Wall-clock time, which can jump when the device clock is changed.
		return System.currentTimeMillis();
	}
}
