package com.alretec.reader.util;

import android.util.Log;

import com.alretec.reader.app.MainApplication;

public class Logger {
    public static final String EMPTY = "";
    private static final String TAG = "rowan";
    public static boolean debugEnabled = MainApplication.isDebug;

    public static void setDebugEnabled(boolean z) {
        debugEnabled = z;
    }

    public static void infoAuto(String str) {
        String str2 = "null";
        if (debugEnabled) {
            String callerTag = callerTag();
            Log.i(callerTag, str == null ? str2 : str);
        }
    }

    public static void infoAuto(String str, String str2) {
        String str3 = "null";
        if (debugEnabled) {
            if (str == null) {
                str = callerTag();
            }
            if (str2 == null) {
                str2 = str3;
            }
            Log.i(str, str2);
        }
    }

    // Stack index 4 is the code that called the public logging method.
    private static String callerTag() {
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        return "" + stackTraceElement.getFileName() + "" + stackTraceElement.getLineNumber() + "" + stackTraceElement.getMethodName() + "";
    }

    public static void info(String str) {
        if (debugEnabled) {
            Log.i(TAG, str);
        }
    }

    public static void debug(String str) {
        if (debugEnabled) {
            Log.d(TAG, str);
        }
    }

    public static void error(String str) {
        if (debugEnabled) {
            Log.e(TAG, str);
        }
    }

    public static void verbose(String str) {
        if (debugEnabled) {
            Log.v(TAG, str);
        }
    }

    public static void warn(String str) {
        if (debugEnabled) {
            Log.w(TAG, str);
        }
    }

    public static void info(String str, String str2) {
        if (debugEnabled) {
            Log.i(str, str2);
        }
    }

    public static void debug(String str, String str2) {
        if (debugEnabled) {
            Log.d(str, str2);
        }
    }

    public static void error(String str, String str2) {
        if (debugEnabled) {
            Log.e(str, str2);
        }
    }

    public static void verbose(String str, String str2) {
        if (debugEnabled) {
            Log.v(str, str2);
        }
    }

    public static void warn(String str, String str2) {
        if (debugEnabled) {
            Log.w(str, str2);
        }
    }

    public static void log(String str) { debug(str); }

    public static void v(String str, String str2) { verbose(str, str2); }

    public static void i(String str, String str2) { info(str, str2); }

    public static void e(String str, String str2) { error(str, str2); }
}
