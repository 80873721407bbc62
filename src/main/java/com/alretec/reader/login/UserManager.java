/*
 * Central access point to the user-center library: a lazily created singleton that must be
 * initialised once with init(). After that it builds Request objects for sign-in, registration,
 * phone, password, third-party and account calls, mostly by forwarding to UserCenter and adding
 * MID and the app version code. The signed-in authorization and a session cookie live in the
 * application's shared preferences, and the token, uid and session-id accessors are aliases for
 * the same AUTHORIZATION entry. init() also installs an OkHttp interceptor on the shared
 * NetworkManager client, so each request through that client carries a User-Agent built by
 * buildUserAgent.
 */
package com.alretec.reader.login;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.AppUtils;
import com.alretec.reader.util.CommonMethod;
import com.zendevan.library.UserCenter;
import com.zendevan.library.UserCenterConfig;
import com.zendevan.library.net.NetworkManager;
import com.zendevan.library.net.Urls;
import com.zendevan.library.net.request.Request;
import com.zendevan.library.net.request.RequestCall;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class UserManager {

    /**
     * Null until init() runs; every method that forwards to it needs init() to have been called
     * first.
     */
    private UserCenter userCenter;

    /**
     * Guards init(), so a second call changes nothing.
     */
    private boolean initialized = false;

    /**
     * A static lock that makes creating the single instance atomic across threads.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    private static UserManager instance = null;

    /**
     * Set in init() and read by the interceptor for each request's User-Agent.
     */
    private Context context;

    /**
     * Passed as the MID argument in most wrappers and written as mid= in the User-Agent.
     */
    public static final String MID = "YOUR_APP_MID";

    public static final String USER_AGENT = "User-Agent";

    private UserManager() {}

    public static UserManager getInstance() {
        try {
            lock.lock();
            // Checked under the lock, so concurrent first calls still create only one instance.
            if (instance == null) {
                instance = new UserManager();
            }
        } finally {
            lock.unlock();
        }
        return instance;
    }

    public final void init(Context context) {
        if (!initialized) {
            // The library's debug mode and logging are switched off before it is initialised.
            UserCenterConfig.isDebug = false;
            UserCenterConfig.isLogEnabled = false;
            userCenter = UserCenter.getInstance();
            userCenter.init(context, 30000L, "https://usercenter.example/", true);
            initialized = true;

            this.context = context;
            //添加拦截器，保证正常读取到user_agent数据
            UserAgentInterceptor interceptor = new UserAgentInterceptor();
            // newBuilder() keeps the existing client's settings and adds the interceptor. The
            // rebuilt client replaces the shared one, so requests sent through NetworkManager's
            // client after this point get the header.
            OkHttpClient client = NetworkManager.getInstance().getOkHttpClient().newBuilder().addInterceptor(interceptor).build();
            NetworkManager.getInstance().setOkHttpClient(client);
        }
    }

    public final void clearCache(String cookie) {
        userCenter.clearCache(cookie);
    }

    public final String getAuthorization() {
        // An empty string means no authorization is stored; callers test for it with
        // TextUtils.isEmpty.
        return MainApplication.getSharePrefer().getString("AUTHORIZATION", "");
    }

    public final String getCookie() {
        return MainApplication.getSharePrefer().getString("Cookie", "");
    }

    public final boolean clearCookie() {
        // Returns commit()'s result, which is true when the removal was written to storage.
        return MainApplication.getSharePrefer().edit().remove("Cookie").commit();
    }

    public final void saveAuthorization(String ticket) {
        // commit() writes to storage before returning.
        MainApplication.getSharePrefer().edit().putString("AUTHORIZATION", ticket).commit();
    }

    /**
     * An alias for the authorization, as are getUid and getSessionId.
     */
    public final String getToken() {
        return getAuthorization();
    }

    public final void saveToken(String token) {
        saveAuthorization(token);
    }

    public final void saveCookie(String cookie) {
        MainApplication.getSharePrefer().edit().putString("Cookie", cookie).commit();
    }

    /**
     * The user-center identity of the signed-in user: the authorization it issued.
     */
    public final String getUid() {
        return getAuthorization();
    }

    /**
     * The user-center session that password and phone changes run in is the authorization; a
     * change answers a new one, which replaces it.
     */
    public final String getSessionId() {
        return getAuthorization();
    }

    public final void saveSessionId(String sessionId) {
        // An empty session id is ignored, so a reply without one keeps the current authorization.
        if (!TextUtils.isEmpty(sessionId)) {
            saveAuthorization(sessionId);
        }
    }

    public final String getUserAgent(Context context, String action) {
        return buildUserAgent(context, action);
    }

    public final Request checkPhoneRegistered(String sessionId, String source, String phone) {
        // Builds the same request as buildAppSession with the same three arguments.
        return userCenter.buildAppSession(sessionId, source, phone);
    }

    public final Request checkCaptchaRequired(String sessionId, String source, String phone) {
        // Builds the same request as buildAppLogin with the same three arguments.
        return userCenter.buildAppLogin(sessionId, source, phone);
    }

    public final Request loadCaptcha(String sessionId, ImageView imageView, int placeholder) {
        // Builds the same request as loadCaptchaImage.
        return userCenter.loadCaptchaImage(sessionId, imageView, placeholder);
    }

    public final Request sendLoginCode(String sessionId, String source, String phone, String imgCode, boolean captchaFlag) {
        // Builds the same request as buildSmsCode, with the arguments in the same order.
        return userCenter.buildSmsCode(sessionId, source, phone, imgCode, captchaFlag);
    }

    public final Request sendRegisterCode(String sessionId, String source, String phone, String imgCode, boolean captchaFlag) {
        // Builds the same request as buildSmsCodeByImage, with the arguments in the same order.
        return userCenter.buildSmsCodeByImage(sessionId, source, phone, imgCode, captchaFlag);
    }

    public final Request loginByPhoneCode(String sessionId, String phone, String code) {
        // MID goes first and the session id last, the reverse of the order this method takes them
        // in.
        return userCenter.buildMobileRequest(MID, phone, code, sessionId);
    }

    public final Request registerByPhoneCode(String sessionId, String phone, String code) {
        // Builds the same request as buildMobileBind.
        return userCenter.buildMobileBind(sessionId, MID, phone, code);
    }

    public final Request login(String source, String sessionId, String account, String password, String captcha,
                               boolean captchaRequired) {
        return userCenter.buildPasswordLogin(sessionId, account, password, captcha);
    }

    public final Request getUserInfo(String cookie) {
        // Checks the session identified by the cookie.
        return userCenter.buildSessionCheck(cookie);
    }

    public final Request buildUserInfoRequest(String token) {
        return userCenter.buildAccountQuery(token, MID);
    }

    /**
     * Asks for the avatar address: a GET on the upload address, answered with data {"url": ...}.
     */
    public final Request getAvatarRequest(String uid) {
        // An empty or null uid yields null, so callers must check the result before executing it.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return new Request.RequestBuilder()
                .url(Urls.AVATAR_UPLOAD)
                .header("AUTHORIZATION", uid)
                .buildGet();
    }

    public final Request buildPhotoRequest(String token) {
        return getAvatarRequest(token);
    }

    public final Request changePassword(String appId, String sessionId, String oldPassword, String newPassword) {
        return userCenter.buildPasswordChange(appId, sessionId, oldPassword, newPassword);
    }

    public final Request setPassword(String password) {
        // The stored authorization is passed as the session, together with MID.
        return userCenter.buildPasswordReset(getSessionId(), MID, password);
    }

    /**
     * Unbinds the third-party account of the type ("qq" or "weixin") from the signed-in user.
     */
    public final Request unbindOauth(String type) {
        // Concatenating with an empty string turns the int version code into text; for example,
        // 123 becomes "123".
        String version = "" + MainApplication.INNER_VERSION_CODE;
        // Builds the same request as buildProjectUpdate(type).
        return userCenter.buildProjectUpdate(getAuthorization(), MID, version, type);
    }

    /**
     * Starts unbinding the phone: the user center sends a message code to the bound phone.
     */
    public final Request unbindPhone(String uid) {
        // Sends the uid together with MID.
        return userCenter.buildAccountCheck(uid, MID);
    }

    public final RequestCall verifyPhoneCode(String sessionId, String phone, String imgCode) {
        // Like sendRegisterCode, except that MID replaces the source and the last flag is fixed to
        // true.
        return userCenter.buildSmsCodeByImage(sessionId, MID, phone, imgCode, true);
    }

    public final RequestCall sendPhoneCode(String sessionId, String phone) {
        return userCenter.buildMobileCheck(sessionId, MID, phone);
    }

    public final RequestCall verifyMsgCode(String sessionId, String phone, String code) {
        return userCenter.buildPhoneCheck(MID, phone, sessionId, code);
    }

    // 以下是需要的接口

    public final Request buildAccountQuery(String authorization) {
        // Builds the same request as buildUserInfoRequest and buildUserInfo: the authorization
        // plus MID.
        return userCenter.buildAccountQuery(authorization, MID);
    }

    public final Request buildSessionRequest(String cookie) {
        return userCenter.buildSessionRequest(cookie);
    }

    public final Request buildLogout(String authorization) {
        return userCenter.buildLogout(authorization);
    }

    public final Request loadCaptchaImage(String type, ImageView imageView, final int error) {
        return userCenter.loadCaptchaImage(type, imageView, error);
    }

    public Request buildAppSession(String appKey, String appSecret, String captcha) {
        return userCenter.buildAppSession(appKey, appSecret, captcha);
    }

    public Request buildAppLogin(String authorization, String username, String passord) {
        return userCenter.buildAppLogin(authorization, username, passord);
    }

    public final Request buildRegister(String authorization, String username, String password, String vCode,
                                       String version, boolean isAgreement) {
        return userCenter.buildRegister(authorization, username, password, vCode, version, isAgreement);
    }

    public final Request buildCheckUser(String project, String product, String secret) {
        return userCenter.buildCheckUser(project, product, secret);
    }

    public final Request buildSmsCodeResend(String authorization, String type, String mobile) {
        // The final flag is always true here.
        return userCenter.buildSmsCodeResend(authorization, MID, type, mobile, true);
    }

    public final Request buildMobileRequest(String type, String authorization, String mobile) {
        return userCenter.buildMobileRequest(MID, type, authorization, mobile);
    }

    public Request buildSmsCodeByImage(String authorization, String mobile, String type, String vcode, boolean encrypted) {
        return userCenter.buildSmsCodeByImage(authorization, mobile, type, vcode, encrypted);
    }

    public final Request buildSmsCode(String authorization, String mobile, String type, String check, boolean encrypted) {
        return userCenter.buildSmsCode(authorization, mobile, type, check, encrypted);
    }

    public final Request buildPhoneCheck(String authorization, String mobile, String type) {
        return userCenter.buildPhoneCheck(MID, mobile, authorization, type);
    }

    public final Request buildMobileBind(String authorization, String mobile, String code) {
        return userCenter.buildMobileBind(authorization, MID, mobile, code);
    }

    public final Request buildPasswordLogin(String email, String password, String captcha) {
        // A null session is passed, whereas login() forwards its sessionId.
        return userCenter.buildPasswordLogin(null, email, password, captcha);
    }

    public final Request buildPasswordChange(String authorization, String password, String passwordNew, String mobile) {
        return userCenter.buildPasswordChange(authorization, password, passwordNew, mobile);
    }

    public final Request buildEmailRequest(String project, String email) {
        return userCenter.buildEmailCheck(project, MID, email);
    }

    public final Request buildTokenVerify(String project, String token, String ticket) {
        return userCenter.buildTokenCheck(token, MID, ticket);
    }

    public final Request buildUserInfo(String authorization) {
        return userCenter.buildAccountQuery(authorization, MID);
    }

    public final Request buildAuthCheck(String project, String username) {
        return userCenter.buildAuthCheck(project, MID, username);
    }

    public final Request buildAuthVerify(String project, String token, String username) {
        return userCenter.buildAuthCheck(token, MID, username);
    }

    public final Request buildSignCheck(String project, String sign, String token) {
        return userCenter.buildAccountCheck(token, MID);
    }

    public final Request buildLoginStatus(String project) {
        return userCenter.buildLoginStatus(project);
    }

    public final Request buildProjectInfo(String project) {
        String version = "" + MainApplication.INNER_VERSION_CODE;
        return userCenter.buildProjectInfo(MID, version,project);
    }

    public Request buildProjectLogin(String uuid, String project, String state, String code) {
        String version = "" + MainApplication.INNER_VERSION_CODE;
        return userCenter.buildProjectLogin(uuid, MID, version, project, state, code);
    }

    public Request buildProjectAuth(String project, String token) {
        String version = "" + MainApplication.INNER_VERSION_CODE;
        // The current authorization is sent along with the third-party token, so the request
        // carries both the app session and the third-party token.
        return userCenter.buildProjectAuth(getAuthorization(), MID, version, project, token);
    }

    public Request buildProjectSession(String uuid, String project, String state, String code) {
        String version = "" + MainApplication.INNER_VERSION_CODE;
        // Like buildProjectLogin, but also sends the stored authorization ahead of the uuid.
        return userCenter.buildProjectSession(getAuthorization(), uuid, MID, version, project, state, code);
    }

    public Request buildProjectUpdate(String project) {
        String version = "" + MainApplication.INNER_VERSION_CODE;
        return userCenter.buildProjectUpdate(getAuthorization(), MID, version, project);
    }

    public Request buildProjectQuery(String project) {
        String version = "" + MainApplication.INNER_VERSION_CODE;
        return userCenter.buildProjectQuery(getAuthorization(), MID, version, project);
    }

    /**
     * Joins key=value pairs with "&"; the Android SDK level and release go in as one pair without
     * a key. Example with action "qqLogin" on API 28, Android 9:
     * mid=...&version_code=...&version_name=...&channel=...&28,9&sdk_version=and_2.0.0&action=qqLogin.
     * A null action is appended as the text null.
     */
    public final String buildUserAgent(Context context, String action) {
        StringBuilder builder = new StringBuilder();
        builder.append("mid=" + MID).append("&");
        builder.append("version_code=" + MainApplication.INNER_VERSION_CODE + "&");
        builder.append("version_name=" + AppUtils.getVersionName(context)).append("&");
        builder.append("channel=" + CommonMethod.getChannel(context)).append("&");
        builder.append(Build.VERSION.SDK + "," + Build.VERSION.RELEASE).append("&");
        builder.append("sdk_version=" + "and_2.0.0").append("&");
        builder.append("action=" + action);
        return builder.toString();
    }

    /**
     * 用于拦截请求为请求添加user_agent参数
     */
    private final class UserAgentInterceptor implements Interceptor {
        private static final String USER_AGENT = "User-Agent";
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // The old header is removed first, so the request ends up with exactly one User-Agent
            // whatever was set before. The action is null here, so the value ends in action=null.
            return chain.proceed(chain.request().newBuilder()
                    .removeHeader(USER_AGENT)
                    .addHeader(USER_AGENT, buildUserAgent(context, null))
                    .build()
            );
        }
    }

}
