// Stands in for the easyhttp library's POST facade (same engine as EasyHttp).
package com.km.easyhttp;

import com.km.easyhttp.callback.HttpCallback;
import com.km.easyhttp.params.RequestParams;

public class HttpRequester {

    /** POST with everything in the URL. */
    public static void request(String url, HttpCallback<?> cb) {
        HttpEngine.post(url, null, HttpEngine.NO_TAG, cb);
    }

    public static void requestWithParams(String url, RequestParams params, HttpCallback<?> cb) {
        HttpEngine.post(url, params, HttpEngine.NO_TAG, cb);
    }
}
