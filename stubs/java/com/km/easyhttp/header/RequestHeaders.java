// Stands in for the easyhttp library's header set for requests that carry no fields.
package com.km.easyhttp.header;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestHeaders {

    private final Map<String, String> headers = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
