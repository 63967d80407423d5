/*
 * Forwards to android.util.Log at error or info level and replaces a null message with the text
 * null.
 */
package com.wellebex.medutilities;

import android.util.Log;

/**
 * 日志工具。
 */
public class LogUtils {

	public static void logError(String tag, String msg) {
		Log.e(tag, msg == null ? "null" : msg);
	}

	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg == null ? "null" : msg);
	}
}
