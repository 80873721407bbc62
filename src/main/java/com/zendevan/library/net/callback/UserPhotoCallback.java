package com.zendevan.library.net.callback;

import com.zendevan.library.bean.CommonResponse;
import com.zendevan.library.bean.UserCenterResult;

import okhttp3.Request;

/**
 * Receives what becomes of a user-center request, on the main thread. An answer with a 2xx code
 * goes to onResponse / onSuccess; an answer with another code to onFailure / onError /
 * onResponse(call, result) / onSuccess(call, result); a failed transfer to onError / onFailure
 * with the exception. onBefore runs before the transfer, onAfter after any outcome.
 */
public class UserPhotoCallback {

    /**
     * Fixed at construction. The no-argument constructor sets it to false, so no toast is shown
     * unless a subclass asks for one.
     */
    private final boolean toastErrors;

    public UserPhotoCallback() {
        this(false);
    }

    /**
     * @param toastErrors show the message of an error answer as a toast
     */
    public UserPhotoCallback(boolean toastErrors) {
        this.toastErrors = toastErrors;
    }

    public boolean isToastErrors() {
        return toastErrors;
    }

    /**
     * Every method is an empty default, so a subclass overrides only the outcomes it cares about.
     */
    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public void onCancel() {
    }

    public void onResponse(UserCenterResult result) {
    }

    public void onSuccess(UserCenterResult result) {
    }

    /**
     * The onSuccess overloads differ only by parameter type, so a call with a bare null argument
     * is ambiguous and needs a cast.
     */
    public void onSuccess(CommonResponse response) {
    }

    /** The image of an image request was shown; sessionId is the session it belongs to. */
    public void onSuccess(String sessionId) {
    }

    /**
     * Request here is okhttp3.Request, not the library's own Request class.
     */
    public void onFailure(Request call, UserCenterResult result) {
    }

    public void onFailure(Request call, CommonResponse response) {
    }

    public void onError(Request call, UserCenterResult result) {
    }

    public void onResponse(Request call, UserCenterResult result) {
    }

    public void onSuccess(Request call, UserCenterResult result) {
    }

    public void onError(Request call, Exception e) {
    }

    public void onFailure(Request call, Exception e) {
    }
}
