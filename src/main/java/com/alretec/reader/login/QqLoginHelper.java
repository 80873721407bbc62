/*
 * Drives QQ sign-in through the Tencent SDK and hands the resulting access token to the user
 * center. Each login overload creates a Tencent instance and stores it in the static tencent
 * field. It then starts the SDK login with scope "all", or, when a session is already valid, logs
 * out instead of starting a new login. The SDK reports back through an IUiListener: QqLoginAdapter
 * sends the token with the stored authorization, and QqLoginListener sends it as a user check.
 * Both turn SDK errors and cancels into failure or cancel calls on the same UserPhotoCallback.
 */
package com.alretec.reader.login;

import android.app.Activity;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zendevan.library.net.NetworkManager;
import com.zendevan.library.net.callback.UserPhotoCallback;
import com.zendevan.library.net.request.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginHelper {

    public static final String APP_ID = "YOUR_QQ_APP_ID";
    private static final int STATE_LOGOUT = -1;
    private static final int STATE_LOGIN = 1;
    /**
     * Set only by the login(Activity, QqLoginListener) overload: STATE_LOGIN when a login was
     * started, STATE_LOGOUT when a valid session was logged out instead.
     */
    public static int loginState = STATE_LOGIN;

    public static Tencent tencent;
    public static QQAuth qqAuth;

    public static void login(Activity activity, QqLoginListener listener) {
        // Every login overload keeps its Tencent instance in the static field so logout can reach
        // it.
        tencent = Tencent.createInstance(APP_ID, activity);
        // A valid session is ended rather than reused, and the listener gets no callback from this
        // path.
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", listener);
            loginState = STATE_LOGIN;
        } else {
            loginState = STATE_LOGOUT;
            tencent.logout(activity);
        }
    }

    public static void logout(Activity activity) {
        // Null until a login overload has run; in that case there is nothing to log out.
        if (tencent != null) {
            tencent.logout(activity);
        }
    }

    /**
     * 调用QQ接口获取用授权信息
     *
     * @param activity
     * @param callback
     */
    public static void login(Activity activity, UserPhotoCallback callback) {
        tencent = Tencent.createInstance(APP_ID, activity);
        if (!tencent.isSessionValid()) {
            // Wraps the callback so that the QQ token is forwarded to the user center once the SDK
            // completes.
            tencent.login(activity, "all", new QqLoginAdapter(callback));
        } else {
            tencent.logout(activity);
        }
    }

    public static void login(Activity activity, QqLoginAdapter adapter) {
        tencent = Tencent.createInstance(APP_ID, activity);
        if (!tencent.isSessionValid()) {
            tencent.login(activity, "all", adapter);
        } else {
            tencent.logout(activity);
        }
    }

    /**
     * qq登录授权回调
     */
    public static class QqLoginAdapter implements IUiListener {

        private UserPhotoCallback callback;

        public QqLoginAdapter(UserPhotoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Object o) {
            // A null result is ignored, so the callback then gets no response, failure or cancel
            // call.
            if (o != null) {
                try {
                    JSONObject object = (JSONObject) o;
                    String token = object.getString("access_token");
                    // The request carries the QQ token together with the authorization already
                    // stored by UserManager.
                    Request request = UserManager.getInstance().buildProjectAuth(APP_ID, token);
                    request.execute(callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without access_token ends as a failure on the same callback, and no
                    // request is sent.
                    NetworkManager.getInstance().sendFailure(null, e, callback);
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            // The SDK's error detail becomes the failure message.
            NetworkManager.getInstance().sendFailure(null,
                    new Exception(uiError.errorDetail), callback);
        }

        @Override
        public void onCancel() {
            NetworkManager.getInstance().sendCancel(callback);
        }
    }

    public static class QqLoginListener implements IUiListener {
        private UserPhotoCallback callback;

        public QqLoginListener(UserPhotoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Object o) {
            try {
                if (o != null) {
                    JSONObject object = (JSONObject) o;
                    String token = object.getString("access_token");
                    // An empty token is reported as a failure instead of sending the check.
                    if (!TextUtils.isEmpty(token)) {
                        // The check sends MID, this app's QQ id and the token.
                        Request request = UserManager.getInstance().buildCheckUser(UserManager.MID, APP_ID, token);
                        try {
                            // A failure while building the User-Agent value is only logged; the
                            // request is still sent without that header.
                            request.header(UserManager.USER_AGENT, UserManager.getInstance().buildUserAgent(MainApplication.getContext(), "qqLogin"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        request.execute(callback);
                    } else {
                        NetworkManager.getInstance().sendFailure(null,
                                new NullPointerException("access_token is null"), callback);
                    }
                }
            } catch (JSONException e) {
                NetworkManager.getInstance().sendFailure(null, e, callback);
            }

        }

        @Override
        public void onError(UiError uiError) {
            NetworkManager.getInstance().sendFailure(null,
                    new Exception(uiError.errorDetail), callback);
        }

        @Override
        public void onCancel() {
            NetworkManager.getInstance().sendCancel(callback);
        }
    }
}
