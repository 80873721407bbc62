/*
 * Wraps android.util.Log in static methods that write only while the shared debugEnabled flag is
 * true. Untagged methods use the fixed TAG, tagged overloads pass the caller's tag through, and
 * infoAuto derives a tag from the calling code's stack frame. The short-named methods and log just
 * forward to the longer-named ones.
 */
package com.alretec.reader.util;

import android.util.Log;

import com.alretec.reader.app.MainApplication;

public class Logger {
    public static final String EMPTY = "";
    private static final String TAG = "rowan";
    /**
     * Seeded from the application's debug flag when this class initializes; setDebugEnabled, or a
     * direct write to this public field, then changes logging for every caller at once.
     */
    public static boolean debugEnabled = MainApplication.isDebug;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Only the infoAuto overloads replace a null message with the text "null"; the other methods
     * hand message to Log unchanged.
     */
    public static void infoAuto(String message) {
        if (debugEnabled) {
            String callerTag = callerTag();
            Log.i(callerTag, message == null ? "null" : message);
        }
    }

    public static void infoAuto(String tag, String message) {
        if (debugEnabled) {
            if (tag == null) {
                // Each infoAuto overload calls callerTag itself instead of one delegating to the
                // other, so the caller stays at the same stack index; putting another layer
                // between them would shift it.
                tag = callerTag();
            }
            if (message == null) {
                message = "null";
            }
            Log.i(tag, message);
        }
    }

    // Stack index 4 is the code that called the public logging method.
    private static String callerTag() {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        return "" + stackTraceElement.getFileName() + "" + stackTraceElement.getLineNumber() + "" + stackTraceElement.getMethodName() + "";
    }

    public static void info(String message) {
        if (debugEnabled) {
            Log.i(TAG, message);
        }
    }

    public static void debug(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void error(String message) {
        if (debugEnabled) {
            Log.e(TAG, message);
        }
    }

    public static void verbose(String message) {
        if (debugEnabled) {
            Log.v(TAG, message);
        }
    }

    public static void warn(String message) {
        if (debugEnabled) {
            Log.w(TAG, message);
        }
    }

    public static void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }

    public static void verbose(String tag, String message) {
        if (debugEnabled) {
            Log.v(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, message);
        }
    }

    public static void log(String message) { debug(message); }

    public static void v(String tag, String message) { verbose(tag, message); }

    public static void i(String tag, String message) { info(tag, message); }

    public static void e(String tag, String message) { error(tag, message); }
}
