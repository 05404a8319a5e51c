/*
 * Writes messages to the Android log under one fixed tag. The plain methods test a flag read once,
 * when the class loads, while the methods prefixed with f skip that test and always write at the
 * matching priority.
 */
package com.iqiyi.game.bingo.utils;

import android.util.Log;

/**
 * debug log, the non-forced methods only print when the tag is loggable at VERBOSE
 */
public class AppLog {
     private static final String TAG = "BingoJ";
    /**
     * Static final, so it is read once at class load; changing the tag's log level later has no
     * effect until the process restarts.
     */
    private static final boolean LOG_DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

    public static void d(String msg) {
        if (LOG_DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (LOG_DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (LOG_DEBUG) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (LOG_DEBUG) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (LOG_DEBUG) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Unconditional variants: these print whatever the tag's loggable level is.
     */
    public static void fd(String msg) {
        Log.d(TAG, msg);
    }

    public static void fi(String msg) {
        Log.i(TAG, msg);
    }

    public static void fv(String msg) {
        Log.v(TAG, msg);
    }

    public static void fw(String msg) {
        Log.w(TAG, msg);
    }

    public static void fe(String msg) {
        Log.e(TAG, msg);
    }
}
