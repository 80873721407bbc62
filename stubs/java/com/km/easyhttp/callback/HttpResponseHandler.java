// Stands in for the easyhttp library's response handler: the String body goes to onSuccess(Object) and onSuccess(String).
package com.km.easyhttp.callback;

public class HttpResponseHandler extends ResponseCallback<Object> {

    @Override
    public void onSuccess(Object o) {
        onSuccess((String) o);
    }

    public void onSuccess(String content) {
    }
}
