/*
 * Runs WeChat sign-in and account binding in two round trips. requestAuthState first asks the user
 * center for a state value and a token for this app, and sendAuthRequest then opens WeChat with
 * that state. WeChat's reply must be passed to onAuthResponse, which checks the returned state.
 * For a login it sends the code with the token; for a bind it also sends the stored authorization.
 * The singleton keeps the state, token, mode and callback of the latest attempt between these
 * calls, so a new attempt replaces the previous one.
 */
package com.alretec.reader.login;

import android.app.Activity;

import com.alretec.reader.R;
import com.alretec.reader.adapter.user.LoadingCallback;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.UserPhotoCallback;
import com.zendevan.library.net.request.Request;


import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinLoginHelper {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    //微信登录类型为登录
    private static final int TYPE_LOGIN = 1;
    //微信登录类型为绑定
    private static final int TYPE_BIND = 2;

    /**
     * Created once in the private constructor, with signature checking turned on.
     */
    public static IWXAPI api;

    /**
     * The callback of the latest login or bind; onAuthResponse sends the final request to it.
     */
    private UserPhotoCallback callback;

    /**
     * Null before any attempt and empty while the state request is pending; after that it holds
     * the server's value, which WeChat must echo back.
     */
    private String state;

    private String authToken;

    /**
     * 0 until login or bind runs; while it is 0, a matching reply sends nothing.
     */
    private int loginType;

    private static WeixinLoginHelper instance;

    public static WeixinLoginHelper getInstance() {
        if (instance == null) instance = new WeixinLoginHelper();
        return instance;
    }

    private WeixinLoginHelper() {
        api = WXAPIFactory.createWXAPI(MainApplication.getContext(), APP_ID, true);
    }

    //登录
    public void login(Activity activity, UserPhotoCallback callback) {
        loginType = TYPE_LOGIN;
        requestAuthState(activity, callback);
    }

    //绑定
    public void bind(Activity activity, UserPhotoCallback callback) {
        loginType = TYPE_BIND;
        requestAuthState(activity, callback);
    }

    private void requestAuthState(final Activity activity, final UserPhotoCallback callback) {
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast("您还未安装微信客户端");
        } else {
            // The previous attempt's state and token are cleared before the new request starts.
            state = "";
            authToken = "";
            this.callback = callback;
            // The user center answers with the state as JSON in result.content and a token in
            // result.token.
            Request request = UserManager.getInstance().buildProjectInfo(APP_ID);
            request.execute(new LoadingCallback(activity, "微信登录跳转中...") {
                @Override
                public void onResponse(UserCenterResult result) {
                    if (result.code == 200) {
                        try {
                            JSONObject object = new JSONObject(result.content);
                            state = object.getString("state");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showToast("数据异常");
                            // Without a state WeChat is not opened, so no reply follows.
                            return;
                        }
                        // The token is kept for the final login or bind request in onAuthResponse.
                        authToken = result.token;
                        sendAuthRequest();
                    } else {
                        ToastUtil.showToast("请求异常");
                    }
                }

                @Override
                public void onError(okhttp3.Request response, Exception exception) {
                    // An IOException is shown as a network error; any other exception gets the
                    // generic request-error message.
                    if (exception instanceof IOException) {
                        ToastUtil.showToastRes(R.string.net_error);
                    } else {
                        ToastUtil.showToastRes(R.string.error_request);
                    }
                }
            });
        }
    }

    private void sendAuthRequest() {
        // Registers the app id with WeChat before each request.
        api.registerApp(APP_ID);
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the user's basic profile; WeChat returns the state unchanged in
        // its reply.
        req.scope = "snsapi_userinfo";
        req.state = state;
        api.sendReq(req);
    }

    public void onAuthResponse(SendAuth.Resp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // state is null when no request was started by this instance, and the reply is
                // then rejected.
                if (state != null && state.equals(resp.state)) {
                    // Login and bind send the same token, state and code, and the bind request
                    // also carries the stored authorization. Any other loginType sends nothing,
                    // and no callback runs.
                    if (loginType == TYPE_LOGIN) {
                        UserManager.getInstance().buildProjectLogin(authToken, APP_ID, state, resp.code)
                                .execute(callback);
                    } else if (loginType == TYPE_BIND) {
                        UserManager.getInstance().buildProjectSession(authToken, APP_ID, state, resp.code)
                                .execute(callback);
                    }
                } else {
                    ToastUtil.showToast("登录校验失败");
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtil.showToast("用户认证失败");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                ToastUtil.showToast("不支持");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtil.showToast("用户取消");
                break;
            // Other error codes are ignored without a message.
            default:
                break;
        }
    }

    /**
     * Only opens the WeChat app; no auth request is sent.
     */
    public void openWeixin() {
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast("您还未安装微信客户端");
        } else if (!api.openWXApp()) {
            ToastUtil.showToast("打开微信失败");
        }
    }
}
