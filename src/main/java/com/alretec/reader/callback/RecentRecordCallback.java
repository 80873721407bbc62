/*
 * Parses the recent-reading download reply with Gson into RecentRecordRespone. On status 1 with
 * non-null data, the records are written through RecentRecordMod. The handler then gets what 1
 * with arg1 2016070411, arg2 set to the total page count, and obj set to the whole response.
 * Status 0, exceptions and network failures send an empty what 0. An empty reply or a null parse
 * result sends nothing.
 */
package com.alretec.reader.callback;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.response.RecentRecordRespone;
import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.util.Logger;
import com.km.easyhttp.callback.StringResponseCallback;

public class RecentRecordCallback extends StringResponseCallback {

    private Handler handler;

    public RecentRecordCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object response) {
        handleRecentRecords((String) response);
    }

    public void handleRecentRecords(String data) {
        try {
            Logger.verbose("zml", "最近阅读数据下载成功onSuccess：" + data);
            if (TextUtils.isEmpty(data)) {
                return;
            }

            // A null result skips both status branches below without sending anything.
            RecentRecordRespone response = MainApplication.getGson().fromJson(data, RecentRecordRespone.class);

            if (response != null && response.getStatus() == 1 && response.getData() != null) {
                // The records are saved before the handler is told, and they are saved even when
                // the handler is null.
                RecentRecordMod.getInstance().insertOrUpdateRecentRecord(response.getData());
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 2016070411;
                    // The receiver gets the page count from arg2, and the full response, not just
                    // its data, from obj.
                    msg.arg2  = response.getTotalPage();
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
            }

            // A status-1 reply whose data is null falls through both branches and sends no
            // message.
            if (response != null && response.getStatus() == 0 && handler != null) {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onFailure(Throwable t, String strMsg) {
        t.printStackTrace();
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
