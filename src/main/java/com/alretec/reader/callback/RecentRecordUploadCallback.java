/*
 * Handles the reply to an upload of recent-read records. On status 1, the handler gets what 1 with
 * arg1 2016070412, and then the local recent records are deleted through RecentRecordMod. Status
 * 0, a JSON error and a network failure send an empty what 0. An empty reply sends nothing.
 */
package com.alretec.reader.callback;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.util.Logger;
import com.km.easyhttp.callback.StringResponseCallback;

import org.json.JSONObject;

public class RecentRecordUploadCallback extends StringResponseCallback {

    private Handler handler;

    public RecentRecordUploadCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object response) {
        handleUploadResult((String) response);
    }

    public void handleUploadResult(String data) {
        try {
            Logger.verbose("zml", "最近阅读数据上传成功onSuccess：" + data);
            if (TextUtils.isEmpty(data)) {
                return;
            }

            JSONObject jo = new JSONObject(data);
            // A missing or non-numeric "status" throws JSONException, which is reported as what 0.
            int status = jo.getInt("status");
            if (status == 1 && handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = 2016070412;
                handler.sendMessage(msg);
                // The local delete sits inside the handler null check, so with no handler the
                // records stay in the database even after the server accepted them.
                RecentRecordMod.getInstance().deleteRecentRecordFromDB();
            }

            if (status == 0 && handler != null) {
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
        // The server's message is logged before the failure is signalled, which keeps a trace of
        // why the upload failed.
        Logger.verbose("zml", "最近阅读数据上传onFailure：" + strMsg);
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
