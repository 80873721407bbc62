/*
 * Broadcast receiver that decodes download events and forwards each one to a single
 * DownloadListener. A matching intent carries an integer type and a serialized task, and the type
 * picks which listener method receives the task. Type 9 instead delivers a whole task list read
 * from a separate extra.
 */
package com.alneria.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class TaskReceiver extends BroadcastReceiver {

    private DownloadListener listener;

    public TaskReceiver(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (intent.getAction().equals("com.download2345.bookreader.receiver")) {
            int type = intent.getIntExtra("type", -1);
            // With no listener the event is dropped before the task extra is even read.
            if (listener == null) {
                return;
            }
            DownloadTask task = null;
            // A failed cast drops the event, but a missing extra leaves task null, and listeners
            // then receive null.
            try {
                task = (DownloadTask) intent.getSerializableExtra("task_entity");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Types 3 to 8 map to start, error, cancel, wait, progress and success, and unknown
            // types do nothing.
            switch (type) {
                case 3:
                    listener.onStart(task);
                    break;
                case 4:
                    String error = intent.getStringExtra("error");
                    listener.onError(task, error);
                    break;
                case 5:
                    listener.onCancel(task);
                    break;
                case 6:
                    listener.onWait(task);
                    break;
                case 7:
                    listener.onUpdateProgress(task);
                    break;
                case 8:
                    listener.onSuccess(task);
                    break;
                case 9:
                    // This cast is unchecked and the list may be null if the extra is absent.
                    ArrayList<DownloadTask> tasks = (ArrayList<DownloadTask>) intent.getSerializableExtra("task_entitys");
                    listener.onTaskList(tasks);
                    break;
                default:
                    break;
            }
        }
    }
}
