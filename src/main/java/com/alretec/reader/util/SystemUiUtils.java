package com.alretec.reader.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Main-thread posting and the reader's full-screen modes.
 */
public class SystemUiUtils {

    /**
     * Handler bound to the main looper.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        // Always queued, even from the main thread, so the task runs after the current one.
        MAIN.post(task);
    }

    /**
     * Other names for post.
     */
    public static void runOnUi(Runnable task) { post(task); }

    public static void runOnUiThread(Runnable task) { post(task); }

    /** Immersive full screen: status and navigation bars hidden until swiped in. */
    public static void hideSystemUI(Window window) {
        // With IMMERSIVE_STICKY, a swipe shows the bars briefly and then they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Status and navigation bars shown again over the same layout. */
    public static void showSystemUI(Window window) {
        // Keeps the layout flags so content does not shift when the bars come back.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static void hideStatusBar(Window window) {
        // A window flag, separate from the system UI flags above.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
