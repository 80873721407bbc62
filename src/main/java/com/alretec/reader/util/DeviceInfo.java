/*
 * Collects the device values for a feedback form. The model and Android release come from Build,
 * the density dpi is returned as a string, the network type comes from AppMetaUtil and the app's
 * version name from AppUtils.
 */
package com.alretec.reader.util;

import android.content.Context;
import android.os.Build;

import com.pelvivia.util.AppMetaUtil;

/**
 * Device values sent with a feedback form.
 */
public class DeviceInfo {

    public static String getModel() {
        return Build.MODEL;
    }

    /** "wifi", "2g", "3g", "4g", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        return AppMetaUtil.getAccessType(context);
    }

    public static String getDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        return AppUtils.getVersionName(context);
    }
}
