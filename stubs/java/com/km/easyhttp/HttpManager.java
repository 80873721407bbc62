// Stands in for the easyhttp library's tagged-request facade (same engine as EasyHttp).
package com.km.easyhttp;

import com.km.easyhttp.callback.HttpCallback;
import com.km.easyhttp.params.RequestParams;

public class HttpManager {

    public static void get(String url, RequestParams params, HttpCallback<?> cb) {
        HttpEngine.get(url, params, HttpEngine.NO_TAG, cb);
    }

    public static void get(String url, RequestParams params, int tag, HttpCallback<?> cb) {
        HttpEngine.get(url, params, tag, cb);
    }

    public static void get(String url, int tag, HttpCallback<?> cb) {
        HttpEngine.get(url, (RequestParams) null, tag, cb);
    }

    public static void post(String url, RequestParams params, HttpCallback<?> cb) {
        HttpEngine.post(url, params, HttpEngine.NO_TAG, cb);
    }

    public static void cancel(int tag) {
        HttpEngine.cancel(tag);
    }
}
