/*
 * Wraps android.util.Log so that every message is dropped unless LoggerConstant.DEBUG_OPEN is
 * true. The overloads without a tag use the fixed tag HaoChang.
 */
package com.dravoza.haochang.tools.log;

import android.util.Log;

/**
 * 日志输出(LoggerConstant.DEBUG_OPEN 为开关)
 */
public class Logger {

    private static final String TAG = "HaoChang";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (LoggerConstant.DEBUG_OPEN) Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (LoggerConstant.DEBUG_OPEN) Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        if (LoggerConstant.DEBUG_OPEN) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (LoggerConstant.DEBUG_OPEN) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (LoggerConstant.DEBUG_OPEN) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LoggerConstant.DEBUG_OPEN) Log.e(tag, String.valueOf(msg), tr);
    }
}
