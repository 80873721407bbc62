package com.alretec.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alretec.reader.login.AutoLoginHelper;

/**
 * Package version lookups and the user refresh.
 */
public class AppUtils {

    /** The package's versionCode, or 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The package's versionName, or "" when it cannot be read. */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Asks about the app's own package. A failure yields null, which the callers turn into 0 or
     * "".
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** For a logged-in user, reloads the account from the user center and syncs it with the app server. */
    public static void syncUserInfo(Activity activity) {
        // Does nothing when no user is logged in.
        if (CommonMethod.isLogin()) {
            new AutoLoginHelper().loadUserInfo(true);
        }
    }
}
