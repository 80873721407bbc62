/*
 * Each show posts its work to the main looper, where it cancels the toast still on screen and
 * stores the new one. cancel posts the same way. Because every task runs on the main thread in
 * posting order, the static toast field is only read and written there.
 */
package com.alretec.reader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alretec.reader.app.MainApplication;

/**
 * One toast at a time, shown through the application context on the main thread, so it may be
 * called from any thread. An empty text shows nothing.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void show(final String text, final int duration) {
        // Checked on the caller's thread, so empty text never posts a task.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Context context = MainApplication.getContext();
                // The application context may not exist yet; in that case the toast is dropped.
                if (context == null) {
                    return;
                }
                if (toast != null) {
                    // Cancelling first makes a new message replace the old one at once instead of
                    // waiting behind it.
                    toast.cancel();
                }
                toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        });
    }

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        // The string is resolved on the caller's thread; with no context nothing is shown.
        Context context = MainApplication.getContext();
        if (context != null) {
            show(context.getString(resId));
        }
    }

    public static void showToast(String text) { show(text); }

    public static void showToast(int resId) { show(resId); }

    public static void showToastRes(int resId) { show(resId); }

    public static void showShort(String text) { show(text); }

    public static void showMessage(String text) { show(text); }

    public static void showText(String text) { show(text); }

    public static void showTip(String text) { show(text); }

    public static void showWarning(String text) { show(text); }

    public static void showLong(String text) { show(text, Toast.LENGTH_LONG); }

    public static void showToastLong(String text) { show(text, Toast.LENGTH_LONG); }

    public static void cancel() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    // Cleared so a later show does not cancel a toast that is already gone.
                    toast = null;
                }
            }
        });
    }
}
