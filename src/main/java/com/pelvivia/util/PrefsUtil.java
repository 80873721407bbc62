/*
 * Opens this app's private SharedPreferences files by name; the default file is tj2345_default.
 * getDefaultPrefs and getPrefs only forward to getDefault and getByName.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The statistics' own preference files: the default one and the named ones (tj2345_common,
 * tj2345_error).
 */
public class PrefsUtil {

    private static final String DEFAULT_NAME = "tj2345_default";

    public static SharedPreferences getDefault(Context context) {
        return getByName(context, DEFAULT_NAME);
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        return getDefault(context);
    }

    public static SharedPreferences getByName(Context context, String name) {
        // MODE_PRIVATE limits the file to this app's own user id. The same name always opens the
        // same file.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(Context context, String name) {
        return getByName(context, name);
    }
}
