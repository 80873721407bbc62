// Stands in for the easyhttp library's JSON-object callback: the org.json body goes to onSuccess(Object) and onSuccess(JSONObject).
package com.km.easyhttp.callback;

import org.json.JSONObject;

public class JsonObjectCallback extends ResponseCallback<Object> {

    @Override
    public Object convert(String body) throws Exception {
        return new JSONObject(body);
    }

    @Override
    public void onSuccess(Object o) {
        onSuccess((JSONObject) o);
    }

    public void onSuccess(JSONObject object) {
    }
}
