/*
 * Forwards the push-book broadcast to ShelfService by starting it with task type 2014015 and the
 * pushed book id.
 */
package com.alretec.reader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alretec.reader.util.Logger;

public class PushBookReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;
        Logger.debug("zzy",action);
        if (action.equals("com.alretec.reader.PUSH_BOOK")) {
            // If the extra is missing, the book id is 0, and it is still forwarded.
            int pushBookId = intent != null ? intent.getIntExtra("push_book_id", 0) : 0;
            Intent intent1 = new Intent(context, ShelfService.class);
            intent1.putExtra("task_type", 2014015);
            intent1.putExtra("push_book_id", pushBookId);
            context.startService(intent1);
        }
    }
}
