// Stands in for the easyhttp library's String-body callback (payload delivered as Object).
package com.km.easyhttp.callback;

public class StringResponseCallback extends ResponseCallback<Object> {
}
