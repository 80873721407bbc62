// Stands in for the easyhttp library's sender facade (same engine as EasyHttp).
package com.km.easyhttp;

import com.km.easyhttp.callback.HttpCallback;
import com.km.easyhttp.params.RequestParams;

public class RequestSender {

    public static void post(String url, RequestParams params, HttpCallback<?> cb) {
        HttpEngine.post(url, params, HttpEngine.NO_TAG, cb);
    }

    public static void send(String url, RequestParams params, HttpCallback<?> cb) {
        HttpEngine.post(url, params, HttpEngine.NO_TAG, cb);
    }
}
