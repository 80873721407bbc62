/*
 * Signals the loading, success and error states of a load; the error carries a status code and
 * message.
 */
package com.alretec.reader.callback2;

public interface LoadCallback
{
    void onSuccess();

    void onError(int oriStatus, String msg);

    void onLoading();
}
