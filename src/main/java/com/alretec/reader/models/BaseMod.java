/*
 * Gives request modules null-safe helpers that forward start, success, error and finish events to
 * a RequestCallback; a null callback drops every event.
 */
package com.alretec.reader.models;

import com.alretec.reader.callback2.RequestCallback;

public abstract class BaseMod {

    public void sendError(RequestCallback callback, int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    public void sendStart(RequestCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
    }

    public void sendFinish(RequestCallback callback) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void sendSuccess(RequestCallback callback, Object o) {
        if (callback != null) {
            callback.onSuccess(o);
        }
    }
}
