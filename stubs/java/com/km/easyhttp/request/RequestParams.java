// Stands in for the easyhttp library's request parameters under its second package name.
package com.km.easyhttp.request;

public class RequestParams extends com.km.easyhttp.params.RequestParams {
}
