/*
 * Builds the form fields for each user-center request as an insertion-ordered map. Every builder
 * passes alternating keys and values to of, so the fields iterate in the order listed. Several
 * builders only forward to another one and so send identical fields under a different name. Values
 * are stored as given, nulls included.
 */
package com.zendevan.library.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of the user-center requests.
 */
public class ParamBuilder {

    private static Map<String, String> of(String... keyValues) {
        Map<String, String> params = new LinkedHashMap<>();
        // Reads the arguments in key/value pairs; a final key with no value is dropped. For
        // example, ("a", "1", "b") gives {a=1}. A repeated key keeps its first position but takes
        // the later value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    public static Map<String, String> registerParams(String name, String account, String password, String captcha) {
        // Gives four fields in the order name, account, password, captcha.
        return of("name", name, "account", account, "password", password, "captcha", captcha);
    }

    public static Map<String, String> passwordLoginParams(String account, String password, String captcha) {
        return of("account", account, "password", password, "captcha", captcha);
    }

    public static Map<String, String> checkUserParams(String openid, String platform, String unionid) {
        return of("openid", openid, "platform", platform, "unionid", unionid);
    }

    public static Map<String, String> smsCodeParams(String origin, String mobile, String imgCode) {
        // The imgCode argument is sent under the key "captcha".
        return of("origin", origin, "mobile", mobile, "captcha", imgCode);
    }

    public static Map<String, String> phoneCheckParams(String origin, String mobile, String token, String smsCode) {
        // Adds token between mobile and sms_code, unlike mobileRequestParams.
        return of("origin", origin, "mobile", mobile, "token", token, "sms_code", smsCode);
    }

    public static Map<String, String> mobileRequestParams(String origin, String mobile, String smsCode) {
        // Shared by the bind, auth-bind, auth-unbind and auth-change builders below, which all
        // send these same three fields.
        return of("origin", origin, "mobile", mobile, "sms_code", smsCode);
    }

    public static Map<String, String> mobileBindParams(String origin, String mobile, String smsCode) {
        return mobileRequestParams(origin, mobile, smsCode);
    }

    public static Map<String, String> mobileAuthBindParams(String origin, String mobile, String smsCode) {
        return mobileRequestParams(origin, mobile, smsCode);
    }

    public static Map<String, String> mobileAuthUnbindParams(String origin, String mobile, String smsCode) {
        return mobileRequestParams(origin, mobile, smsCode);
    }

    public static Map<String, String> mobileAuthChangeParams(String origin, String mobile, String smsCode) {
        return mobileRequestParams(origin, mobile, smsCode);
    }

    public static Map<String, String> accountQueryParams(String origin) {
        // Only the origin field is sent; accountCheckParams builds the same map.
        return of("origin", origin);
    }

    public static Map<String, String> mobileCheckParams(String origin, String mobile) {
        return of("origin", origin, "mobile", mobile);
    }

    public static Map<String, String> authCheckParams(String origin, String smsCode) {
        // tokenCheckParams below builds this same pair of fields.
        return of("origin", origin, "sms_code", smsCode);
    }

    public static Map<String, String> tokenCheckParams(String origin, String smsCode) {
        return of("origin", origin, "sms_code", smsCode);
    }

    public static Map<String, String> accountCheckParams(String origin) {
        return of("origin", origin);
    }

    public static Map<String, String> emailCheckParams(String origin, String email) {
        return of("origin", origin, "email", email);
    }

    public static Map<String, String> emailSendParams(String origin, String email, String smsCode, String type) {
        // type is the fourth field, after sms_code.
        return of("origin", origin, "email", email, "sms_code", smsCode, "type", type);
    }

    public static Map<String, String> emailBindParams(String origin, String email, String smsCode) {
        return of("origin", origin, "email", email, "sms_code", smsCode);
    }

    public static Map<String, String> emailUnbindParams(String origin, String email, String smsCode) {
        // Sends the same fields as emailBindParams.
        return emailBindParams(origin, email, smsCode);
    }

    public static Map<String, String> resetPasswordParams(String origin, String password) {
        return of("origin", origin, "password", password);
    }

    public static Map<String, String> changePasswordParams(String token, String pwdOld, String pwdNew) {
        // The token argument is sent under the key "origin", and the new password under
        // "password".
        return of("origin", token, "old_password", pwdOld, "password", pwdNew);
    }

    public static Map<String, String> userNameCheckParams(String origin, String userName, String captcha) {
        // userName goes under the key "username".
        return of("origin", origin, "username", userName, "captcha", captcha);
    }

    public static Map<String, String> resetByCodeParams(String origin, String from, String code, String password) {
        // from names the target of the code, together with the code and the new password.
        return of("origin", origin, "from", from, "code", code, "password", password);
    }

    public static Map<String, String> sendCodeParams(String origin, String from) {
        return of("origin", origin, "from", from);
    }

    public static Map<String, String> checkCodeParams(String origin, String from, String code) {
        return of("origin", origin, "from", from, "code", code);
    }

    public static Map<String, String> appSessionParams(String origin, String account) {
        // appLoginParams sends the same two fields.
        return of("origin", origin, "account", account);
    }

    public static Map<String, String> appLoginParams(String origin, String account) {
        return of("origin", origin, "account", account);
    }

    public static Map<String, String> projectInfoParams(String origin, String cookie, String captcha) {
        // The cookie argument goes under "version" and captcha under "project".
        return of("origin", origin, "version", cookie, "project", captcha);
    }

    public static Map<String, String> projectLoginParams(String origin, String account, String captcha, String smscode, String timeStamp) {
        // The values map by position: account to "version", captcha to "project", smscode to
        // "state" and timeStamp to "code".
        return of("origin", origin, "version", account, "project", captcha, "state", smscode, "code", timeStamp);
    }

    public static Map<String, String> projectAuthParams(String origin, String extra, String account, String smscode) {
        // extra goes under "version", account under "project" and smscode under "access_token".
        return of("origin", origin, "version", extra, "project", account, "access_token", smscode);
    }

    public static Map<String, String> projectSessionParams(String origin, String extra, String account, String secretKey, String sign) {
        // extra goes under "version", account under "project", secretKey under "state" and sign
        // under "code".
        return of("origin", origin, "version", extra, "project", account, "state", secretKey, "code", sign);
    }

    public static Map<String, String> projectUpdateParams(String origin, String account, String smscode) {
        // account goes under "version" and smscode under "project".
        return of("origin", origin, "version", account, "project", smscode);
    }

    public static Map<String, String> projectQueryParams(String origin, String timestamp, String extra) {
        // timestamp goes under "version" and extra under "project".
        return of("origin", origin, "version", timestamp, "project", extra);
    }
}
