/*
 * Shows a short toast through the context UserCenter holds, from any thread; nothing shows when
 * that context is null or the message is empty.
 */
package com.zendevan.library.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zendevan.library.UserCenter;

/**
 * Shows the client's short messages.
 */
public class Toaster {

    public static void show(final String message) {
        final Context context = UserCenter.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast shows at once; from another thread it is posted to the main
        // looper, since a toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
