/*
 * Relays WebView page events: load progress, finish, load errors with code, description and
 * failing URL, and title changes.
 */
package com.alretec.reader.callback2;

import android.webkit.WebView;

public interface WebViewCallback
{
    void onLoad(WebView webView, int newProgress);

    void onFinish();

    void onError(WebView webView, int errorCode, String description, String failingUrl);

    void onSetTitle(WebView view, String title);
}
