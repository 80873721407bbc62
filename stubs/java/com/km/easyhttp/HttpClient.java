// Stands in for the easyhttp library's HttpClient facade: the same calls as EasyHttpClient.
package com.km.easyhttp;

public class HttpClient extends EasyHttpClient {
}
