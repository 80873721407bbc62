// Stands in for the easyhttp library's callback root: onStart, then onSuccess or onFailure, then onFinish, on the main thread.
package com.km.easyhttp.callback;

import org.json.JSONObject;

public class HttpCallback<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, String strMsg) {
    }

    public void onFinish() {
    }

    /** Turns the response body into the payload given to onSuccess; runs off the main thread. */
    public Object convert(String body) throws Exception {
        return new JSONObject(body);
    }
}
