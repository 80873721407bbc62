/*
 * Parses a search reply into SearchResultResponse and hands the result to a Handler. Status 1
 * sends what 1 with the response's data as obj. Status 0, parse exceptions and network failures
 * send an empty what 0. An empty reply or a null parse result sends nothing.
 */
package com.alretec.reader.callback;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.search.model.SearchResultResponse;
import com.alretec.reader.util.Logger;
import com.km.easyhttp.callback.StringResponseCallback;

public class SearchResultCallback extends StringResponseCallback {

    private Handler handler;

    public SearchResultCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object response) {
        handleSearchResult((String) response);
    }

    public void handleSearchResult(String data) {
        try {
            Logger.verbose("zml", "获取搜索结果数据成功onSuccess：" + data);
            if (TextUtils.isEmpty(data)) {
                return;
            }

            // Malformed JSON makes Gson throw, which lands in the catch and produces what 0.
            SearchResultResponse response = MainApplication.getGson().fromJson(data, SearchResultResponse.class);
            // Both status checks sit under this null check, so a null parse result leaves the
            // handler waiting with no message.
            if (response != null) {
                if (response.getStatus() == 1 && handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    // obj carries only getData(), not the wrapper, and no arg1 tag is set. A null
                    // data value is still sent with what 1.
                    msg.obj = response.getData();
                    handler.sendMessage(msg);
                }

                if (response.getStatus() == 0 && handler != null) {
                    handler.sendEmptyMessage(0);
                }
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
