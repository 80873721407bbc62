package com.alretec.reader.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * The translucent status bar and the views that make room for it.
 */
public class StatusBarUtil {

    /** Lays the activity under a translucent status bar. */
    public static void initStatusBar(Activity activity) {
        // Content then draws under the status bar, so top views need a spacer (see the View
        // overload).
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setSystemBarTransparent(Activity activity) { initStatusBar(activity); }

    /** Shows the view that makes room for the translucent status bar (its size is set by the caller). */
    public static void initStatusBar(View statusBarView) {
        // A null view is ignored.
        if (statusBarView != null) {
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each of these calls the View overload.
     */
    public static void initStatusBarView(View view) { initStatusBar(view); }

    public static void setStatusBarView(View view) { initStatusBar(view); }

    public static void setStatusBarTransparent(View view) { initStatusBar(view); }

    public static void adaptStatusBar(View view) { initStatusBar(view); }

    public static void applyStatusBarLayout(View view) { initStatusBar(view); }

    public static void applyTransparent(View view) { initStatusBar(view); }
}
