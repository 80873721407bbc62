package com.zendevan.library.net.callback;

/**
 * A callback that only looks at the result.
 */
public class ResultCallback extends UserPhotoCallback {
}
