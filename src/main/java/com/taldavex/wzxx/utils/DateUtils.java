/*
 * Logs the current time, formatted down to milliseconds, at error level, with the caller's message
 * as the tag.
 */
package com.taldavex.wzxx.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static void log(String msg) {
        Date today = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒SS毫秒");
        Log.e(msg, formatter.format(today));
    }
}
