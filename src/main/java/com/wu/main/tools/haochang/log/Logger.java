package com.wu.main.tools.haochang.log;

import android.util.Log;

/**
 * App log output to logcat, on while LogController.LOGGER_ENABLE is set.
 */
public class Logger {

	private static final String TAG = "JiaoChang";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (LogController.LOGGER_ENABLE) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (LogController.LOGGER_ENABLE) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (LogController.LOGGER_ENABLE) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LogController.LOGGER_ENABLE) {
			Log.e(tag, String.valueOf(msg), tr);
		}
	}
}
