/*
 * Carries the callback string a web page sends along when it calls the client.
 */
package com.alretec.reader.entities;

/**
 * 网页调用客户端时带的回调
 */
public class JavaToJsCallBack {
    private String callback;

    public String getCallback() {
        return callback;
    }
}
