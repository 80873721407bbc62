/*
 * Passes the result of a request that clears all recent-read records to a Handler. It reads
 * "status" from the JSON reply. Status 1 sends what 1 with arg1 2016070413, which sets it apart
 * from the 2016070411 and 2016070412 results of the other record callbacks. Status 0, a JSON error
 * and a network failure each send an empty what 0. An empty reply, or any other status value,
 * sends nothing.
 */
package com.alretec.reader.callback;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alretec.reader.util.Logger;
import com.km.easyhttp.callback.StringResponseCallback;

import org.json.JSONObject;

public class ClearRecordCallback extends StringResponseCallback {

    private Handler handler;

    public ClearRecordCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object response) {
        handleClearResult((String) response);
    }

    public void handleClearResult(String data) {
        try {
            Logger.verbose("zml", "清除所有最近阅读数据成功onSuccess：" + data);
            // No message at all goes out here, so a screen waiting on the handler gets no result.
            if (TextUtils.isEmpty(data)) {
                return;
            }

            JSONObject jo = new JSONObject(data);
            // getInt throws JSONException when "status" is absent or not numeric, and the catch
            // then sends what 0.
            int status = jo.getInt("status");
            if (status == 1 && handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = 2016070413;
                handler.sendMessage(msg);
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
