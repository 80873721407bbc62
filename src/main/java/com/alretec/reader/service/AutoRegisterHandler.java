/*
 * Handles the HTTP response of an automatic registration request. A non-empty response is parsed
 * as JSON into a user response, and only a status of 1 counts as success. On success it stores the
 * user, saves the token as the authorization, resets push aliases and refreshes the side menu's
 * login view. Failures are only printed.
 */
package com.alretec.reader.service;

import android.content.Context;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.UserResp;
import com.alretec.reader.fragment.shelf.LeftSlidingMenuFragment;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.Gson;
import com.km.easyhttp.callback.HttpResponseHandler;

/**
 * 自动注册处理结果
 */
public class AutoRegisterHandler extends HttpResponseHandler {
    private final Context mContext;

    public AutoRegisterHandler() {
        mContext = MainApplication.getContext();
    }

    @Override
    public void onSuccess(String response) {
        // Any parsing or saving exception is caught and printed, so a malformed response ends
        // quietly with nothing stored.
        try {
            if (!TextUtils.isEmpty(response)) {
                Gson gson = MainApplication.getGson();
                UserResp userResp = gson.fromJson(response, UserResp.class);
                if (gson != null && userResp != null && userResp.getStatus() == 1) {
                    CommonMethod.saveUser(userResp.getData());
                    // saveUser runs even when data is null, but the token is read only from
                    // non-null data.
                    if (userResp.getData() != null) {
                        UserManager.getInstance().saveAuthorization(userResp.getData().getToken());
                    }
                    CommonMethod.resetPushAliases(mContext);
                    LeftSlidingMenuFragment.getInstance().updateLoginView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Throwable error, String msg) {
        error.printStackTrace();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }
}
