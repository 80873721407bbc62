/*
 * Android service that takes download commands as intents carrying an action string and an integer
 * type, and forwards them to one DownloadManager. The manager is created in onCreate, used by
 * every command in between, and released in onDestroy, so commands only reach it while the service
 * is alive.
 */
package com.alneria.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alretec.reader.util.Logger;

import java.io.Serializable;

public class DownloadService extends Service {

    private DownloadManager downloadManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients can reach the manager only through
        // startService intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents that are null or carry any other action are ignored, and unknown types fall to
        // the empty default branch.
        if (intent != null && "com.download2345.bookreader.service".equals(intent.getAction())) {
            int type = intent.getIntExtra("type", -1);
            // 1: add a download, 2: cancel one by url, 3: stop all, 9: request the task list
            switch (type) {
                case 1:
                    String url = intent.getStringExtra("url");
                    String savePath = intent.getStringExtra("save_path");
                    // The optional extra arrives as a Serializable and goes to addTask unchanged;
                    // it is null when the sender left it out.
                    Serializable serial = intent.getSerializableExtra("ext");
                    downloadManager.addTask(url, savePath, serial);
                    break;
                case 2:
                    Logger.debug("cancel", "取消任务service");
                    String deleteUrl = intent.getStringExtra("url");
                    downloadManager.cancelTask(deleteUrl);
                    break;
                case 3:
                    downloadManager.pauseAll();
                    break;
                case 9:
                    downloadManager.requestTaskList();
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release must follow the last command; after this, no intent reaches the manager created
        // in onCreate.
        downloadManager.release();
    }
}
