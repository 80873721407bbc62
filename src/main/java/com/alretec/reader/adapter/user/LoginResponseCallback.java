package com.alretec.reader.adapter.user;

import android.app.Activity;

/**
 * The loading callback of the sign-in screens: shows the loading view while a user-center request
 * runs and tells of transfer errors.
 */
public class LoginResponseCallback extends LoadingCallback {

    /**
     * Adds nothing to LoadingCallback; both constructors only pass the message on.
     */
    public LoginResponseCallback(Activity activity, String message) {
        super(activity, message);
    }

    public LoginResponseCallback(Activity activity, int message) {
        super(activity, message);
    }
}
