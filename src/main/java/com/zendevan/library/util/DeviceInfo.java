package com.zendevan.library.util;

import android.os.Build;

public class DeviceInfo {

    /** The Android release the device runs. */
    public static String getVersion() {
        // The user-visible version string, not the numeric API level in SDK_INT.
        return Build.VERSION.RELEASE;
    }
}
