/*
 * Parses the reply for one recent-read record into SingleRecentRecordResponse and forwards it to a
 * Handler. Status 1 sends what 1 with the data as obj. Status 0, exceptions and network failures
 * send an empty what 0. An empty reply or a null parse result sends nothing.
 */
package com.alretec.reader.callback;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.response.SingleRecentRecordResponse;
import com.alretec.reader.util.Logger;
import com.km.easyhttp.callback.StringResponseCallback;

public class SingleRecordCallback extends StringResponseCallback {

    private Handler handler;

    public SingleRecordCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object response) {
        handleSingleRecord((String) response);
    }

    public void handleSingleRecord(String data) {
        try {
            Logger.verbose("zml", "单个最近阅读数据下载成功onSuccess：" + data);
            if (TextUtils.isEmpty(data)) {
                return;
            }

            if (TextUtils.isEmpty(data)) {
                return;
            }

            // Malformed JSON throws inside the try and is reported as what 0, while JSON that
            // parses to null skips both branches.
            SingleRecentRecordResponse response =
                    MainApplication.getGson().fromJson(data, SingleRecentRecordResponse.class);

            if (response != null && response.getStatus() == 1 && handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                // The receiver gets the record data itself, with no arg1 tag. A null data value is
                // passed on unchanged.
                msg.obj = response.getData();
                handler.sendMessage(msg);
            }

            // Any status other than 0 or 1 sends nothing.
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
