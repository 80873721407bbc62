// Stands in for the easyhttp library's callback that receives the response body as a String.
package com.km.easyhttp.callback;

public class ResponseCallback<T> extends HttpCallback<T> {

    @Override
    public Object convert(String body) throws Exception {
        return body;
    }
}
