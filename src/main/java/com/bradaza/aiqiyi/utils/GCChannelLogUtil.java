/*
 * Writes to the Android log under one tag; e() logs the throwable's string and its stack trace.
 */
package com.bradaza.aiqiyi.utils;

import android.util.Log;

/**
 * Log of the aiqiyi channel.
 */
public class GCChannelLogUtil {

    private static final String TAG = "GCChannelAiqiyi";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
