/*
 * Restores a signed-in session at startup and keeps the app's account data in step with the user
 * center. start() either asks the app server to auto-register the device or exchanges a stored
 * cookie or authorization for a fresh authorization. A success then runs fetchUserInfo, which
 * stores the account info and its passId, and then syncUserInfo, whose reply LoginResponseHandler
 * turns into a saved User, UI refreshes and a listener callback. The instance fields userInfo and
 * passId carry data from the fetch step to the sync step, and two counters cap retries at
 * MAX_RETRY for the instance's whole life.
 */
package com.alretec.reader.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.User;
import com.alretec.reader.entities.UserResp;
import com.alretec.reader.service.AutoRegisterHandler;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.ToastUtil;
import com.km.easyhttp.EasyHttp;
import com.km.easyhttp.callback.HttpResponseHandler;
import com.zendevan.library.bean.UserCenterInfo;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.UserInfoCallback;
import com.zendevan.library.net.callback.UserPhotoCallback;
import com.zendevan.library.net.request.Request;


import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class AutoLoginHelper {

    /**
     * Optional; every callback site checks it for null, so leaving it unset only silences the
     * success and failure notices.
     */
    private AutoLoginListener listener;
    /**
     * One handler is shared by every syncUserInfo call, so its retries draw on the same
     * loginRetryCount as AutoLoginHandler.
     */
    private LoginResponseHandler syncHandler;
    private AutoLoginHandler autoLoginHandler;

    private Context context;
    private UserCenterInfo userInfo;
    /**
     * Failed account-info fetches retried so far; only the constructor sets it to zero, so the
     * retry budget covers the instance's lifetime, not a single fetch.
     */
    private int infoRetryCount;
    private int loginRetryCount;
    /**
     * Filled from the fetched account info and sent with each sync request; it stays 0 until a
     * fetch succeeds.
     */
    private int passId;
    /**
     * With counters starting at 0, failures seen at counts 0, 1 and 2 are retried, so the fourth
     * failure in a row is the first to reach the failure branch.
     */
    private static final int MAX_RETRY = 3;

    public AutoLoginHelper() {
        context = MainApplication.getContext();
        infoRetryCount = 0;
        loginRetryCount = 0;
        autoLoginHandler = new AutoLoginHandler();
        syncHandler = new LoginResponseHandler();
    }

    public void start() {
        SharedPreferences sharedPreferences = MainApplication.getSharePrefer();
        boolean isAutoRegister = CommonMethod.isAutoRegister();
        // This local passId shadows the field of the same name; the field is only filled by
        // fetchUserInfo. A stored 0 means no known account and leads to auto-registration below.
        final int passId = sharedPreferences.getInt("passid", 0);
        // Auto-registration takes priority over any stored session; AutoRegisterHandler gets the
        // reply and has no link back to this instance.
        if (isAutoRegister) {
            try {
                EasyHttp.post(ApiParamUtils.buildAppUrl("v2", "login", "autoRegister"),
                        ApiParamUtils.buildUuidBaseRequest(), new AutoRegisterHandler());
            } catch (JSONException e) {
                // A request-building error is only logged: nothing is sent and the listener is not
                // told.
                e.printStackTrace();
            }
        } else {
            if (!isAutoRegister && passId != 0) {
                // 本地有cookie但没有授权信息时，先用cookie换取授权
                final UserManager instance = UserManager.getInstance();
                String cookie = instance.getCookie();
                final String token = instance.getAuthorization();
                // A cookie with no authorization is exchanged for an authorization. Otherwise the
                // stored authorization is sent, even when it is empty because neither value was
                // stored.
                if (!TextUtils.isEmpty(cookie) && TextUtils.isEmpty(token)) {
                    Request request = instance.buildSessionRequest(cookie);
                    // A null request means nothing is sent and no callback runs.
                    if (request != null) {
                        request.execute(new UserPhotoCallback() {
                            @Override
                            public void onResponse(UserCenterResult result) {
                                super.onResponse(result);
                                // The authorization is stored before loadUserInfo because
                                // fetchUserInfo and syncUserInfo both read it back from
                                // UserManager.
                                instance.saveAuthorization(result.authorization);
                                loadUserInfo(true);
                                // The cookie is removed only after a successful exchange, so a
                                // failed exchange leaves it in place for the next start.
                                instance.clearCookie();
                            }

                            @Override
                            public void onFailure(okhttp3.Request response, UserCenterResult result) {
                                super.onFailure(response, result);
                                // Only 401 is forwarded. As a sticky event it stays with EventBus
                                // and still reaches a subscriber that registers later. Other
                                // failure codes are dropped.
                                if (result.code == 401) {
                                    EventBus.getDefault().postSticky(new MainActivity.LoginEvent(result.code));
                                }
                            }
                        });
                    }
                } else {
                    Request request = instance.buildSessionRequest(token);
                    if (request != null) {
                        request.execute(new UserPhotoCallback() {
                            @Override
                            public void onResponse(UserCenterResult result) {
                                super.onResponse(result);
                                instance.saveAuthorization(result.authorization);
                                loadUserInfo(true);
                            }

                            @Override
                            public void onFailure(okhttp3.Request response, UserCenterResult result) {
                                super.onFailure(response, result);
                                if (result.code == 401) {
                                    EventBus.getDefault().postSticky(new MainActivity.LoginEvent(result.code));
                                }
                            }
                        });
                    }
                }
            } else {
                try {
                    EasyHttp.post(ApiParamUtils.buildAppUrl("v2", "login", "autoRegister"),
                            ApiParamUtils.buildUuidBaseRequest(), new AutoRegisterHandler());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles replies to autoLogin; a success goes through the inherited handleResponse.
     */
    private class AutoLoginHandler extends LoginResponseHandler {
        private AutoLoginHandler() {
            super();
        }

        @Override
        public void onFailure(Throwable e, String content) {
            // The token is re-read from preferences on each retry, so a value stored in the
            // meantime is used.
            String token = MainApplication.getSharePrefer().getString("token", "");
            // Shares loginRetryCount with the sync retries; once the count reaches MAX_RETRY,
            // further failures stop here and the listener is not called.
            if (loginRetryCount < MAX_RETRY) {
                autoLogin(token);
                loginRetryCount++;
            }
        }
    }

    /**
     * 用户中心更新信息后重新同步用户信息
     * @param syncAfter 是否在获取用户信息成功后同步数据
     */
    public void loadUserInfo(boolean syncAfter) {
        // With syncAfter true, the sync runs only from the fetch's success callback and uses the
        // passId it returns. With false, the sync is sent at once with whatever passId is already
        // stored, which is 0 if no fetch has succeeded yet.
        if (syncAfter) {
            fetchUserInfo(syncAfter);
        } else {
            fetchUserInfo(false);
            syncUserInfo(passId);
        }
    }

    private void fetchUserInfo(final boolean syncAfter) {
        UserManager instance = UserManager.getInstance();
        // The stored authorization is the key for the account query.
        final String uuid = instance.getAuthorization();
        Request request = instance.buildAccountQuery(uuid);
        // A null request ends the flow with no callback at all.
        if (request != null) {
            request.execute(new UserInfoCallback() {
                @Override
                public void onResponse(UserCenterInfo data) {
                    super.onResponse(data);
                    // userInfo is saved later by handleResponse, once the sync succeeds.
                    userInfo = data;
                    passId = data.getPassId();
                    if (syncAfter) {
                        syncUserInfo(passId);
                    }
                }

                @Override
                public void onFailure(okhttp3.Request response, UserCenterInfo data) {
                    super.onFailure(response, data);
                    // Every retry passes true, so a retry that succeeds also syncs, even when the
                    // first call passed false. Example: failures at counts 0, 1 and 2 retry; the
                    // fourth failure reports to the listener.
                    if (infoRetryCount < MAX_RETRY) {
                        fetchUserInfo(true);
                        infoRetryCount = infoRetryCount + 1;
                    } else {
                        if (listener != null) {
                            listener.onLoginFailure();
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses sync and auto-login replies into the saved user and drives the success or failure
     * callbacks.
     */
    private class LoginResponseHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(Object o) {
            handleResponse((String) o);
        }

        public void handleResponse(String response) {
            try {
                // An empty body is ignored: no state changes and no listener callback.
                if (!TextUtils.isEmpty(response)) {
                    UserResp userResp = MainApplication.getGson().fromJson(response, UserResp.class);
                    // Only status 1 counts as success; any other status marks the user as logged
                    // out in preferences.
                    if (userResp.getStatus() == 1) {
                        User user = userResp.getData();
                        CommonMethod.saveUser(user);
                        // userInfo stays null until a fetch succeeds; the app user is saved either
                        // way.
                        if (userInfo != null) {
                            CommonMethod.saveUserCenterInfo(userInfo);
                        }
                        CommonMethod.refreshLeftMenu(context);
                        CommonMethod.fetchPhoto();
                        if (listener != null) {
                            listener.onLoginSuccess();
                        }
                        // The count is passed as the format argument of the tip string.
                        int firstLogin = user.getFirst_login();
                        //大于零时提示用户
                        if (firstLogin > 0) {
                            ToastUtil.showToast(String.format(context.getResources().getString(R.string.auto_register_tip), firstLogin));
                        }
                        // Broadcasts this action with a fixed "what" extra to any receiver
                        // registered for it; the action string and code must match what the
                        // receiver checks.
                        Intent intent = new Intent("com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER");
                        intent.putExtra("what", 20160526);
                        MainApplication.getContext().sendBroadcast(intent);
                        CommonMethod.fetchReaderConfig();
                    } else {
                        // commit() writes synchronously, so the flag is stored before the listener
                        // runs.
                        MainApplication.getSharePrefer().edit().putBoolean("islogin", false).commit();
                        if (listener != null) {
                            listener.onLoginFailure();
                        }
                    }
                }
            } catch (Exception e) {
                // Parse or save errors are only logged, and the listener gets no callback.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable e, String content) {
            if (loginRetryCount < MAX_RETRY) {
                // A retry resends the sync with the current passId field, not the value used by
                // the failed call.
                syncUserInfo(passId);
                loginRetryCount = loginRetryCount + 1;
            } else {
                if (listener != null) {
                    listener.onLoginFailure();
                }
            }
        }
    }

    private void syncUserInfo(int passId) {
        UserManager instance = UserManager.getInstance();
        try {
            String token = instance.getAuthorization();
            // Without a stored authorization nothing is sent and no handler runs, so the listener
            // is not called.
            if (!TextUtils.isEmpty(token)) {
                EasyHttp.get(ApiParamUtils.buildAppUrl("v2", "login", "syncUserInfo"),
                        ApiParamUtils.buildLoginRequest(passId, token), syncHandler);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the token in an access request; the reply goes to autoLoginHandler and its retry
     * logic.
     */
    private void autoLogin(String token) {
        try {
            EasyHttp.post(ApiParamUtils.buildActionUrl("login", "autoLogin"),
                    ApiParamUtils.buildAccessRequest(token), autoLoginHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearUserInfo() {
        CommonMethod.clearUserInfo();
    }

    /**
     * Success is signalled after the user is saved. Failure is signalled after a rejected sync
     * status or after the retries run out.
     */
    public interface AutoLoginListener {
        void onLoginSuccess();
        void onLoginFailure();
    }

    /**
     * Can be set after start(), because callbacks read the field when they run.
     */
    public void setListener(AutoLoginListener listener) {
        this.listener = listener;
    }

}
