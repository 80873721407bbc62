/*
 * Thin wrappers around android.util.Log at debug, info and error level. Each one writes only while
 * GlobalFlags.debugMode is true and does nothing otherwise.
 */
package com.pelvivia.util;

import android.util.Log;

import com.pelvivia.common.GlobalFlags;

public class LogUtil {
	public static void logDebug(String tag, String message) {
		if (GlobalFlags.debugMode) {
			 Log.d(tag, message);
		}
	}

	public static void logInfo(String tag, String message) {
		if (GlobalFlags.debugMode) {
			 Log.i(tag, message);
		}
	}

	public static void logError(String tag, String message) {
		if (GlobalFlags.debugMode) {
			 Log.e(tag, message);
		}
	}
}
