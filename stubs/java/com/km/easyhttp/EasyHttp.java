// Stands in for the easyhttp library's main facade; every facade of this package shares HttpEngine.
package com.km.easyhttp;

import android.content.Context;

import com.km.easyhttp.callback.HttpCallback;
import com.km.easyhttp.config.HttpConfig;
import com.km.easyhttp.header.RequestHeaders;
import com.km.easyhttp.params.RequestParams;

public class EasyHttp {

    public static void init(Context context, HttpConfig config) {
        HttpEngine.init(context, config);
    }

    public static void setLogLevel(int level) {
        HttpEngine.setLogLevel(level);
    }

    public static void get(String url, RequestParams params, HttpCallback<?> cb) {
        HttpEngine.get(url, params, HttpEngine.NO_TAG, cb);
    }

    public static void getWithHeaders(String url, RequestHeaders headers, HttpCallback<?> cb) {
        HttpEngine.get(url, headers == null ? null : headers.getHeaders(), HttpEngine.NO_TAG, cb);
    }

    public static void post(String url, RequestParams params, HttpCallback<?> cb) {
        HttpEngine.post(url, params, HttpEngine.NO_TAG, cb);
    }

    public static void request(String url, RequestParams params, HttpCallback<?> cb) {
        HttpEngine.post(url, params, HttpEngine.NO_TAG, cb);
    }

    /** POST under a cancel tag. */
    public static void postWithType(String url, RequestParams params, int tag, HttpCallback<?> cb) {
        HttpEngine.post(url, params, tag, cb);
    }
}
