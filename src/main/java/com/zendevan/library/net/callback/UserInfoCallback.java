package com.zendevan.library.net.callback;

import com.zendevan.library.bean.UserCenterInfo;

import okhttp3.Request;

/**
 * Receives the account description of a user-info request: onResponse and onSuccess for a 2xx
 * answer, onFailure for any other answer (info may be null).
 */
public class UserInfoCallback extends UserPhotoCallback {

    /**
     * These overloads take a UserCenterInfo where the base callbacks take a UserCenterResult.
     */
    public void onResponse(UserCenterInfo info) {
    }

    public void onSuccess(UserCenterInfo info) {
    }

    public void onFailure(Request call, UserCenterInfo info) {
    }
}
