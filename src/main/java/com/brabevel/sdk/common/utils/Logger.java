/*
 * Writes SDK messages to logcat under one shared tag, at debug, info or warning level.
 */
package com.brabevel.sdk.common.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class Logger {

    public static final String TAG = "BrabeVelSDK";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
