// Stands in for Tencent Bugly's entry point (the served SDK fails the verifier under Robolectric): crash reports are not sent.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

    public static void init(Context context, String appId, boolean isDebug) {
        Log.i("Bugly", "crash reporting not connected (app " + appId + ", debug " + isDebug + ")");
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }
}
