/*
 * Reacts to connectivity broadcasts. When the mobile or Wi-Fi network is connected, it loads the
 * locally stored recent reading records, converts them and uploads them. When neither is
 * connected, it only logs.
 */
package com.alretec.reader.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alretec.reader.entities.RecentRecord;
import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.util.BookConverter;
import com.alretec.reader.util.Logger;

import java.util.ArrayList;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cwjManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = cwjManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = cwjManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null for an unsupported network type, so a device lacking either
        // type skips both the log and the upload.
        if (null == mobNetInfo || null == wifiNetInfo) return;
        if (!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()) {
            Logger.error("ahq", "网络不可用");
        } else {
            Logger.error("ahq", "网络已链接");
            // This runs on every connected broadcast, so the same records can be uploaded more
            // than once.
            ArrayList<RecentRecord> recentRecordsList = RecentRecordMod.getInstance().loadRecentRecords();
            RecentRecordMod.getInstance().upLoadRecentRecordDatas(BookConverter.convert(recentRecordsList), null);
        }
    }
}
