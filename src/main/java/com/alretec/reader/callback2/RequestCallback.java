/*
 * Follows a request through start and finish events, plus a success result object or an error
 * status and message.
 */
package com.alretec.reader.callback2;

public interface RequestCallback
{
    void onStart();

    void onFinish();

    void onSuccess(final Object ret);

    void onError(int oriStatus, String oriMsg);
}
