// Stands in for the easyhttp library's client facade (same engine as EasyHttp).
package com.km.easyhttp;

import com.km.easyhttp.callback.HttpCallback;
import com.km.easyhttp.params.RequestParams;

public class EasyHttpClient {

    public static void get(String url, RequestParams params, HttpCallback<?> cb) {
        HttpEngine.get(url, params, HttpEngine.NO_TAG, cb);
    }

    public static void request(String url, RequestParams params, HttpCallback<?> cb) {
        HttpEngine.post(url, params, HttpEngine.NO_TAG, cb);
    }
}
