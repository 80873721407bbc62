/*
 * Holds the user-center endpoint paths as constants and joins them to a base address on demand.
 * BASE_URL is a public, non-final static, so every caller of resolve shares it, and a change to it
 * affects each later resolve. resolve only prefixes relative paths and hands full addresses back
 * unchanged.
 */
package com.zendevan.library.net;

/**
 * Paths of the user-center endpoints. Each is resolved against BASE_URL when a request is built,
 * so the base can be pointed at another server at any time.
 */
public class Urls {
    /**
     * Read at each resolve call, never copied, so assigning a new base changes where every later
     * request goes.
     */
    public static String BASE_URL = "https://usercenter.example/";

    /**
     * Every path here is relative with no leading slash, so resolve adds a separator only when
     * BASE_URL lacks a trailing one.
     */
    public static final String REGISTER = "api/register";
    public static final String PASSWORD_LOGIN = "api/login/password";
    public static final String CHECK_USER = "api/oauth/check";
    public static final String SMS_CODE = "api/sms/send";
    public static final String SMS_CODE_BY_IMAGE = "api/sms/send-by-image";
    public static final String PHONE_CHECK = "api/phone/check";
    public static final String MOBILE_REQUEST = "api/mobile/login";
    public static final String MOBILE_BIND = "api/mobile/register";
    public static final String ACCOUNT_QUERY = "api/account/query";
    public static final String MOBILE_CHECK = "api/mobile/check";
    public static final String MOBILE_AUTH_BIND = "api/mobile/bind";
    public static final String MOBILE_AUTH_UNBIND = "api/mobile/unbind";
    public static final String MOBILE_AUTH_CHANGE = "api/mobile/change";
    public static final String AUTH_CHECK = "api/auth/check";
    public static final String TOKEN_CHECK = "api/token/check";
    public static final String ACCOUNT_CHECK = "api/account/check";
    public static final String EMAIL_CHECK = "api/email/check";
    public static final String EMAIL_SEND = "api/email/send";
    public static final String EMAIL_BIND = "api/email/bind";
    public static final String EMAIL_UNBIND = "api/email/unbind";
    public static final String RESET_PASSWORD = "api/password/reset";
    public static final String PASSWORD_CHANGE = "api/password/change";
    public static final String LOGOUT = "api/logout";
    public static final String CAPTCHA_IMAGE = "api/captcha";
    public static final String SESSION_REQUEST = "api/session/request";
    public static final String SESSION_CHECK = "api/session/check";
    public static final String USERNAME_CHECK = "api/username/check";
    public static final String RESET_BY_CODE = "api/password/reset-by-code";
    public static final String AVATAR_UPLOAD = "api/avatar";
    public static final String SEND_CODE = "api/code/send";
    public static final String CHECK_CODE = "api/code/check";
    public static final String LOGIN_STATUS = "api/login/status";
    public static final String APP_SESSION = "api/app/session";
    public static final String APP_LOGIN = "api/app/login";
    public static final String PROJECT_INFO = "api/project/info";
    public static final String PROJECT_LOGIN = "api/project/login";
    public static final String PROJECT_AUTH = "api/project/auth";
    public static final String PROJECT_SESSION = "api/project/session";
    public static final String PROJECT_UPDATE = "api/project/update";
    public static final String PROJECT_QUERY = "api/project/query";

    /** A full address stays as it is; a path is put after BASE_URL. */
    public static String resolve(String url) {
        // Null passes through as null instead of failing. Only the two exact scheme prefixes count
        // as full addresses, so a path that merely begins with "http" without "://" is still put
        // after the base.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return BASE_URL.endsWith("/") ? BASE_URL + url : BASE_URL + "/" + url;
    }
}
