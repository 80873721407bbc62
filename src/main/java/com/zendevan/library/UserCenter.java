/*
 * Builds Request objects for a user-account service: registration, logins, SMS and image captchas,
 * phone and email binding, password changes, sessions, avatar upload and project-level calls. A
 * lazily created singleton keeps the Context and app key that init stores. init also writes the
 * debug flag into UserCenterConfig and the timeout into the shared NetworkManager client, so it
 * should run before any builder is used. Each builder checks its inputs, returns null at the first
 * failed check, then combines a Urls endpoint, a ParamBuilder map and an optional Cookie or
 * AUTHORIZATION header. Many builders check inputs only when UserCenterConfig.validate is on,
 * while the App and project builders always check their ids.
 */
package com.zendevan.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zendevan.library.util.DeviceInfo;
import com.zendevan.library.net.NetworkManager;
import com.zendevan.library.net.ParamBuilder;
import com.zendevan.library.net.Urls;
import com.zendevan.library.net.request.Request;
import com.zendevan.library.util.BitmapUtils;
import com.zendevan.library.util.EmailValidator;
import com.zendevan.library.util.PasswordEncoder;
import com.zendevan.library.util.PhoneValidator;
import com.zendevan.library.util.Toaster;
import com.zendevan.library.util.Validator;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用户中心请求体构建类
 */
public class UserCenter {
    /**
     * 锁类。
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * UserCenter类的实例。
     */
    private static UserCenter instance = null;
    /**
     * Context
     */
    private Context context;
    /**
     * Set only by the four-argument init and read by buildRegister. It stays null if only the
     * three-argument init has run, and buildRegister calls contains on it.
     */
    private String appKey;

    /**
     * 得到UserCenter类的实例，实现单例模式。
     *
     * @return UserCenter
     */
    public static UserCenter getInstance() {
        // The shared lock makes the null check and the creation one step, so threads that call
        // this at the same time all get the same single instance.
        try {
            lock.lock();
            // Created on first use. Later calls return the stored object, and init's state lives
            // on it.
            if (instance == null)
                instance = new UserCenter();
        } finally {
            // The unlock sits in finally so that an exception thrown by the constructor cannot
            // leave the static lock held, which would block every later getInstance call.
            lock.unlock(); // 释放锁
        }
        // Read after the lock is released. Because instance is only ever assigned once, from null
        // to an object, every caller sees that same object.
        return instance;
    }

    /**
     * 构造函数。
     */
    private UserCenter() {
    }

    /**
     * Holds whatever the last init call passed in. It stays null until init runs.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns null unless the four-argument init has stored a key.
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Writes process-wide settings: the static debug flag and the shared network client's timeout
     * both change for every user of this singleton. It does not touch appKey, so an earlier key
     * stays in place.
     */
    public final void init(Context context, long timeout, boolean isDebug) {
        this.context = context;
        // Zero or negative timeouts fall back to 30000, which is then passed to setTimeout in
        // TimeUnit.MILLISECONDS; for example, init(ctx, 0, false) yields setTimeout(30000, MILLISECONDS).
        if (timeout <= 0)
            timeout = 30000L;
        // A static field, so the value from the last init call wins.
        UserCenterConfig.debug = isDebug;
        // The timeout is in milliseconds. After the fallback above it is always at least 1.
        NetworkManager.getInstance().getClient().setTimeout(timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Does the same as the three-argument init and then also stores the key that buildRegister
     * inspects.
     */
    public final void init(Context context, long timeout, String key, boolean isDebug) {
        this.context = context;
        // The same fallback as the other overload: for example, -5 becomes 30000 ms.
        if (timeout <= 0)
            timeout = 30000L;
        UserCenterConfig.debug = isDebug;
        NetworkManager.getInstance().getClient().setTimeout(timeout, TimeUnit.MILLISECONDS);
        // Assigned last, after the network settings, and replaces any earlier key. A null key here
        // makes appKey null again.
        appKey = key;
    }

    /**
     * Clears the whole cache held by the shared NetworkManager.
     */
    public final void clearCache(String key) {
        NetworkManager.getInstance().getCache().clear();
    }

    /**
     * 构建注册请求体
     * @param account 手机号/email
     * @param password 密码
     * @return Request
     */
    public final Request buildRegister(String name, String captchaCookie, String account, String password, String captcha, boolean captchaFlag) {
        // Stays null if any check below fails, and that null is what the caller gets back.
        Request request = null;
        // The captcha text and captcha cookie are only required when captchaFlag is true. With
        // UserCenterConfig.validate off, no field is checked at all.
        if (UserCenterConfig.validate && ((Validator.checkEmpty(account, "帐号不能为空!")) || (Validator.checkEmpty(password, "密码不能为空!"))
                || (captchaFlag && (Validator.checkEmpty(captcha, "图片验证码不能为空!") || (!Validator.checkCaptcha(captcha, "图片验证码不合法，请重新输入!"))))
                || (captchaFlag && (Validator.checkEmpty(captchaCookie, "请重新获取图片验证码!")))
        )) return request;
        // The password is encoded for most keys. When the app key contains the given marker text,
        // the raw password goes to ParamBuilder instead.
        Map<String, String> params;
        // getInstance() returns this same singleton, so this reads the key set by the
        // four-argument init.
        if (getInstance().getAppKey().contains("partner.example")) {
            params = ParamBuilder.registerParams(name, account, password, captcha);
        } else {
            params = ParamBuilder.registerParams(name, account, PasswordEncoder.encode(password), captcha);
        }
        // A captcha cookie that Validator.isEmpty treats as empty means no Cookie header. This
        // covers the case where captchaFlag is false and no cookie was fetched.
        if (Validator.isEmpty(captchaCookie)) {
            request = new Request.RequestBuilder()
                    .url(Urls.REGISTER)
                    .params(params)
                    .build();
        } else {
            // Sends the captcha cookie so that the server can match the captcha text to the image
            // it issued.
            request = new Request.RequestBuilder()
                    .url(Urls.REGISTER)
                    .header("Cookie", captchaCookie)
                    .params(params)
                    .build();
        }
        return request;
    }

    /**
     * Only the captcha is checked here, and only when validation is on. The account and password
     * go to passwordLoginParams unchecked and unencoded.
     */
    public final Request buildPasswordLogin(String cookie, String account, String password, String captcha) {
        Request request = null;
        // checkEmpty returning true stops the build. With validation off, an empty captcha still
        // produces a request.
        if (UserCenterConfig.validate && ((Validator.checkEmpty(captcha, "短信验证码不能为空!"))))
            return request;
        Map<String, String> params = ParamBuilder.passwordLoginParams(account, password, captcha);
        // The same header rule as buildRegister: an empty cookie leaves out the Cookie header, and
        // any other value is sent as given.
        if (Validator.isEmpty(cookie)) {
            request = new Request.RequestBuilder()
                    .url(Urls.PASSWORD_LOGIN)
                    .params(params)
                    .build();
        } else {
            request = new Request.RequestBuilder()
                    .url(Urls.PASSWORD_LOGIN)
                    .header("Cookie", cookie)
                    .params(params)
                    .build();
        }

        return request;
    }

    /**
     * 构建检测第三方是否绑定请求体
     * @param openid 第三方唯一标志
     * @param platform 第三方平台
     * @return Request
     */
    public final Request buildCheckUser(String openid, String platform, String unionid) {
        // No validation at all, even with UserCenterConfig.validate on. null openid, platform or
        // unionid go straight to ParamBuilder.
        Request request;
        request = new Request.RequestBuilder()
                .url(Urls.CHECK_USER)
                .params(ParamBuilder.checkUserParams(openid, platform, unionid))
                .build();
        return request;
    }

    /**
     * 构建获取短信验证码请求体
     * @param captcha 图片验证码对应的Cookie
     * @param mobile 手机号
     * @param smsCodeType 图片验证码
     * @return Request
     */
    public final Request buildSmsCode(String captcha, String originSource, String mobile, String smsCodeType, boolean captchaFlag) {
        // One of three thin entry points into buildSmsCodeRequest. They differ only in the
        // endpoint they pass.
        return buildSmsCodeRequest(Urls.SMS_CODE, captcha, originSource, mobile, smsCodeType, captchaFlag);
    }

    /**
     * 构建获取短信验证码
     * @param captcha 图片验证码对应的Cookie
     * @param mobile 手机号
     * @param smsCodeType 图片验证码
     * @return Request
     */
    public final Request buildSmsCodeByImage(String captcha, String originSource, String mobile, String smsCodeType, boolean captchaFlag) {
        // Uses the SMS_CODE_BY_IMAGE endpoint. The checks and the header rule come from
        // buildSmsCodeRequest.
        return buildSmsCodeRequest(Urls.SMS_CODE_BY_IMAGE, captcha, originSource, mobile, smsCodeType, captchaFlag);
    }

    public final Request buildSmsCodeResend(String captcha, String originSource, String mobile, String smsCodeType, boolean captchaFlag) {
        // Passes the same endpoint and arguments as buildSmsCodeByImage, so the two build
        // equivalent requests.
        return buildSmsCodeRequest(Urls.SMS_CODE_BY_IMAGE, captcha, originSource, mobile, smsCodeType, captchaFlag);
    }

    /**
     * The captcha argument is what goes into the Cookie header, and smsCodeType is the value
     * checked by checkCaptcha. The checks run in a fixed order and stop at the first failure:
     * empty mobile, mobile format, captcha text (only with captchaFlag), cookie (only with
     * captchaFlag), then originSource.
     */
    private Request buildSmsCodeRequest(String url, String captcha, String originSource, String mobile, String smsCodeType, boolean captchaFlag) {
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(mobile, "手机号码不能为空!")) return request;
            // The format check runs only after the empty check, so an empty number gets the
            // empty-field result and never reaches PhoneValidator.
            if (!PhoneValidator.isValid(mobile)) {
                Toaster.show("手机号码格式不正确，请重新输入!");
                return request;
            }
            // checkCaptcha returns true for an acceptable value, hence the negation. Because the
            // empty check runs first, checkCaptcha never sees an empty value here.
            if (captchaFlag && ((Validator.checkEmpty(smsCodeType, "图片验证码不能为空!")) || (!Validator.checkCaptcha(smsCodeType, "图片验证码不合法，请重新输入!"))))
                return request;
            if (captchaFlag && (Validator.checkEmpty(captcha, "请重新获取图片验证码!")))
                return request;
            if (Validator.checkEmpty(originSource, "项目标识不能为空!"))
                return request;
        }
        // Parameters are built even when captchaFlag is false. In that case smsCodeType may be
        // empty and is passed on as is.
        Map<String, String> params = ParamBuilder.smsCodeParams(originSource, mobile, smsCodeType);
        // The Cookie header is chosen by whether the captcha value is empty, not by captchaFlag. A
        // cookie passed with captchaFlag false is still sent.
        if (Validator.isEmpty(captcha)) {
            request = new Request.RequestBuilder()
                    .url(url)
                    .params(params)
                    .build();
        } else {
            request = new Request.RequestBuilder()
                    .url(url)
                    .header("Cookie", captcha)
                    .params(params)
                    .build();
        }
        return request;
    }

    /**
     * 构建绑定手机号验证请求体
     * @param originSource 项目标识
     * @param mobile 手机号
     * @param token 手机密钥
     * @param smsCodeType 短信验证码
     * @return Request
     */
    public final Request buildPhoneCheck(String originSource, String mobile, String token, String smsCodeType) {
        // The token must pass Validator.isValid and the SMS code must be non-empty. Both are
        // joined in one condition, so a failing token stops the build before the SMS code is
        // looked at.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(mobile, "手机号码不能为空!")) return request;
            if (!PhoneValidator.isValid(mobile)) {
                Toaster.show("手机号码格式不正确，请重新输入!");
                return request;
            }
            // The isValid test comes first. Because of short-circuit evaluation, an invalid token
            // ends the build without the SMS-code checkEmpty being run.
            if (!Validator.isValid(token) || (Validator.checkEmpty(smsCodeType, "短信验证码不能为空!")))
                return request;
            if (Validator.checkEmpty(originSource, "项目标识不能为空!"))
                return request;
        }
        Map<String, String> params = ParamBuilder.phoneCheckParams(originSource, mobile, token, smsCodeType);
        // Sent with no Cookie or AUTHORIZATION header. All the data travels in the parameters.
        request = new Request.RequestBuilder()
                .url(Urls.PHONE_CHECK)
                .params(params)
                .build();
        return request;
    }


    /**
     * 构建绑定手机号请求体
     *
     * @param originSource 项目标识
     * @param mobile       手机号
     * @param smsCode      短信验证码
     * @param cookie       Cookie，可为空
     * @return Request
     */
    public final Request buildMobileRequest(String originSource, String mobile, String smsCode, String cookie) {
        // Only the cookie is optional. With validation on, mobile (empty and format), smsCode and
        // originSource must all pass first.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(mobile, "手机号码不能为空!")) return request;
            if (!PhoneValidator.isValid(mobile)) {
                Toaster.show("手机号码格式不正确，请重新输入!");
                return request;
            }
            if (Validator.checkEmpty(smsCode, " 短信验证码不能为空!") || Validator.checkEmpty(originSource, "项目标识不能为空!"))
                return request;
        }
        // The builder is kept in a variable so that the Cookie header can be added conditionally
        // before the parameters. TextUtils.isEmpty counts both null and "" as absent.
        Request.RequestBuilder builder = new Request.RequestBuilder().url(Urls.MOBILE_REQUEST);
        if (!TextUtils.isEmpty(cookie)) {
            builder.header("Cookie", cookie);
        }
        Map<String, String> params = ParamBuilder.mobileRequestParams(originSource, mobile, smsCode);
        // The parameters are attached to the shared builder. The request that is returned comes
        // from the build call on the next line.
        builder.params(params).build();
        request = builder.build();
        return request;
    }

    /**
     * 构建绑定手机号验证请求体
     * @param cookie Cookie
     * @param originSource 项目标识
     * @param mobile 手机号
     * @param smsCode 短信验证码
     * @return Request
     */
    public final Request buildMobileBind(String cookie, String originSource, String mobile, String smsCode) {
        // Unlike buildMobileRequest, the cookie is not checked and the Cookie header is added
        // whatever its value.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(mobile, "手机号码不能为空!")) return request;
            if (!PhoneValidator.isValid(mobile)) {
                Toaster.show("手机号码格式不正确，请重新输入!");
                return request;
            }
            if (Validator.checkEmpty(smsCode, "短信验证码不能为空!") || Validator.checkEmpty(originSource, "项目标识不能为空!"))
                return request;
        }
        // The parameters carry originSource, mobile and smsCode. The session comes only from the
        // Cookie header.
        Map<String, String> params = ParamBuilder.mobileBindParams(originSource, mobile, smsCode);
        request = new Request.RequestBuilder()
                .url(Urls.MOBILE_BIND)
                .header("Cookie", cookie)
                .params(params)
                .build();
        return request;
    }

    /**
     * 根据token获取用户信息
     * @param token 用户token
     * @param originSource 项目标识
     * @return Request
     */
    public final Request buildAccountQuery(String token, String originSource) {
        // The two checks run in order: a missing originSource stops the build before the token is
        // examined.
        Request request = null;
        if (UserCenterConfig.validate && (Validator.checkEmpty(originSource, "请输入项目标识!") || Validator.checkEmpty(token, "请重新登录!")))
            return request;
        // The token goes unchanged into the AUTHORIZATION header. No prefix is added here.
        request = new Request.RequestBuilder()
                .url(Urls.ACCOUNT_QUERY)
                .header("AUTHORIZATION", token)
                .params(ParamBuilder.accountQueryParams(originSource))
                .build();
        return request;
    }

    /**
     * 手机号校验
     *
     * @param token        用户token
     * @param originSource 项目标识
     * @param mobile       手机号
     * @return Request
     */
    public final Request buildMobileCheck(String token, String originSource, String mobile) {
        // Checks the mobile number (empty, then format), then originSource, then token. The first
        // failure returns null.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(mobile, "手机号码不能为空!")) return request;
            if (!PhoneValidator.isValid(mobile)) {
                Toaster.show("手机号码格式不对，请重新输入!");
                return request;
            }
            if (Validator.checkEmpty(originSource, "项目标识不能为空!") || Validator.checkEmpty(token, "请重新登录!"))
                return request;
        }
        // The token is sent as the AUTHORIZATION header and the number as a parameter.
        request = new Request.RequestBuilder()
                .url(Urls.MOBILE_CHECK)
                .header("AUTHORIZATION", token)
                .params(ParamBuilder.mobileCheckParams(originSource, mobile))
                .build();
        return request;
    }

    /**
     * The bind, unbind and change builders below share the same checks in the same order: mobile
     * empty, mobile format, SMS code, originSource, token. Only the endpoint and the ParamBuilder
     * call differ.
     */
    public final Request buildMobileAuthBind(String token, String originSource, String mobile, String smsCode) {
        Request request = null;
        if (UserCenterConfig.validate) {
            // Checks run only when UserCenterConfig.validate is on. Otherwise any values, null
            // included, reach ParamBuilder.
            if (Validator.checkEmpty(mobile, "手机号码不能为空!")) return request;
            if (!PhoneValidator.isValid(mobile)) {
                Toaster.show("手机号码格式不对，请重新输入!");
                return request;
            }
            if (Validator.checkEmpty(smsCode, "短信验证码不能为空!") || Validator.checkEmpty(originSource, "项目标识不能为空!") || Validator.checkEmpty(token, "请重新登录!"))
                return request;
        }
        // Built only after every check has passed. The token never goes into the parameter map,
        // only into the header.
        Map<String, String> params = ParamBuilder.mobileAuthBindParams(originSource, mobile, smsCode);
        request = new Request.RequestBuilder()
                .url(Urls.MOBILE_AUTH_BIND)
                .header("AUTHORIZATION", token)
                .params(params)
                .build();
        return request;
    }

    /**
     * The same checks as buildMobileAuthBind. Only the endpoint and the parameter builder differ.
     */
    public final Request buildMobileAuthUnbind(String token, String originSource, String mobile, String smsCode) {
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(mobile, "手机号码不能为空!")) return request;
            if (!PhoneValidator.isValid(mobile)) {
                Toaster.show("手机号码格式不对，请重新输入!");
                return request;
            }
            if (Validator.checkEmpty(smsCode, "短信验证码不能为空!") || Validator.checkEmpty(originSource, "项目标识不能为空!") || Validator.checkEmpty(token, "请重新登录!"))
                return request;
        }
        // The parameter map is built inline, but the result is the same as building it first.
        request = new Request.RequestBuilder()
                .url(Urls.MOBILE_AUTH_UNBIND)
                .header("AUTHORIZATION", token)
                .params(ParamBuilder.mobileAuthUnbindParams(originSource, mobile, smsCode))
                .build();
        return request;
    }

    /**
     * The same checks as the other mobile auth builders. The format message differs slightly in
     * wording only.
     */
    public final Request buildMobileAuthChange(String token, String originSource, String mobile, String smsCode) {
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(mobile, "手机号码不能为空!")) return request;
            if (!PhoneValidator.isValid(mobile)) {
                Toaster.show("手机号码格式不正确，请重新输入!");
                return request;
            }
            if (Validator.checkEmpty(smsCode, "短信验证码不能为空!") || Validator.checkEmpty(originSource, "项目标识不能为空!") || Validator.checkEmpty(token, "请重新登录!"))
                return request;
        }
        // Maps originSource, mobile and smsCode for the change call. The token goes only into the
        // header.
        Map<String, String> params = ParamBuilder.mobileAuthChangeParams(originSource, mobile, smsCode);
        request = new Request.RequestBuilder()
                .url(Urls.MOBILE_AUTH_CHANGE)
                .header("AUTHORIZATION", token)
                .params(params)
                .build();
        return request;
    }

    /**
     * 构建登录鉴权请求体
     * @param token 用户token
     * @param originSource 服务ID
     * @param smsCode 需要授权的授权码
     * @return Request
     */
    public final Request buildAuthCheck(String token, String originSource, String smsCode) {
        // The order is SMS code, then originSource, then token. The first empty one ends the
        // build.
        Request request = null;
        if (UserCenterConfig.validate && ((Validator.checkEmpty(smsCode, "短信验证码不能为空!")) || (Validator.checkEmpty(originSource, "项目标识不能为空!"))
                || Validator.checkEmpty(token, "请重新登录!")))
            return request;
        // Only originSource and smsCode go into the parameters. The token goes into the header.
        Map<String, String> params = ParamBuilder.authCheckParams(originSource, smsCode);
        request = new Request.RequestBuilder()
                .url(Urls.AUTH_CHECK)
                .header("AUTHORIZATION", token)
                .params(params)
                .build();
        return request;
    }

    /**
     * 构建校验Token请求体
     * @param token 用户token
     * @param originSource 服务ID
     * @param smsCode 授权码
     * @return Request
     */
    public final Request buildTokenCheck(String token, String originSource, String smsCode) {
        // Has the same checks and shape as buildAuthCheck. Only the endpoint and the ParamBuilder
        // method differ.
        Request request = null;
        if (UserCenterConfig.validate && ((Validator.checkEmpty(smsCode, "短信验证码不能为空!")) || (Validator.checkEmpty(originSource, "项目标识不能为空!"))
                || Validator.checkEmpty(token, "请重新登录!")))
            return request;
        // As in buildAuthCheck, the token is kept out of the parameter map.
        Map<String, String> params = ParamBuilder.tokenCheckParams(originSource, smsCode);
        request = new Request.RequestBuilder()
                .url(Urls.TOKEN_CHECK)
                .header("AUTHORIZATION", token)
                .params(params)
                .build();
        return request;
    }

    /**
     * 帐号校验
     * @param token 用户token
     * @param originSource 服务ID
     * @return Request
     */
    public final Request buildAccountCheck(String token, String originSource) {
        // Needs only originSource and token. There is no SMS or captcha step.
        Request request = null;
        if (UserCenterConfig.validate && ((Validator.checkEmpty(originSource, "项目标识不能为空!"))
                || Validator.checkEmpty(token, "请重新登录!")))
            return request;
        // The only parameter source is originSource, and identity comes from the AUTHORIZATION
        // header.
        Map<String, String> params = ParamBuilder.accountCheckParams(originSource);
        request = new Request.RequestBuilder()
                .url(Urls.ACCOUNT_CHECK)
                .header("AUTHORIZATION", token)
                .params(params)
                .build();
        return request;
    }

    /**
     * 邮箱绑定校验
     *
     * @param token        用户token
     * @param originSource 项目标识
     * @param email        邮箱
     * @return Request
     */
    public final Request buildEmailCheck(String token, String originSource, String email) {
        // The email checks mirror the mobile checks: empty first, then format through
        // EmailValidator, then originSource and token.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(email, "邮箱不能为空!"))
                return request;
            // Reached only with a non-empty email, because checkEmpty returned earlier for empty
            // input.
            if (!EmailValidator.isValid(email)) {
                Toaster.show("邮箱格式不正确，请重新输入");
                return request;
            }
            if (Validator.checkEmpty(originSource, "项目标识不能为空!") || Validator.checkEmpty(token, "请重新登录!"))
                return request;
        }
        // The parameters hold originSource and the email.
        Map<String, String> params = ParamBuilder.emailCheckParams(originSource, email);
        request = new Request.RequestBuilder()
                .url(Urls.EMAIL_CHECK)
                .header("AUTHORIZATION", token)
                .params(params)
                .build();
        return request;
    }

    /**
     * 发送绑定邮箱验证码
     *
     * @param token        用户token
     * @param originSource 项目标识
     * @param email        邮箱
     * @param smsCode      验证码
     * @param type         来源
     * @return Request
     */
    public final Request buildEmailSend(String token, String originSource, String email, String smsCode, String type) {
        // Has five checks in total. After the email format, four fields are tested in the order
        // smsCode, type, originSource, token, and the first empty one stops the build.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(email, "邮箱不能为空!"))
                return request;
            if (!EmailValidator.isValid(email)) {
                Toaster.show("邮箱格式不对，请重新输入!");
                return request;
            }
            // type is required here but not in the bind and unbind builders below.
            if (Validator.checkEmpty(smsCode, "短信验证码不能为空!") || Validator.checkEmpty(type, "来源不能为空！") || Validator.checkEmpty(originSource, "项目标识不能为空!") || Validator.checkEmpty(token, "请重新登录!"))
                return request;
        }
        // All four non-token values go into the parameters. The token is kept for the header.
        Map<String, String> params = ParamBuilder.emailSendParams(originSource, email, smsCode, type);
        request = new Request.RequestBuilder()
                .url(Urls.EMAIL_SEND)
                .header("AUTHORIZATION", token)
                .params(params)
                .build();
        return request;
    }

    /**
     * 绑定邮箱
     *
     * @param token        用户token
     * @param originSource 项目标识
     * @param email        邮箱
     * @param smsCode      验证码
     * @return Request
     */
    public final Request buildEmailBind(String token, String originSource, String email, String smsCode) {
        // The same checks as buildEmailSend except for type.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(email, "邮箱不能为空!"))
                return request;
            if (!EmailValidator.isValid(email)) {
                Toaster.show("邮箱格式不对，请重新输入!");
                return request;
            }
            if (Validator.checkEmpty(smsCode, "短信验证码不能为空!") || Validator.checkEmpty(originSource, "项目标识不能为空!") || Validator.checkEmpty(token, "请重新登录!"))
                return request;
        }
        // Bind and unbind send the same three parameters to different endpoints.
        Map<String, String> params = ParamBuilder.emailBindParams(originSource, email, smsCode);
        request = new Request.RequestBuilder()
                .url(Urls.EMAIL_BIND)
                .header("AUTHORIZATION", token)
                .params(params)
                .build();
        return request;
    }

    /**
     * 解绑邮箱
     *
     * @param token        用户token
     * @param originSource 项目标识
     * @param email        邮箱
     * @param smsCode      验证码
     * @return Request
     */
    public final Request buildEmailUnbind(String token, String originSource, String email, String smsCode) {
        // The same checks as buildEmailBind. Only the endpoint and the ParamBuilder call differ.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(email, "邮箱不能为空!"))
                return request;
            if (!EmailValidator.isValid(email)) {
                Toaster.show("邮箱格式不对，请重新输入!");
                return request;
            }
            if (Validator.checkEmpty(smsCode, "短信验证码不能为空!") || Validator.checkEmpty(originSource, "项目标识不能为空!") || Validator.checkEmpty(token, "请重新登录!"))
                return request;
        }
        // The parameters mirror the bind call and go to the unbind endpoint.
        Map<String, String> params = ParamBuilder.emailUnbindParams(originSource, email, smsCode);
        request = new Request.RequestBuilder()
                .url(Urls.EMAIL_UNBIND)
                .header("AUTHORIZATION", token)
                .params(params)
                .build();
        return request;
    }

    /**
     * 重置密码
     *
     * @param token        用户token
     * @param originSource 项目标识
     * @param password     新密码
     * @return Request
     */
    public final Request buildPasswordReset(String token, String originSource, String password) {
        // originSource is never checked here, even with validation on. The password must be
        // non-empty, pass Validator.isValid and be 6 to 16 characters long after trimming. The
        // token is checked last.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(password, "请输入密码")) return request;
            // Length is measured on the trimmed text. For example, "  abc12  " trims to 5
            // characters and is rejected, "abc123" (6) passes, and a 17-character password is
            // rejected.
            if (!Validator.isValid(password)) return request;
            else if (password.trim().length() <= 5) {
                Toaster.show("密码最少6个字符！");
                return request;
            } else if (password.trim().length() > 16) {
                Toaster.show("密码最多16个字符！");
                return request;
            }
            // The token is checked after all the password rules, so a bad password is reported
            // even when the user is also logged out.
            if (Validator.checkEmpty(token, "请重新登录!"))
                return request;
        }
        // The password is passed as given, untrimmed and unencoded. Trimming is used only for the
        // length check.
        Map<String, String> params = ParamBuilder.resetPasswordParams(originSource, password);
        request = new Request.RequestBuilder()
                .url(Urls.RESET_PASSWORD)
                .header("AUTHORIZATION", token)
                .params(params)
                .build();
        return request;
    }

    /**
     * 修改密码
     *
     * @param password1 旧密码
     * @param password2 新密码
     * @return Request
     */
    public final Request buildPasswordChange(String token, String originSource, String password1, String password2) {
        // The length rules apply to password1 only. password2 is checked only for equality with it
        // and by Validator.isValid.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(password1, "请输入旧密码")) return request;
            // password1 has passed checkEmpty, so trim() here works on a non-empty value. For
            // example, "12345" gives 5 and is rejected.
            if (password1.trim().length() <= 5) {
                Toaster.show("密码最少6个字符！");
                return request;
            } else if (password1.trim().length() > 16) {
                Toaster.show("密码最多16个字符！");
                return request;
            } else if (password1.trim().equals(password2.trim())) {
                Toaster.show("新密码不能和旧密码相同！");
                return request;
            }
            // Runs only after the three length and equality branches have passed.
            if (!Validator.isValid(password2)) return request;
            if (Validator.checkEmpty(originSource, "请重新登录!"))
                return request;
        }
        Map<String, String> params = ParamBuilder.changePasswordParams(token, password1, password2);
        request = new Request.RequestBuilder()
                .url(Urls.PASSWORD_CHANGE)
                .header("AUTHORIZATION", originSource)
                .params(params)
                .build();
        return request;
    }

    /**
     * 退出接口
     *
     * @param token 用户token
     * @return Request
     */
    public final Request buildLogout(String token) {
        // Uses Validator.isEmpty, the same test used elsewhere to choose a header branch, instead
        // of checkEmpty with a message. There are no parameters, only the AUTHORIZATION header.
        Request request = null;
        if (UserCenterConfig.validate && (Validator.isEmpty(token)))
            return request;
        request = new Request.RequestBuilder()
                .url(Urls.LOGOUT)
                .header("AUTHORIZATION", token)
                .build();
        return request;
    }

    /**
     * 加载验证码
     *
     * @param iv          显示验证码的控件
     * @param placeholder 占位图
     */
    public final Request loadCaptchaImage(String token, ImageView iv, int placeholder) {
        // Never checks UserCenterConfig.validate. The request always carries the target ImageView
        // and placeholder and is finished with buildImage instead of build.
        Request request = null;
        // An empty token means the captcha image is requested without a Cookie. Otherwise the
        // token is sent as the Cookie.
        if (Validator.isEmpty(token)) {
            request = new Request.RequestBuilder()
                    .url(Urls.CAPTCHA_IMAGE)
                    .imageView(iv)
                    .placeholder(placeholder)
                    .buildImage();
        } else {
            request = new Request.RequestBuilder()
                    .url(Urls.CAPTCHA_IMAGE)
                    .header("Cookie", token)
                    .imageView(iv)
                    .placeholder(placeholder)
                    .buildImage();
        }
        return request;
    }


    /**
     * 检测Token是否有效的请求体
     * @param token 用户token
     * @return Request
     */
    public final Request buildSessionRequest(String token) {
        // The only check is the token, and it is skipped when validation is off.
        Request request = null;
        if (UserCenterConfig.validate && (Validator.checkEmpty(token, "请重新登录!"))) return request;
        // Finished with buildGet instead of build, and carries no parameters.
        request = new Request.RequestBuilder()
                .url(Urls.SESSION_REQUEST)
                .header("AUTHORIZATION", token)
                .buildGet();
        return request;
    }

    /**
     * The varargs form wraps the streams into an array and passes null for both the output stream
     * and the URL.
     */
    public void uploadStreams(InputStream... in) {
        uploadStreams(in, null, null);
    }

    /**
     * Delegates entirely to the shared NetworkManager. Nothing is built or returned here.
     */
    public void uploadStreams(InputStream[] in, InputStream out, String url) {
        NetworkManager.getInstance().uploadStreams(in, out, url);
    }

    /**
     * The cookie is the only input. With validation on, an empty one ends the build through
     * isEmpty.
     */
    public final Request buildSessionCheck(String cookie) {
        Request request = null;
        if (UserCenterConfig.validate && (Validator.isEmpty(cookie))) return request;
        request = new Request.RequestBuilder()
                .url(Urls.SESSION_CHECK)
                .header("Cookie", cookie)
                .build();
        return request;
    }

    /**
     * originSource is passed on without being checked. The other three fields are checked in the
     * order userName, captcha present, captcha format, cookie.
     */
    public final Request buildUserNameCheck(String originSource, String cookie, String userName, String captcha) {
        Request request = null;
        // checkCaptcha runs only once the captcha is known to be non-empty, because of the ||
        // short-circuit.
        if (UserCenterConfig.validate && (Validator.checkEmpty(userName, "用户名不能为空")
                || Validator.checkEmpty(captcha, "图片验证码不能为空")
                || !Validator.checkCaptcha(captcha, "图片验证码不合法，请重新输入!")
                || Validator.checkEmpty(cookie, "请重新获取图片验证码!")))
            return request;
        // The cookie ties this check to the captcha image the server issued earlier.
        request = new Request.RequestBuilder()
                .url(Urls.USERNAME_CHECK)
                .header("Cookie", cookie)
                .params(ParamBuilder.userNameCheckParams(originSource, userName, captcha))
                .build();
        return request;
    }

    /**
     * originSource is not checked. Validator.isValid decides whether the password is acceptable,
     * and no length rule is applied here.
     */
    public final Request buildResetByCode(String originSource, String sessionId, String from, String code, String password) {
        Request request = null;
        if (UserCenterConfig.validate && (Validator.checkEmpty(sessionId, "会话id不能为空")
                || Validator.checkEmpty(from, "来源不能为空")
                || Validator.checkEmpty(code, "验证码不能为空")
                || !Validator.isValid(password)))
            return request;
        // The session id is sent in the Cookie header, while from, code and password travel as
        // parameters.
        request = new Request.RequestBuilder()
                .url(Urls.RESET_BY_CODE)
                .header("Cookie", sessionId)
                .params(ParamBuilder.resetByCodeParams(originSource, from, code, password))
                .build();
        return request;
    }

    /**
     * 上传头像
     *
     * @param token      用户token
     * @param avatarPath 头像文件路径
     * @return Request
     */
    public final Request buildAvatarUpload(String token, String avatarPath) {
        // With validation on, the file must exist, decode as a bitmap, and pass a size limit
        // before the request is built. With validation off, only the path is used and none of this
        // runs.
        Request request = null;
        if (UserCenterConfig.validate) {
            if (Validator.checkEmpty(token, "请登录") || Validator.checkEmpty(avatarPath, "头像路径不能为空"))
                return request;
            File file = new File(avatarPath);
            // A File built from a non-empty path is tested for existence. A missing file ends the
            // build.
            if (file == null || !file.exists()) {
                Toaster.show("头像文件不存在，请检查文件");
                return request;
            }
            // Decoding checks that the file really is an image. BitmapFactory.decodeFile returns
            // null when it cannot decode it.
            Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
            if (bitmap == null) {
                Toaster.show("头像文件不存在，请检查文件");
                return request;
            }
            // 图片大小不能超过500KB
            if (BitmapUtils.getSize(bitmap) / 1024L > 500L) {
                Toaster.show("图片太大，请重新上传");
                return request;
            }
            // The decoded bitmap is used only for the checks, so it is released before the upload
            // request is built.
            bitmap.recycle();
        }
        // A fresh File is created so that this line also works when validation was off and the
        // block above never ran.
        File file = new File(avatarPath);
        // Sent as a multipart file upload, with the token in AUTHORIZATION and the file attached
        // through file().
        request = new Request.RequestBuilder()
                .url(Urls.AVATAR_UPLOAD)
                .header("Content-Type", "multipart/form-data")
                .header("AUTHORIZATION", token)
                .file(file)
                .build();
        return request;
    }

    /**
     * originSource is passed on without being checked. Only the session id and from are required,
     * and the session id is sent as the Cookie header.
     */
    public final Request buildSendCode(String originSource, String sessionId, String from) {
        Request request = null;
        if (UserCenterConfig.validate && (Validator.checkEmpty(sessionId, "会话id不能为空")
                || Validator.checkEmpty(from, "来源不能为空")))
            return request;
        request = new Request.RequestBuilder()
                .url(Urls.SEND_CODE)
                .header("Cookie", sessionId)
                .params(ParamBuilder.sendCodeParams(originSource, from))
                .build();
        return request;
    }

    /**
     * Extends buildSendCode with the code. The three required values are checked in order, and
     * originSource goes through unchecked.
     */
    public final Request buildCheckCode(String originSource, String sessionId, String from, String code) {
        Request request = null;
        if (UserCenterConfig.validate && (Validator.checkEmpty(sessionId, "会话id不能为空")
                || Validator.checkEmpty(from, "来源不能为空")
                || Validator.checkEmpty(code, "验证码不能为空")))
            return request;
        // The same session id header as buildSendCode, so both calls refer to one server-side
        // session.
        request = new Request.RequestBuilder()
                .url(Urls.CHECK_CODE)
                .header("Cookie", sessionId)
                .params(ParamBuilder.checkCodeParams(originSource, from, code))
                .build();
        return request;
    }

    /**
     * Requires a token only when validation is on. The request has no parameters.
     */
    public final Request buildLoginStatus(String token) {
        Request request = null;
        if (UserCenterConfig.validate && (Validator.checkEmpty(token, "请登录"))) return request;
        request = new Request.RequestBuilder()
                .url(Urls.LOGIN_STATUS)
                .header("AUTHORIZATION", token)
                .build();
        return request;
    }

    /**
     * Delegates straight to DeviceInfo and does not depend on init.
     */
    public final String getVersion() {
        return DeviceInfo.getVersion();
    }

    /**
     * 构建App会话请求体
     *
     * @param token Cookie，可为null
     * @return Request
     */
    public Request buildAppSession(String token, String orgin, String account) {
        // Only orgin and account are checked. The token may be null.
        Request request = null;
        // These checks run even when UserCenterConfig.validate is false, so the App-session builders always
        // require a project id and an account.
        if (Validator.checkEmpty(orgin, "项目标识不能为空")) return null;
        if (Validator.checkEmpty(account, "手机号不能为空")) return null;
        // The test is only against null. An empty string token still adds a Cookie header, unlike
        // builders that use Validator.isEmpty or TextUtils.isEmpty.
        if (token != null)
            request = new Request.RequestBuilder()
                    .url(Urls.APP_SESSION)
                    .header("Cookie", token)
                    .params(ParamBuilder.appSessionParams(orgin, account))
                    .build();
        else
            request = new Request.RequestBuilder()
                    .url(Urls.APP_SESSION)
                    .params(ParamBuilder.appSessionParams(orgin, account))
                    .build();

        return request;
    }

    /**
     * 构建App登录请求体
     *
     * @param token Cookie，可为null
     * @return Request
     */
    public Request buildAppLogin(String token, String orgin, String account) {
        // Matches buildAppSession in its checks and header rule. Only the endpoint and the
        // ParamBuilder method differ.
        Request request = null;
        // These checks do not depend on UserCenterConfig.validate, so they always run.
        if (Validator.checkEmpty(orgin, "项目标识不能为空")) return null;
        if (Validator.checkEmpty(account, "手机号不能为空")) return null;
        // A null token leaves out the Cookie header, and any other value, "" included, is sent.
        if (token != null)
            request = new Request.RequestBuilder()
                    .url(Urls.APP_LOGIN)
                    .header("Cookie", token)
                    .params(ParamBuilder.appLoginParams(orgin, account))
                    .build();
        else
            request = new Request.RequestBuilder()
                    .url(Urls.APP_LOGIN)
                    .params(ParamBuilder.appLoginParams(orgin, account))
                    .build();

        return request;
    }

    /**
     * 获取项目信息
     *
     * @param originSource 项目标识
     * @param cookie       验证码token
     * @param captcha      验证码
     * @return Request
     */
    public Request buildProjectInfo(String originSource, String cookie, String captcha) {
        // Checked always, regardless of UserCenterConfig.validate. The cookie goes into the
        // parameters rather than a header.
        if (Validator.checkEmpty(originSource, "项目标识不能为空"))
            return null;
        Request request = new Request.RequestBuilder()
                .url(Urls.PROJECT_INFO)
                .params(ParamBuilder.projectInfoParams(originSource, cookie, captcha))
                .build();
        return request;
    }

    /**
     * 登录
     *
     * @param token        验证码token
     * @param originSource 项目标识
     * @param account      手机号/邮箱
     * @param captcha      验证码
     * @param smscode      短信验证码
     * @param timeStamp    时间戳
     * @return Request
     */
    public Request buildProjectLogin(String token, String originSource, String account, String captcha,
                                     String smscode, String timeStamp) {
        // Only originSource is required. account, captcha, smscode and timeStamp go to
        // ParamBuilder unchecked.
        if (Validator.checkEmpty(originSource, "项目标识不能为空"))
            return null;
        // TextUtils.isEmpty treats null and "" alike, so either one means no Cookie header.
        if (TextUtils.isEmpty(token))
            return new Request.RequestBuilder()
                    .url(Urls.PROJECT_LOGIN)
                    .params(ParamBuilder.projectLoginParams(originSource, account, captcha, smscode, timeStamp))
                    .build();
        else
            return new Request.RequestBuilder()
                    .url(Urls.PROJECT_LOGIN)
                    .header("Cookie", token)
                    .params(ParamBuilder.projectLoginParams(originSource, account, captcha, smscode, timeStamp))
                    .build();
    }

    /**
     * 授权鉴权
     *
     * @param token        用户token
     * @param originSource 项目标识
     * @param extra        扩展信息
     * @param account      手机号/邮箱
     * @param smscode      短信验证码
     * @return Request
     */
    public Request buildProjectAuth(String token, String originSource, String extra, String account,
                                    String smscode) {
        // Only originSource is checked. The token is put into AUTHORIZATION without a check of its
        // own.
        if (Validator.checkEmpty(originSource, "项目标识不能为空"))
            return null;
        // extra, account and smscode are passed to ParamBuilder as given.
        Request request = new Request.RequestBuilder()
                .url(Urls.PROJECT_AUTH)
                .header("AUTHORIZATION", token)
                .params(ParamBuilder.projectAuthParams(originSource, extra, account, smscode))
                .build();
        return request;
    }

    /**
     * 项目会话请求体
     *
     * @param token        用户token
     * @param cookie       Cookie
     * @param originSource 服务ID
     * @param extra        扩展信息
     * @param secretKey    授权码
     * @return Request
     */
    public Request buildProjectSession(String token, String cookie, String originSource, String extra,
                                       String account, String secretKey, String sign) {
        // This is the only builder here that sends both an AUTHORIZATION header and a Cookie
        // header. Neither is checked, and only originSource can stop the build.
        if (Validator.checkEmpty(originSource, "项目标识不能为空"))
            return null;
        // account, secretKey and sign travel as parameters next to originSource and extra.
        Request request = new Request.RequestBuilder()
                .url(Urls.PROJECT_SESSION)
                .header("AUTHORIZATION", token)
                .header("Cookie", cookie)
                .params(ParamBuilder.projectSessionParams(originSource, extra, account, secretKey, sign))
                .build();
        return request;
    }

    /**
     * 用户信息更新
     *
     * @param token        用户token
     * @param originSource 项目标识
     * @param smscode      短信验证码
     * @param account      手机号/邮箱
     * @return Request
     */
    public Request buildProjectUpdate(String token, String originSource, String account,
                                      String smscode) {

        // The only check is originSource, and it is done regardless of the validate flag.
        if (Validator.checkEmpty(originSource, "项目标识不能为空"))
            return null;

        // account and smscode go into the parameters. The token is the AUTHORIZATION header.
        Request request = new Request.RequestBuilder()
                .url(Urls.PROJECT_UPDATE)
                .header("AUTHORIZATION", token)
                .params(ParamBuilder.projectUpdateParams(originSource, account, smscode))
                .build();
        return request;
    }


    /**
     * 凭证查询
     *
     * @param token        用户token
     * @param originSource 项目标识
     * @param timestamp    时间戳
     * @param extra        扩展信息
     * @return Request
     */

    public Request buildProjectQuery(String token, String originSource, String timestamp,
                                     String extra) {

        // Like the other project builders, this stops only on an empty originSource.
        if (Validator.checkEmpty(originSource, "项目标识不能为空"))
            return null;
        // timestamp and extra are passed through as given. No time value is created here.
        Request request = new Request.RequestBuilder()
                .url(Urls.PROJECT_QUERY)
                .header("AUTHORIZATION", token)
                .params(ParamBuilder.projectQueryParams(originSource, timestamp, extra))
                .build();
        return request;
    }
}
