package com.zendevan.library.net.request;

import com.zendevan.library.net.callback.UserPhotoCallback;

/**
 * A request that can be sent; its outcome reaches the callback on the main thread.
 */
public interface RequestCall {

    /**
     * The callback gets onBefore first and onAfter last, whatever the outcome.
     */
    void execute(UserPhotoCallback callback);

    void enqueue(UserPhotoCallback callback);
}
