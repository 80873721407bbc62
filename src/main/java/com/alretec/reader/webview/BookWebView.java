package com.alretec.reader.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.callback2.WebViewCallback;

/**
 * Sets up the WebViews of the store, pay and topic pages: JavaScript on, the JsToJava bridge of
 * the screen's context and handler under JS_INTERFACE_NAME, links to other sites handed to the
 * browser, and the page's progress, title, end and errors reported to the screen's callback.
 */
public class BookWebView {

    /** The name the pages call the bridge by: window.android.&lt;method&gt;(...). */
    public static final String JS_INTERFACE_NAME = "android";

    private final Context context;
    private final WebViewCallback callback;
    private final Handler handler;

    private BookWebView(Context context, WebViewCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
    }

    /** One per call: a screen may set up several WebViews with different callbacks. */
    public static BookWebView getInstance(Context context, WebViewCallback callback, Handler handler) {
        return new BookWebView(context, callback, handler);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebView createWebView(WebView webView) {
        if (webView == null) {
            webView = new WebView(context);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.addJavascriptInterface(JsToJava.getInstance(context, handler), JS_INTERFACE_NAME);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (callback != null) {
                    callback.onLoad(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (callback != null) {
                    callback.onSetTitle(view, title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // a link to another site opens in the browser, away from the bridge
                Uri uri = Uri.parse(url);
                if (url.startsWith("http") && !Uri.parse(ApiParamUtils.BASE_URL).getHost().equals(uri.getHost())) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (callback != null) {
                    callback.onError(view, errorCode, description, failingUrl);
                }
            }
        });
        return webView;
    }
}
