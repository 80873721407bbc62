package com.zendevan.library.net.callback;

/**
 * Base of the app's request callbacks.
 */
public class RequestCallback extends UserPhotoCallback {
}
