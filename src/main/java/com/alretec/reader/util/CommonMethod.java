/*
 * Static helpers used across the reader app, most of them backed by the app-wide SharedPreferences
 * that MainApplication.getSharePrefer() returns. Login results come in through saveUser and
 * saveUserCenterInfo, which write keys such as passid, islogin, is_auto_register and vip_status.
 * clearUserInfo resets those keys, and the many small getters and predicates read them back, so
 * key names and defaults must stay in step across methods. A second group builds explicit intents
 * for the app's activities; openTarget, openUrlWithOptions and openDeepLink choose the target from
 * page ids, BookURLMatcher results or deep-link hosts. The rest covers channel lookup, push
 * aliases, throttling, id generation, bitmaps, downloads and broadcasts, and two static fields
 * hold the only state kept outside preferences.
 */
package com.alretec.reader.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alretec.reader.activity.AppRecomActivity;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.BrowserFrgtActivity2;
import com.alretec.reader.activity.PayActivity;
import com.alretec.reader.activity.TopicInteractionActivity;
import com.alretec.reader.activity.booklist.BookBlockListActivity;
import com.alretec.reader.activity.booklist.BookClassifyListActivity;
import com.alretec.reader.activity.booklist.BookDetailActivity;
import com.alretec.reader.activity.booklist.BookTagListActivity;
import com.alretec.reader.activity.record.RecordActivity;
import com.alretec.reader.activity.user.BindPhoneActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.MsgVerifyActivity;
import com.alretec.reader.activity.user.MyAccountActivity;
import com.alretec.reader.activity.user.PwdGetByLocalActivity;
import com.alretec.reader.activity.user.TelInputActivity;
import com.alretec.reader.activity.user.UserGeneralInfoActivity;
import com.alretec.reader.activity.vip.VIPFreeBookActivity;
import com.alretec.reader.activity.vip.VIPFreeBookTypeActivity;
import com.alretec.reader.activity.vip.VIPPrivilegesActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.api.BookApi;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.bbs.BBSActivity;
import com.alretec.reader.bookcomment.activity.BookCommentActivity;
import com.alretec.reader.bookcomment.activity.BookCommentToUserActivity;
import com.alretec.reader.codec.Base64Util;
import com.alretec.reader.codec.StringCodec;
import com.alretec.reader.comic.activity.ComicActivity;
import com.alretec.reader.comic.activity.ComicChannelActivity;
import com.alretec.reader.comic.activity.ComicDownloadActivity;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.User;
import com.alretec.reader.entities.response.BaseResponse;
import com.alretec.reader.entities.response.ReaderConfigResponse;
import com.alretec.reader.feedback.FeedBackActivity;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.BookURLMatcher;
import com.alretec.reader.search.SearchActivity;
import com.alretec.reader.service.ShelfService;
import com.alretec.reader.views.AppDialog;
import com.km.easyhttp.callback.JsonResponseCallback;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;
import com.zendevan.library.bean.UserCenterInfo;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.UserInfoCallback;
import com.zendevan.library.net.callback.UserPhotoCallback;
import com.zendevan.library.net.request.Request;
import com.xiaomi.mipush.sdk.MiPushClient;
import org.geometerplus.android.fbreader.FBReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members. Its two mutable static fields are plain, unsynchronized statics, read
 * and written by checkThrottle, setLastCallTime, resetLastCallTime and nextUniqueNumber.
 */
public class CommonMethod {

    private static final String TAG = "CommonMethod";

    /**
     * Last value returned by the nanoTime path of nextUniqueNumber, kept so two calls in a row do
     * not hand out the same suffix. It starts at 0 and changes only when the nanoTime string has
     * more than 8 digits.
     */
    private static int lastNanoSuffix = 0;

    /**
     * Wall-clock millis of the last call that checkThrottle let through. 0 means no call has been
     * recorded yet, so the first check passes because the gap then equals the whole current time.
     */
    private static long lastCallTime = 0;

    /**
     * Makes the next checkThrottle or isFastClick call pass whatever its interval, since the gap
     * back to 0 is the whole current time.
     */
    public static void resetLastCallTime() {
        lastCallTime = 0;
    }

    /**
     * Resets the cached profile to logged-out defaults in one asynchronous apply. is_auto_register
     * goes back to 1, so isAutoRegister and isGuest report a guest afterwards. Keys this method
     * does not name keep their old values; these include token, uuid, photo, vip_expire_time and
     * every usercenter_* field except the phone pair.
     */
    public static void clearUserInfo() {
        Editor editor = MainApplication.getSharePrefer().edit();
        editor.putInt("passid", 0);
        editor.putString("username", "");
        editor.putString("nickname", "");
        editor.putInt("gender", 0);
        editor.putInt("vip_status", 0);
        editor.putInt("currency_total", 0);
        editor.putInt("checkin", 0);
        editor.putInt("checkin_days", 0);
        editor.putString("message", "0");
        editor.putInt("account_message", 0);
        editor.putString("usercenter_phone", "");
        editor.putString("usercenter_phone_redundancy", "");
        editor.putBoolean("islogin", false);
        editor.putInt("is_auto_register", 1);
        editor.apply();
    }

    /**
     * Caches a login or profile response; a null user writes nothing. The write ends with commit,
     * so the values are on disk before the shelf sign-in data is passed to BookInfoMod at the end.
     */
    public static void saveUser(User user) {
        Editor et = MainApplication.getSharePrefer().edit();
        if (user != null) {
            // 保存用户令牌
            if (!TextUtils.isEmpty(user.getToken())) {
                // Reached only for a non-empty token, so an empty token keeps the one stored
                // earlier instead of blanking it.
                et.putString("token", user.getToken());
            }
            et.putInt("passid", user.getPassid());
            // The nickname falls back to the username when the server sends none, so getNickname
            // still returns something for accounts without a nickname.
            if (TextUtils.isEmpty(user.getNickname())) {
                et.putString("nickname", user.getUsername());
            } else {
                et.putString("nickname", user.getNickname());
            }
            et.putString("username", user.getUsername());
            et.putInt("user_exp", user.getExp());
            et.putInt("user_prompt", user.getPropmt());
            et.putInt("checkin", user.getCheck_in());
            et.putInt("checkin_days", user.getCheckin_days());
            et.putInt("currency_total", user.getCurrency_total());
            et.putInt("currency_recharge", user.getCurrency_recharge());
            et.putString("message", user.getMessge());
            et.putInt("account_message", user.getAccount_message());
            et.putInt("gender", user.getGender());
            et.putInt("is_auto_register", user.getIs_auto_register());
            et.putInt("is_payment", user.getIs_payment());
            et.putInt("propmt", user.getPrompt());
            et.putInt("vip_status", user.getVip_status());
            et.putLong("vip_expire_time", user.getVip_expire_time());
            et.putBoolean("isFirstLogin", false);
            et.putBoolean("islogin", true);
            et.putInt("currentcy_to_day", user.getCurrencyToday());
            et.putInt("currency_up_comingdays", user.getCurrencyUpcomingDays());
            et.putInt("currency_up_coming_reward", user.getCurrencyUpcomingReward());
            // A missing phone reward is stored as -1. hasPhoneReward treats every value other than
            // 0 as a reward still available, and that includes -1.
            Integer user_phone_reward_value = user.getPhone_reward();
            et.putInt("phone_reward", user_phone_reward_value == null ? -1 : user_phone_reward_value);
            et.putLong("time_stamp", user.getTimestamp());
            et.putString("birthday", user.getBirthday());
            et.putString("bio", user.getBio());
            // Builds a small JSON record of identity fields, which is then encoded with
            // StringCodec and stored under encrypt_user_info. A JSONException keeps whatever
            // fields were already put, and the encoded string is still written.
            JSONObject encryptUserInfo = new JSONObject();
            try {
                encryptUserInfo.put("passid", user.getPassid());
                encryptUserInfo.put("is_auto_register", user.getIs_auto_register());
                // getUuid can return null when no device id is available. JSONObject.put with a
                // null value removes the key, so in that case the record has no uuid field.
                encryptUserInfo.put("uuid", getUuid());
                encryptUserInfo.put("ver", MainApplication.INNER_VERSION_CODE);
                encryptUserInfo.put("channel", MainApplication.UMENG_CHANNEL);
                encryptUserInfo.put("time", user.getTimestamp());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            et.putString("encrypt_user_info", StringCodec.encode(encryptUserInfo.toString()));
            // commit rather than apply: the write finishes before this returns, so a caller that
            // checks isLogin right after saveUser sees true.
            et.commit();
            // Passes the three currency fields on to the bookshelf ad data, so the shelf sign-in
            // data matches the user just saved.
            BookInfoMod.getInstance().saveBookShelfSignToBookShelfADs(user.getCurrencyToday(), user.getCurrencyUpcomingDays(), user.getCurrencyUpcomingReward());
        }
    }

    /**
     * Stores the user-center profile that refreshUserCenterInfo fetches; null writes nothing.
     * Setting is_auto_register to 0 marks the account as registered. Blanking photo makes the next
     * getPhoto call fetch the avatar again. Gender goes to usercenter_gender, which is separate
     * from the gender key that saveUser writes.
     */
    public static void saveUserCenterInfo(UserCenterInfo userCenterInfo) {
        SharedPreferences sp = MainApplication.getSharePrefer();
        Editor et = sp.edit();
        if (userCenterInfo != null) {
            et.putString("username", userCenterInfo.getUsername());
            et.putInt("passid", userCenterInfo.getPassid());
            et.putInt("usercenter_gender", userCenterInfo.getGender());
            et.putInt("usercenter_email_status", userCenterInfo.getEmailStatus());
            et.putString("usercenter_email", userCenterInfo.getEmail());
            et.putString("usercenter_qq", userCenterInfo.getQq());
            et.putString("usercenter_name", userCenterInfo.getName());
            et.putString("usercenter_phone", userCenterInfo.getPhone());
            et.putString("usercenter_phone_redundancy", userCenterInfo.getPhoneRedundancy());
            et.putInt("usercenter_oauth_qq_status", userCenterInfo.getOauthQqStatus());
            et.putInt("usercenter_oauth_weixin_status", userCenterInfo.getOauthWeixinStatus());
            et.putInt("is_auto_register", 0);
            et.putString("photo", "");
            et.apply();
        }
    }

    /**
     * Returns a device id that is derived once and then cached under uuid. The two halves of the
     * UUID are the String hash codes of ANDROID_ID and the IMEI, each an int sign-extended to
     * long, so the same device values always give the same id. When both sources are empty it
     * returns null and caches nothing, so the next call tries again.
     */
    public static String getUuid() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        // 保存获取唯一标识的代码，不用每次都实时获取
        String uuid = sharePrefer.getString("uuid", "");
        if (uuid.equals("")) {
            String m_szAndroidID = Settings.Secure.getString(MainApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

            // getDeviceId needs the phone-state permission; without it the platform throws
            // SecurityException, and nothing here catches it.
            TelephonyManager tm = (TelephonyManager) MainApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String m_szImei = tm.getDeviceId();
            if (m_szAndroidID == null) {
                m_szAndroidID = "";
            }
            if (m_szImei == null) {
                m_szImei = "";
            }
            // The method gives up only when both sources are missing. One empty source still
            // yields an id.
            if (TextUtils.isEmpty(m_szAndroidID) && TextUtils.isEmpty(m_szImei)) {
                return null;
            }
            uuid = new UUID(m_szAndroidID.hashCode(), m_szImei.hashCode()).toString();
            // commit makes the id durable before it is returned, so later calls read it instead of
            // deriving it again.
            sharePrefer.edit().putString("uuid", uuid).commit();
        }
        Logger.debug(TAG, "uuid:" + uuid);
        return uuid;
    }

    /**
     * Returns the cached avatar URL at once. When none is cached it starts fetchPhoto in the
     * background and still returns the empty value, so the URL shows up only on a later call,
     * after the request has saved it.
     */
    public static String getPhoto() {
        final String photo = MainApplication.getSharePrefer().getString("photo", "");
        if (TextUtils.isEmpty(photo)) {
            fetchPhoto();
        }
        return photo;
    }

    public static String getBio() {
        final String bio = MainApplication.getSharePrefer().getString("bio", "");
        return bio;
    }

    /**
     * Requests the avatar for the current token and stores the response's url field when one is
     * present. Auto-registered accounts are skipped, and nothing happens when UserManager cannot
     * build a request.
     */
    public static void fetchPhoto() {
        final SharedPreferences sp = MainApplication.getSharePrefer();
        if (!isAutoRegister()) {
            // The editor is created before the request and used later inside the callback. Each
            // successful response applies it with only the photo key changed.
            final Editor editor = sp.edit();
            final UserManager ua = UserManager.getInstance();
            final Request request = ua.buildPhotoRequest(ua.getToken());
            if (request != null) {
                request.execute(new UserPhotoCallback() {

                    @Override
                    public void onSuccess(UserCenterResult result) {
                        super.onSuccess(result);
                        try {
                            final JSONObject photoInfo = new JSONObject(result.data);
                            final String photo = photoInfo.optString("url");
                            // An empty or absent url leaves the cached photo untouched, so
                            // getPhoto keeps returning empty and keeps starting fetches. A
                            // malformed data string is printed and ignored.
                            if (!TextUtils.isEmpty(photo)) {
                                editor.putString("photo", photo);
                                editor.apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Adds nothing beyond the base callback's own handling.
                    @Override
                    public void onResponse(okhttp3.Request originalResponse, UserCenterResult result) {
                        super.onResponse(originalResponse, result);
                    }
                });
            }
        }
    }

    /**
     * Fetches the user-center profile for the current token and hands a successful result to
     * saveUserCenterInfo; failures write nothing. Unlike fetchPhoto, it does not check
     * isAutoRegister first.
     */
    public static void refreshUserCenterInfo() {
        UserManager ua = UserManager.getInstance();
        final Request request = ua.buildUserInfoRequest(ua.getToken());
        if (request != null) {
            request.execute(new UserInfoCallback() {

                @Override
                public void onSuccess(UserCenterInfo userInfo) {
                    super.onSuccess(userInfo);
                    CommonMethod.saveUserCenterInfo(userInfo);
                }

            });
        }
    }

    /**
     * Reads islogin, which saveUser sets to true and clearUserInfo sets to false. An absent key
     * means logged out.
     */
    public static boolean isLogin() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getBoolean("islogin", false);
    }

    /**
     * True for an absent key, because the default here is 1. Compare getAutoRegisterValue, which
     * defaults to 0 for the same key.
     */
    public static boolean isAutoRegister() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getInt("is_auto_register", 1) == 1;
    }

    /**
     * True when either the main phone or the redundancy phone is non-empty. saveUserCenterInfo
     * writes both, and clearUserInfo blanks both.
     */
    public static boolean hasBoundPhone() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        final String usercenter_phone = sharePrefer.getString("usercenter_phone", "");
        final String usercenter_phone_redundancy = sharePrefer.getString("usercenter_phone_redundancy", "");
        return TextUtils.isEmpty(usercenter_phone) && TextUtils.isEmpty(usercenter_phone_redundancy) ? false : true;
    }

    /**
     * Only a status of exactly 1 counts as bound. saveUserCenterInfo stores this key, and
     * clearUserInfo does not reset it.
     */
    public static boolean isQqOauthBound() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getInt("usercenter_oauth_qq_status", 0) == 1;
    }

    public static boolean isWeixinOauthBound() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getInt("usercenter_oauth_weixin_status", 0) == 1;
    }

    /**
     * Two separate edits, each committed, so the status and the expiry are written one after the
     * other. A read between the two commits can see the new status with the old expiry.
     */
    public static void activateVip(long expireTime) {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        sharePrefer.edit().putInt("vip_status", 1).commit();
        sharePrefer.edit().putLong("vip_expire_time", expireTime).commit();
    }

    /**
     * vip_status is set by saveUser and activateVip and reset to 0 by clearUserInfo. The expiry
     * time is not checked here.
     */
    public static boolean isVip() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getInt("vip_status", 0) == 1;
    }

    public static boolean isCheckedIn() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getInt("checkin", 0) == 1;
    }

    /**
     * True unless phone_reward is exactly 0. The default -1 for an absent key and the -1 that
     * saveUser stores for a missing value both count as true.
     */
    public static boolean hasPhoneReward() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getInt("phone_reward", -1) != 0;
    }

    /**
     * An empty or null passid counts as the current user. Otherwise the comparison is by string,
     * so stored passid 123 matches "123" but not "0123". When nothing is stored, getPassid gives
     * 0, which matches "0".
     */
    public static boolean isCurrentUser(String passid) {
        return TextUtils.isEmpty(passid) ? true : passid.equals(String.valueOf(getPassid()));
    }

    /**
     * 0 is the value clearUserInfo writes and the default when no user was ever saved.
     */
    public static int getPassid() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getInt("passid", 0);
    }

    public static String getNickname() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getString("nickname", "");
    }

    public static String getUsername() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getString("username", "");
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone, so no
     * formatter is shared between threads. An invalid pattern makes the constructor throw
     * IllegalArgumentException.
     */
    public static String formatNow(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String dateString = formatter.format(new Date(System.currentTimeMillis()));
        return dateString;
    }

    /**
     * Same as formatNow, but for a given epoch-millisecond value.
     */
    public static String formatTime(long time, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String dateString = formatter.format(new Date(time));
        return dateString;
    }

    /**
     * Returns the library share page URL built from book_id, or null for a null or empty id. The
     * early return inside the if gives the same value as the final return.
     */
    public static String getLibraryShareUrl(String book_id) {
        String result = null;
        if (book_id != null && !"".equals(book_id)) {
            result = "https://m.bookhost.example/m/shuku/" + book_id + ".html";
            Logger.debug(TAG, "getShareContentUrl:" + result);
            return result;
        }
        return result;
    }

    /**
     * Same pattern as getLibraryShareUrl, with the book page path; a null or empty id gives null.
     */
    public static String getBookShareUrl(String id) {
        String result = null;
        if (id != null && !"".equals(id)) {
            result = "https://m.bookhost.example/m/tushu/" + id + ".html";
            Logger.debug(TAG, "getShareContentUrl:" + result);
            return result;
        }
        return result;
    }

    /**
     * Reads a string value from the application's manifest meta-data. A null context, an empty
     * key, an absent key or a value that is not a string all give null. An unknown package name
     * makes getApplicationInfo throw NameNotFoundException, which the throws clause passes on.
     */
    public static String getMetaData(Context cxt, String metaKey) throws Exception {
        String value = null;
        if (cxt != null && !TextUtils.isEmpty(metaKey)) {
            ApplicationInfo app = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null && app.metaData.containsKey(metaKey)) {
                value = app.metaData.getString(metaKey);
            }
        }
        return value;
    }

    /**
     * Starts ShelfService with the task type in the task_type extra. The action is set only when
     * it is non-empty, and a null context does nothing.
     */
    public static void startShelfTask(Context cxt, String action, int task_type) {
        if (cxt != null) {
            Intent intent = new Intent(cxt, ShelfService.class);
            if (!StringUtils.isEmpty(action)) {
                intent.setAction(action);
            }
            intent.putExtra("task_type", task_type);
            cxt.startService(intent);
        }
    }

    /**
     * Logs the book and starts ShelfService with the task_type extra as its only extra. A null
     * context or a null book does nothing.
     */
    public static void startShelfTaskWithBook(Context cxt, int task_type, BaseBook book) {
        if (cxt != null && book != null) {
            Logger.debug(TAG, "ServiceOperate book:" + book.toString());
            Intent intent = new Intent(cxt, ShelfService.class);
            intent.putExtra("task_type", task_type);
            cxt.startService(intent);
        }
    }

    /**
     * Returns true when the call should be dropped, that is, when the time since the last passed
     * call is positive and below minInterval. With minInterval 500 and a last call at 1000, a call
     * at 1300 gives 300 and is throttled, and lastCallTime does not move. A call at 1600 gives
     * 600, passes and records 1600. A gap of zero or less also passes; that happens for a call in
     * the same millisecond or after the clock is set back.
     */
    public static boolean checkThrottle(long minInterval) {
        long currTime = System.currentTimeMillis();
        long timeToLastCall = currTime - lastCallTime;
        if (0 < timeToLastCall && timeToLastCall < minInterval) {
            return true;
        } else {
            lastCallTime = currTime;
            return false;
        }
    }

    /**
     * Sets the throttle baseline directly. With a future time the next check sees a negative gap,
     * so it passes and resets the baseline to now.
     */
    public static void setLastCallTime(long time) {
        lastCallTime = time;
    }

    /**
     * Delegates with a null context.
     */
    public static Bitmap addWatermark(Bitmap source, String mark) {
        return addWatermark(source, mark, null);
    }

    /**
     * Returns a copy of source with the mark drawn near its top, or null for a zero width or
     * height. Margins are a tenth of each side, and the text box is the width minus both side
     * margins. For a 200 by 300 bitmap that gives margins 20 and 30, a box 160 wide, and text size
     * 160 / 5 - 0.5 = 31.5. Because of integer division, widths under 10 give a zero margin.
     */
    public static Bitmap addWatermark(Bitmap source, String mark, Context context) {
        Bitmap result = null;
        int width = source.getWidth();
        int height = source.getHeight();
        if (width == 0 || height == 0) {
            return result;
        }
        // ARGB_4444 stores two bytes per pixel, so the copy has less color depth than an ARGB_8888
        // source.
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0.0f, 0.0f, null);
        TextPaint p = new TextPaint();
        float marg = (float) (width / 10);
        float margY = (float) (height / 10);
        int delta = (int) ((float) width - marg - marg);
        p.setTextSize(((float) delta / 5.0f) - 0.5f);
        p.setStrokeWidth(0.0f);
        p.setAntiAlias(true);
        p.setColor(Color.parseColor("#501d00"));
        String textToDraw = mark;
        // Marks longer than 11 characters are cut to their first 10; a mark of exactly 11
        // characters is drawn whole.
        if (!TextUtils.isEmpty(mark) && mark.length() > 11) {
            textToDraw = mark.substring(0, 10);
        }
        // StaticLayout wraps and centers the text inside the box. Any exception while laying out
        // or drawing is swallowed, and the copy is returned without text.
        try {
            StaticLayout layout2 = new StaticLayout(textToDraw, p, delta, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            canvas.translate(marg, margY);
            layout2.draw(canvas);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Opens the system package installer for the file in a new task, passing a file URI with the
     * APK mime type.
     */
    public static void installApk(Context cxt, String apkPath) {
        File file = new File(apkPath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        cxt.startActivity(intent);
    }

    /**
     * Collects every installed package name and checks for an exact match; a null package list
     * gives false.
     */
    public static boolean isPackageInstalled(Context cxt, String packageName) {
        List<PackageInfo> installedPackages = cxt.getPackageManager().getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                packageNames.add(installedPackages.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * Converts bytes to megabytes, rounded half up to two decimals. 1572864 bytes gives 1.5, and
     * 1000000 bytes gives 0.9536..., which rounds to 0.95. The division is done in float first, so
     * very large lengths lose precision before rounding.
     */
    public static float bytesToMb(long length) {
        BigDecimal returnValue = new BigDecimal(((float) length) / 1024.0f / 1024.0f);
        returnValue = returnValue.setScale(2, BigDecimal.ROUND_HALF_UP);
        return returnValue.floatValue();
    }

    /**
     * Returns the cached _channel_ value when one is present. Otherwise it scans the installed
     * APK's zip entries for the first name that starts with META-INF/channel_ and takes the rest
     * of that name, so an entry META-INF/channel_abc gives abc, which is then cached. When the
     * scan finds nothing or fails, it falls back to readChannelFromManifest. That result is
     * returned but not cached, so later calls scan the APK again.
     */
    public static String getChannel(Context cxt) {
        SharedPreferences sp = MainApplication.getSharePrefer();
        String channel = sp.getString("_channel_", "");
        if (TextUtils.isEmpty(channel)) {
            String sourceDir = null;
            ApplicationInfo applicationInfo = cxt.getApplicationInfo();
            if (applicationInfo != null) {
                sourceDir = applicationInfo.sourceDir;
            }
            ZipFile zipFile = null;
            try {
                if (sourceDir != null) {
                    // 渠道号写在 apk 中 META-INF/channel_xxx 条目的名字里
                    zipFile = new ZipFile(sourceDir);
                    Enumeration<?> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = ((ZipEntry) entries.nextElement());
                        String entryName = entry.getName();
                        if (entryName.startsWith("META-INF/channel_")) {
                            channel = entryName.substring("META-INF/channel_".length());
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The zip file is closed on every path, including when opening or iterating throws
                // after it was opened.
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!TextUtils.isEmpty(channel)) {
                sp.edit().putString("_channel_", channel).commit();
            } else {
                channel = readChannelFromManifest(cxt);
            }
        }
        return channel;
    }

    /**
     * Asks ChannelReader, with unknown as its fallback. An exception is printed and gives null.
     */
    public static String readChannelFromManifest(Context cxt) {
        String channel = null;
        try {
            channel = com.channel.reader.util.ChannelReader.getChannel(cxt, "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Same lookup as readChannelFromManifest, except that a null result, including one after an
     * exception, becomes default.
     */
    public static String readChannelOrDefault(Context cxt) {
        String channel = null;
        try {
            channel = com.channel.reader.util.ChannelReader.getChannel(cxt, "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel == null ? "default" : channel;
    }

    /**
     * Defaults to 0 for an absent key, unlike isAutoRegister, which treats an absent key as 1.
     */
    public static int getAutoRegisterValue() {
        SharedPreferences sp = MainApplication.getSharePrefer();
        return sp.getInt("is_auto_register", 0);
    }

    /**
     * A guest is an auto-registered account or anyone who is not logged in. With neither key
     * stored this gives true, because islogin defaults to false.
     */
    public static boolean isGuest() {
        if (getAutoRegisterValue() == 1 || !isLogin()) {
            return true;
        }
        return false;
    }

    /**
     * Sends the same event key to both analytics sinks. A null context or an empty key sends
     * nothing.
     */
    public static void reportEvent(Context cxt, String key) {
        if (cxt != null && !TextUtils.isEmpty(key)) {
            MobclickAgent.onEvent(cxt, key);
            Statistics.onEvent(cxt, key);
        }
    }

    /**
     * For a logged-in user with a positive passid, sets the push alias to the auto-register value
     * and the passid joined by an underscore, for example 0_123. Every other non-empty alias is
     * unset first, so only that one remains. Logged-out users and passid 0 change nothing. Both
     * exceptions and Errors from the push client are printed and swallowed.
     */
    public static void resetPushAliases(Context cxt) {
        try {
            if (isLogin() && getPassid() > 0) {
                String newAlias = getAutoRegisterValue() + "_" + getPassid();
                List<String> allAlias = MiPushClient.getAllAlias(cxt);
                if (allAlias != null && allAlias.size() > 0) {
                    for (String oldAlias : allAlias) {
                        if (!TextUtils.isEmpty(oldAlias) && !oldAlias.equals(newAlias)) {
                            MiPushClient.unsetAlias(cxt, oldAlias, null);
                        }
                    }
                }
                MiPushClient.setAlias(cxt, newAlias, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last nine digits of System.nanoTime as an int, at most 999999999, and records it
     * in lastNanoSuffix. A nanoTime of 123456789012345 gives 789012345. If the digits match the
     * previous result, nanoTime is read again until they differ. When the time string has 8 digits
     * or fewer, randomNumber is returned instead.
     */
    public static int nextUniqueNumber() {
        // 取 nanoTime 的后 9 位，与上次结果相同时重新取
        String nanoTimeStr = String.valueOf(System.nanoTime());
        int length = nanoTimeStr.length();
        String suffix = null;
        if (length > 8) {
            suffix = nanoTimeStr.substring(length - 9, length);
            while (suffix.equals(String.valueOf(lastNanoSuffix))) {
                suffix = String.valueOf(System.nanoTime()).substring(length - 9, length);
            }
            lastNanoSuffix = Integer.parseInt(suffix);
        }
        return TextUtils.isEmpty(suffix) ? randomNumber() : Integer.parseInt(suffix);
    }

    /**
     * Returns a value from 1000000 to 1000000000 inclusive. The seed is the current millis plus a
     * rounded random offset from 0 to 1000000. nextInt gives 0 to 999999999; values from 999000001
     * upward wrap to 0 to 998998 under the modulo, and 1000000 is then added. For example, 500
     * stays 500 and becomes 1000500, while 999500000 becomes 499999 and then 1499999.
     */
    public static int randomNumber() {
        // 产生随机数
        long now = System.currentTimeMillis();
        double deviation = Math.round(Math.random() * 1000000);

        Random rand = new Random(now + (long) deviation);
        int before = rand.nextInt(1000000000);
        int divisor = 999000001;
        int after = (before % divisor) + (1000000);
        Logger.debug("randomNumber", after + "");
        return after;
    }

    /**
     * Each of these three setters commits a single key synchronously, overwriting what saveUser or
     * clearUserInfo stored.
     */
    public static void setCurrencyTotal(int value) {
        final SharedPreferences sp = MainApplication.getSharePrefer();
        final Editor editor = sp.edit();
        editor.putInt("currency_total", value);
        editor.commit();
    }

    public static void setCheckin(int value) {
        final SharedPreferences sp = MainApplication.getSharePrefer();
        final Editor editor = sp.edit();
        editor.putInt("checkin", value);
        editor.commit();
    }

    public static void setCheckinDays(int value) {
        final SharedPreferences sp = MainApplication.getSharePrefer();
        final Editor editor = sp.edit();
        editor.putInt("checkin_days", value);
        editor.commit();
    }

    /**
     * message is stored as a string, so a value that is not a decimal integer makes
     * Integer.parseInt throw NumberFormatException here. clearUserInfo stores "0", so after logout
     * the answer is false.
     */
    public static boolean hasNewMessage() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return Integer.parseInt(sharePrefer.getString("message", "0")) > 0;
    }

    /**
     * Any non-zero count, negative values included, counts as a message.
     */
    public static boolean hasAccountMessage() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        return sharePrefer.getInt("account_message", 0) == 0 ? false : true;
    }

    /**
     * Reads the haveUpdate flag, which nothing here writes. An absent flag means no update.
     */
    public static boolean hasUpdate() {
        SharedPreferences sp = MainApplication.getSharePrefer();
        return sp.getBoolean("haveUpdate", false);
    }

    /**
     * Forwards a non-empty error string to MobclickAgent's error report. Exceptions from the SDK
     * are printed and swallowed.
     */
    public static void reportError(Context cxt, String error) {
        if (cxt != null && !TextUtils.isEmpty(error)) {
            try {
                MobclickAgent.reportError(cxt, error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // showType 1: router is a page id; otherwise router is a url, type 1 needs login, type 2 needs a non auto-registered login
    public static void openTarget(Context ctx, String router, int type, int showType) {
        // A null context or an empty router does nothing. Every branch either returns early after
        // handling the route itself or sets targetIntent, which is then started once at the end.
        if (ctx == null || TextUtils.isEmpty(router)) {
            return;
        }
        Intent targetIntent = null;
        // With showType 1 the router is a page id from 1 to 9. Any other id shows an upgrade tip
        // and starts nothing. Pages 1, 2, 5 and 8 go through LoginActivity when their login
        // condition fails, and most of them pass login_intent_target so that login can continue to
        // the page.
        switch (showType) {
            case 1:
                // Payment: when logged in, PayActivity opens with the payment URL plus the common
                // parameter suffix. Otherwise login gets the bare URL, with
                // login_intent_hasExtraParams set to true.
                if (router.equals("1")) {
                    String url = ApiParamUtils.buildActionUrl("payment", "index");
                    if (isLogin()) {
                        targetIntent = new Intent(ctx, PayActivity.class);
                        targetIntent.putExtra("url", url + ApiParamUtils.buildParamSuffix());
                    } else {
                        targetIntent = new Intent(ctx, LoginActivity.class);
                        targetIntent.putExtra("url", url);
                        targetIntent.putExtra("login_intent_hasExtraParams", true);
                        targetIntent.putExtra("login_intent_target", "com.alretec.reader.activity.PayActivity");
                    }
                } else if (router.equals("2")) {
                    // Needs a registered account: an auto-registered session counts as not logged
                    // in here.
                    if (getAutoRegisterValue() != 1 && isLogin()) {
                        targetIntent = new Intent(ctx, AppRecomActivity.class);
                    } else {
                        targetIntent = new Intent(ctx, LoginActivity.class);
                        targetIntent.putExtra("login_intent_target", "com.alretec.reader.activity.AppRecomActivity");
                    }
                } else if (router.equals("3")) {
                    targetIntent = new Intent(ctx, VIPPrivilegesActivity.class);
                } else if (router.equals("4")) {
                    targetIntent = new Intent(ctx, VIPFreeBookActivity.class);
                } else if (router.equals("5")) {
                    // Both inner branches start the bind-phone page with view flag 2; the
                    // already-bound branch also reports an event first.
                    if (getAutoRegisterValue() != 1 && isLogin()) {
                        if (hasBoundPhone()) {
                            reportEvent(ctx, "绑定手机奖励");
                            targetIntent = new Intent(ctx, BindPhoneActivity.class);
                            targetIntent.putExtra("key_flag_show_bind_phone_view", 2);
                        } else {
                            targetIntent = new Intent(ctx, BindPhoneActivity.class);
                            targetIntent.putExtra("key_flag_show_bind_phone_view", 2);
                        }
                    } else {
                        targetIntent = new Intent(ctx, LoginActivity.class);
                        targetIntent.putExtra("login_intent_target", "com.alretec.reader.activity.user.BindPhoneActivity");
                        targetIntent.putExtra("key_flag_show_bind_phone_view", 2);
                    }
                } else if (router.equals("6")) {
                    targetIntent = new Intent(ctx, MyAccountActivity.class);

                } else if (router.equals("7")) {
                    reportEvent(ctx, "left_readrecord");
                    targetIntent = new Intent(ctx, RecordActivity.class);
                    targetIntent.putExtra("position", 0);
                } else if (router.equals("8")) {
                    // Feedback needs any login. Without one, LoginActivity opens with no forward
                    // target.
                    if (isLogin()) {
                        targetIntent = new Intent(ctx, FeedBackActivity.class);
                    } else {
                        targetIntent = new Intent(ctx, LoginActivity.class);
                    }
                } else if (router.equals("9")) {
                    targetIntent = new Intent(ctx, BookTagListActivity.class);
                } else {
                    ToastUtil.showTip("该功能需要升级到最新的版本！请到官网下载最新版本！");
                    return;
                }
                break;
            default:
                // When the login check fails, LoginActivity gets the raw URL and
                // BrowserFrgtActivity as its forward target. When the check passes, or for types
                // other than 1 and 2, openUrl routes the URL and the method returns before the
                // final startActivity.
                if (type == 1) {
                    if (isLogin()) {
                        openUrl(ctx, router);
                        return;
                    }
                    targetIntent = new Intent(ctx, LoginActivity.class);
                    targetIntent.putExtra("url", router);
                    targetIntent.putExtra("login_intent_hasExtraParams", true);
                    targetIntent.putExtra("login_intent_target", "com.alretec.reader.activity.BrowserFrgtActivity");
                } else if (type == 2) {
                    if (getAutoRegisterValue() != 1 && isLogin()) {
                        openUrl(ctx, router);
                        return;
                    }
                    targetIntent = new Intent(ctx, LoginActivity.class);
                    targetIntent.putExtra("url", router);
                    targetIntent.putExtra("login_intent_hasExtraParams", true);
                    targetIntent.putExtra("login_intent_target", "com.alretec.reader.activity.BrowserFrgtActivity");
                } else {
                    openUrl(ctx, router);
                    return;
                }
                break;
        }
        ctx.startActivity(targetIntent);
    }

    /**
     * Opens the VIP amount page as a login-required URL: showType 0 falls into the URL branch, and
     * type 1 sends logged-out users to login first.
     */
    public static void openVipChoose(Context ctx) {
        String url = ApiParamUtils.buildActionUrl("vip", "chooseMoney");
        openTarget(ctx, url, 1, 0);
    }

    /**
     * @param timeType 1: 5 minutes, 3: 15 minutes, 5: 30 minutes, 7: system setting; negative reads the saved value.
     */
    public static void setScreenOffTimeout(int timeType) {
        // Negative input reads read_light_time from the config preferences file. Its default is 1,
        // the five-minute case.
        if (timeType < 0) {
            timeType = MainApplication.getContext().getSharedPreferences("config", 0).getInt("read_light_time", 1);
        }
        // 1, 3 and 5 map to 300000, 900000 and 1800000 ms. 7 writes whatever
        // MainApplication.getSystemScreenOffTime returns. Any other value writes nothing. Writing
        // Settings.System needs the app to hold the write-settings permission.
        switch (timeType) {
            case 1:
                Settings.System.putInt(MainApplication.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1 * 60 * 5 * 1000);
                break;
            case 3:
                Settings.System.putInt(MainApplication.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1 * 60 * 15 * 1000);
                break;
            case 5:
                Settings.System.putInt(MainApplication.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1 * 60 * 30 * 1000);
                break;
            case 7:
                int t = MainApplication.getSystemScreenOffTime();
                Settings.System.putInt(MainApplication.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, t);
                break;
            default:
                break;
        }
    }

    public static void openMyAccount(Context cxt) {
        cxt.startActivity(new Intent(cxt, MyAccountActivity.class));
    }

    /**
     * Opens login with no target and no forward URL.
     */
    public static void openLogin(Context cxt) {
        openLoginWithTarget(cxt, "", "", false);
    }

    /**
     * target is always put first. With a non-empty forwardUrl the URL and useQs are also passed,
     * and an empty target is then replaced by BrowserFrgtActivity. Without a forwardUrl, useQs is
     * ignored.
     */
    public static void openLoginWithTarget(Context cxt, String target, String forwardUrl, boolean useQs) {
        Intent loginIntent = new Intent(cxt, LoginActivity.class);
        loginIntent.putExtra("login_intent_target", target);
        if (!TextUtils.isEmpty(forwardUrl)) {
            loginIntent.putExtra("url", forwardUrl);
            loginIntent.putExtra("login_intent_hasExtraParams", useQs);
            if (TextUtils.isEmpty(target)) {
                loginIntent.putExtra("login_intent_target", "com.alretec.reader.activity.BrowserFrgtActivity");
            }
        }
        cxt.startActivity(loginIntent);
    }

    public static void openPwdRecover(Context cxt) {
        cxt.startActivity(new Intent(cxt, PwdGetByLocalActivity.class));
    }

    /**
     * Clears the saved phone-flow state before opening phone input. The four verify keys and the
     * forward URL are removed, and flow type 0 is stored.
     */
    public static void openTelInput(Context cxt) {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        final Editor editor = sharePrefer.edit();
        editor.remove("save_target_phone_num");
        editor.remove("save_img_verify_code");
        editor.remove("save_img_verify_session");
        editor.remove("save_msg_verify_code");
        editor.remove("save_forward_url");
        editor.putInt("save_account_flow_type", 0);
        editor.commit();
        cxt.startActivity(new Intent(cxt, TelInputActivity.class));
    }

    /**
     * Same reset as openTelInput, but it keeps the given forward URL and stores flow type 1.
     */
    public static void openTelInputWithForward(Context cxt, String forward) {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        final Editor editor = sharePrefer.edit();
        editor.remove("save_target_phone_num");
        editor.remove("save_img_verify_code");
        editor.remove("save_img_verify_session");
        editor.remove("save_msg_verify_code");
        editor.putString("save_forward_url", forward);
        editor.putInt("save_account_flow_type", 1);
        editor.commit();
        cxt.startActivity(new Intent(cxt, TelInputActivity.class));
    }

    /**
     * Stores flow type 2 and the given number. The number key is removed and then put in the same
     * edit; the put is the later change for that key, so the new number is what gets committed.
     */
    public static void openMsgVerify(Context cxt, String telNum) {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        final Editor editor = sharePrefer.edit();
        editor.remove("save_target_phone_num");
        editor.remove("save_img_verify_code");
        editor.remove("save_img_verify_session");
        editor.remove("save_msg_verify_code");
        editor.remove("save_forward_url");
        editor.putInt("save_account_flow_type", 2);
        editor.putString("save_target_phone_num", telNum);
        editor.commit();
        Intent intent = new Intent(cxt, MsgVerifyActivity.class);
        intent.putExtra("is_check_origin_verify", true);
        cxt.startActivity(intent);
    }

    /**
     * Opens the detail page with book type 0 and no detail_is_book extra.
     */
    public static void openBookById(Context cxt, String id) {
        openBookDetailWithType(cxt, id, "0");
    }

    /**
     * book_type follows isBook: 0 for a book and 2 otherwise, the same codes that
     * openUrlWithOptions uses for matched URLs.
     */
    public static void openBookDetail(Context cxt, String id, boolean isBook) {
        Intent intent = new Intent(cxt, BookDetailActivity.class);
        intent.putExtra("detail_book_url_id", id);
        intent.putExtra("detail_is_book", isBook);
        intent.putExtra("book_type", isBook ? "0" : "2");
        cxt.startActivity(intent);
    }

    public static void openBookDetailWithType(Context cxt, String id, String bookType) {
        Intent intent = new Intent(cxt, BookDetailActivity.class);
        intent.putExtra("detail_book_url_id", id);
        intent.putExtra("book_type", bookType);
        cxt.startActivity(intent);
    }

    public static void openBookComment(Context cxt, String id, String type) {
        Intent intent = new Intent(cxt, BookCommentActivity.class);
        intent.putExtra("detail_book_url_id", id);
        intent.putExtra("type", type);
        cxt.startActivity(intent);
    }

    /**
     * user_qid goes into the type extra and user_id into type_id, so callers must pass them in
     * that order.
     */
    public static void openUserComment(Activity activity, boolean isFromUserGeneralInfo, String id, String user_qid, String user_id) {
        Intent intent = new Intent(activity, BookCommentToUserActivity.class);
        intent.putExtra("is_from_user_general_info", isFromUserGeneralInfo);
        intent.putExtra("comment_id", id);
        intent.putExtra("type", user_qid);
        intent.putExtra("type_id", user_id);
        activity.startActivity(intent);
    }

    public static void openUserCommentById(Activity activity, String id, String user_qid, String user_id) {
        openUserComment(activity, false, id, user_qid, user_id);
    }

    public static void openBlockList(Context cxt, String title, String url) {
        Intent intent = new Intent(cxt, BookBlockListActivity.class);
        intent.putExtra("block_list_title", title);
        intent.putExtra("block_list_url", url);
        cxt.startActivity(intent);
    }

    /**
     * Passes true for CLASSIFY_LIST_BY_TAG, with the title and id as given.
     */
    public static void openClassifyListByTag(Context cxt, String title, String id) {
        openClassifyList(cxt, true, title, id);
    }

    public static void openClassifyList(Context cxt, boolean isByTag, String title, String id) {
        Intent intent = new Intent(cxt, BookClassifyListActivity.class);
        intent.putExtra("CLASSIFY_LIST_BY_TAG", isByTag);
        intent.putExtra("classify_list_title", title);
        intent.putExtra("classify_list_id", id);
        cxt.startActivity(intent);
    }

    /**
     * Neither button finishes the activity while the dialog is shown.
     */
    public static void showBindPhoneDialog(final Activity context, final boolean showDialog, final String forward) {
        showBindPhoneDialogWithOptions(context, showDialog, forward, false, false);
    }

    /**
     * Builds the bind-phone prompt and shows it only while the activity is not finishing. The
     * positive button dismisses the dialog when showDialog is set, finishing the activity if
     * finishConfirmDialog is also set, and then always opens phone input with the forward URL. The
     * negative button and the back key act alike: with showDialog they dismiss and finish only
     * when finishCancelDialog is set; without it they finish the activity directly.
     */
    public static void showBindPhoneDialogWithOptions(final Activity context, final boolean showDialog, final String forward, final boolean finishConfirmDialog,
                                                      final boolean finishCancelDialog) {
        AppDialog.AlertDialogBuilder builder = new AppDialog.AlertDialogBuilder(context).setTitle("温馨提示")
            .setMessage("该功能需要绑定手机号，请绑定后重试！")
            .setPositiveButton("立即绑定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With showDialog false the dialog is not dismissed here, and the phone-input
                    // screen opens on top of it.
                    if (showDialog) {
                        dialog.dismiss();
                        if (finishConfirmDialog) {
                            context.finish();
                        }
                    }
                    openTelInputWithForward(context, forward);
                }
            })
            .setNegativeButton("返回", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (showDialog) {
                        dialog.dismiss();
                        if (finishCancelDialog) {
                            context.finish();
                        }
                    } else {
                        // 不显示对话框时直接关闭当前的activity
                        context.finish();
                    }
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back events with repeat count 0 are handled and consumed. Held-key repeats
                    // and other keys return false, so the dialog's default handling runs for them.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        if (showDialog) {
                            dialog.dismiss();
                            if (finishCancelDialog) {
                                context.finish();
                            }
                        } else {
                            // 不显示对话框时直接关闭当前的activity
                            context.finish();
                        }
                        return true;
                    }
                    return false;
                }
            })
            .setDismissMode(AppDialog.DialogDismissMode.DismissWithActivity);
        if (!context.isFinishing()) {
            builder.create().show();
        }
    }

    /**
     * Broadcasts to the left menu receiver with its fixed what code; a null context sends nothing.
     */
    public static void refreshLeftMenu(Context context) {
        if (context != null) {
            Intent intent = new Intent("com.alretec.reader.frgt.shelf.LeftSlidingMenuFragment.RECEIVER");
            intent.putExtra("what", 2014006);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Default routing: no new-task flag and no notify_open extra.
     */
    public static void openUrl(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            openUrlWithOptions(context, url, false, false);
        }
    }

    /**
     * Routes a URL through BookURLMatcher. Result -1 opens the in-app browser with the app's
     * common parameters appended. Result 3 opens the topic page, but only for host event and path
     * /topic. Every other result opens book detail with the matched id and book_type 0 or 2 from
     * is_book. newTask adds FLAG_ACTIVITY_NEW_TASK, which startActivity needs when the context is
     * not an activity.
     */
    public static void openUrlWithOptions(Context context, String url, boolean newTask, boolean notifyOpen) {
        if (context != null && !TextUtils.isEmpty(url)) {
            final BookURLMatcher.MatchResult matchResult = BookURLMatcher.getInstance().match(url);
            Intent intent = new Intent();
            if (newTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (notifyOpen) {
                intent.putExtra("notify_open", true);
            }
            if (matchResult.match_result == -1) {
                intent.setClass(context, BrowserFrgtActivity.class);
                // A trimmed URL that already has a query string gets buildParamSuffix; one without
                // a question mark gets buildQueryParam.
                if (url.trim().contains("?")) {
                    intent.putExtra("url", url.trim() + ApiParamUtils.buildParamSuffix());
                } else {
                    intent.putExtra("url", url.trim() + ApiParamUtils.buildQueryParam());
                }
            } else {
                // A result 3 URL with any other host or path leaves the intent with no component
                // and no action, so resolveActivity finds nothing and the error toast shows.
                if (matchResult.match_result == 3) {
                    if (matchResult.host.equals("event") && matchResult.path.equals("/topic")) {
                        intent.setClass(context, TopicInteractionActivity.class);
                        intent.putExtra("type_id", matchResult.id);
                        intent.putExtra("url", url);
                    }
                } else {
                    intent.setClass(context, BookDetailActivity.class);
                    intent.putExtra("detail_book_url_id", matchResult.match_id);
                    intent.putExtra("detail_is_book", matchResult.is_book);
                    intent.putExtra("book_type", matchResult.is_book ? "0" : "2");
                }
            }
            // resolveActivity guards startActivity, so a format-error toast shows instead of
            // ActivityNotFoundException being thrown.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                ToastUtil.showText("参数格式错误");
            }
        }
    }

    /**
     * Same defaults as openUrl, but routed through the second browser activity.
     */
    public static void openUrlInSecondBrowser(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            openUrlWithOptionsInSecondBrowser(context, url, false, false);
        }
    }

    /**
     * Same routing as openUrlWithOptions, but using the second browser activity. No url extra is
     * passed to the topic page.
     */
    public static void openUrlWithOptionsInSecondBrowser(Context context, String url, boolean newTask, boolean notifyOpen) {
        if (context != null && !TextUtils.isEmpty(url)) {
            BookURLMatcher.MatchResult matchResult = BookURLMatcher.getInstance().match(url);
            Intent intent = new Intent();
            if (newTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (notifyOpen) {
                intent.putExtra("notify_open", true);
            }
            if (matchResult.match_result == -1) {
                intent.setClass(context, BrowserFrgtActivity2.class);
                if (url.trim().contains("?")) {
                    intent.putExtra("url", url.trim() + ApiParamUtils.buildParamSuffix());
                } else {
                    intent.putExtra("url", url.trim() + ApiParamUtils.buildQueryParam());
                }
            } else {
                if (matchResult.match_result == 3) {
                    if (matchResult.host.equals("event") && matchResult.path.equals("/topic")) {
                        intent.setClass(context, TopicInteractionActivity.class);
                        intent.putExtra("type_id", matchResult.id);
                    }
                } else {
                    intent.setClass(context, BookDetailActivity.class);
                    intent.putExtra("detail_book_url_id", matchResult.match_id);
                    intent.putExtra("detail_is_book", matchResult.is_book);
                    intent.putExtra("book_type", matchResult.is_book ? "0" : "2");
                }
            }
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                ToastUtil.showText("参数格式错误");
            }
        }
    }

    /**
     * Looks for an exact process name among the running app processes. Only when that list is null
     * does it search the process names of running services instead. A null ActivityManager gives
     * false.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            if (activityManager.getRunningAppProcesses() != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    if (runningAppProcessInfo.processName.equals(processName)) {
                        return true;
                    }
                }
            } else {
                List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(Integer.MAX_VALUE);
                if (runningServiceInfos != null) {
                    for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServiceInfos) {
                        if (runningServiceInfo.process.equals(processName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True as soon as any network reports CONNECTED. An empty or null list, or no
     * ConnectivityManager, gives false.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] networkInfoArr = connectivityManager.getAllNetworkInfo();
            if (networkInfoArr != null && networkInfoArr.length > 0) {
                for (int i = 0; i < networkInfoArr.length; i++) {
                    if (networkInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stores the reader background value under bgvaule; getBgValue returns defaultLight when none
     * is stored.
     */
    public static void setBgValue(String value) {
        MainApplication.getSharePrefer().edit().putString("bgvaule", value).apply();
    }

    public static String getBgValue() {
        return MainApplication.getSharePrefer().getString("bgvaule", "defaultLight");
    }

    /**
     * Sets firstAddShelf back to true, so fetchFirstAddShelfReward requests the reward again.
     */
    public static void resetFirstAddShelf() {
        final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
        sharePrefer.edit().putBoolean("firstAddShelf", true).commit();
    }

    /**
     * Caches the remote reader config; null data writes nothing. readtimeupload is written only
     * when positive, so 0 or a negative value keeps the previous setting. apply writes
     * asynchronously.
     */
    public static void saveReaderConfig(ReaderConfigResponse.Data data) {
        if (data != null) {
            final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
            final Editor edit = sharePrefer.edit();
            edit.putString("qq_group_key", data.getQqGroupKey());
            edit.putString("qq_group_id", data.getQqGroupId());
            edit.putString("reading_history_on_off", data.getHistory());
            if (data.getReadtimeUpload() > 0) {
                edit.putInt("reader_config_readtimeupload", data.getReadtimeUpload());
            }
            edit.apply();
        }
    }

    /**
     * Fetches the reader config and caches it through saveReaderConfig. Any non-zero status counts
     * as success. Failures, status 0 and null data all leave the cached config as it was.
     */
    public static void fetchReaderConfig() {
        BookApi.fetchConfig(new JsonResponseCallback<ReaderConfigResponse>() {
            @Override
            public void onSuccess(ReaderConfigResponse response) {
                handleResponse((ReaderConfigResponse)response);
            }

            @Override
            public void onFailure(Throwable throwable, String detail) {
            }

            public void handleResponse(ReaderConfigResponse response) {
                if (response != null && response.getStatus() != 0) {
                    final ReaderConfigResponse.Data data = response.getData();
                    if (data != null) {
                        saveReaderConfig(data);
                    }
                }
            }
        });
    }

    /**
     * Only the exact string 1 turns history on; an absent key defaults to 0.
     */
    public static boolean isReadingHistoryOn() {
        return MainApplication.getSharePrefer().getString("reading_history_on_off", "0").equals("1");
    }

    /**
     * Runs only for a logged-in, non-auto-registered user while firstAddShelf is true, which is
     * its default. The flag becomes false only when the server answers status 1, so a failure or
     * any other status leaves it true and a later call asks again.
     */
    public static void fetchFirstAddShelfReward() {
        if (!isAutoRegister() && isLogin()) {
            final SharedPreferences sharePrefer = MainApplication.getSharePrefer();
            boolean hasShow = sharePrefer.getBoolean("firstAddShelf", true);
            if (hasShow) {
                BookApi.fetchRemote("firstAddShelf", new JsonResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        handleResponse((BaseResponse)response);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String detail) {
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response != null && 1 == response.getStatus()) {
                            sharePrefer.edit().putBoolean("firstAddShelf", false).commit();
                        }

                    }
                });
            }
        }
    }

    /**
     * Reads the mod field from the stored AUTHORIZATION token. The token is treated as
     * dot-separated parts whose second part is a Base64-encoded JSON payload. The payload's user
     * object must hold mod as an Integer. A missing token, fewer than two parts, a decode or parse
     * failure, or a mod of another type all give an empty string.
     */
    public static String getUserMod() {
        String mod = "";
        SharedPreferences sp = MainApplication.getSharePrefer();
        String token = sp.getString("AUTHORIZATION", "");
        if (token != null && !token.isEmpty()) {
            // split takes a regex, so the dot is escaped; an unescaped dot would match every
            // character.
            String[] split = token.split("\\.");
            if (split != null && split.length > 1) {
                String paylode = split[1];
                try {
                    paylode = Base64Util.decode(paylode, "UTF-8");
                    JSONObject json = new JSONObject(paylode);
                    JSONObject userjson = (JSONObject)json.get("user");
                    mod = ((Integer) userjson.get("mod")).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mod;
    }

    /**
     * Returns null instead of letting an exception from Uri.parse escape, as for a null string.
     */
    public static Uri parseUri(String uriString) {
        Uri uri = null;
        try {
            uri = Uri.parse(uriString);
        } catch (Exception e) {
        }
        return uri;
    }

    /**
     * The scheme comparison ignores case, so READER and reader both match. A null or unparseable
     * URL gives false.
     */
    public static boolean isReaderScheme(String url) {
        boolean result = false;
        Uri uri = parseUri(url);
        if (uri != null) {
            String schema = uri.getScheme();
            if (!TextUtils.isEmpty(schema) && "reader".equalsIgnoreCase(schema)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Dispatches on the URI host and never checks the scheme. book, comic and publish open the
     * detail page with book types 0, 4 and 2 from the id query parameter, and an empty id opens
     * nothing. event opens a topic only for path /topic, even when the id is null. bbs and
     * userCenter cast context to Activity, so they need an Activity caller. Unknown hosts and a
     * null host do nothing.
     */
    public static void openDeepLink(Context context, String url) {
        Uri uri = parseUri(url);
        if (uri == null) {
            return;
        }
        String host = uri.getHost();
        String path = uri.getPath();
        if (host == null) {
            return;
        }
        switch (host) {
            case "book":
                String bookId = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(bookId)) {
                    CommonMethod.openBookDetailWithType(context, bookId, "0");
                }
                break;
            case "comic":
                String comicId = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(comicId)) {
                    CommonMethod.openBookDetailWithType(context, comicId, "4");
                }
                break;
            case "publish":
                String publishId = uri.getQueryParameter("id");
                if (!TextUtils.isEmpty(publishId)) {
                    CommonMethod.openBookDetailWithType(context, publishId, "2");
                }
                break;
            case "event":
                if ("/topic".equals(path)) {
                    String topicId = uri.getQueryParameter("id");
                    CommonMethod.openTopic(context, topicId);
                }
                break;
            case "bookTag": // 书籍标签
                CommonMethod.openBookTagList(context);

                break;

            case "vipbooklist": // vip免费换

                CommonMethod.openVipBookList(context);
                break;
            case "bbs": // 论坛
                CommonMethod.openBbs((Activity)context);
                break;
            case "comicIndex": // 漫画首页
                CommonMethod.openComicChannel(context);
                break;
            case "userCenter": // 用户中心
                String userId = uri.getQueryParameter("user_id");
                if (!TextUtils.isEmpty(userId)) {
                    CommonMethod.openUserGeneralInfo((Activity)context, userId);
                }
                break;

        }
    }

    /**
     * 书籍标签
     */
    public static void openBookTagList(Context context) {
        Intent intent = new Intent(context, BookTagListActivity.class);
        context.startActivity(intent);
    }

    /**
     * vip免费换
     */
    public static void openVipBookList(Context context) {
        Intent intent = new Intent(context, VIPFreeBookActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开 话题
     */
    public static void openTopic(Context context, String fid) {
        // fid goes in type_id, the same extra that openUrlWithOptions sets for topic URLs.
        Intent intent = new Intent(context, TopicInteractionActivity.class);
        intent.putExtra("type_id", fid);
        context.startActivity(intent);
    }

    public static void openComicChannel(Context context) {
        final Intent intent = new Intent(context, ComicChannelActivity.class);
        context.startActivity(intent);
    }

    public static void openComic(Context context, int comic_id) {
        // Opens a comic with an empty chapter id.
        openComicWithChapter(context, comic_id, "");
    }

    public static void openComicWithChapter(Context context, int comic_id, String chapterId) {
        // Wraps the id in a BaseBook of type 4, the same type code that openDeepLink uses for
        // comics, and passes it on.
        BaseBook book = new BaseBook();
        book.setId(comic_id);
        book.setChapterID(chapterId);
        book.setBookType("4");
        openComicWithBook(context, book);
    }

    public static void openComicWithBook(Context context, BaseBook book) {
        // The comic id and chapter travel both as separate extras and inside the book object. The
        // book goes as an intent extra, so BaseBook is Parcelable or Serializable.
        Intent intent = new Intent(context, ComicActivity.class);
        intent.putExtra("comic_id", book.getId());
        intent.putExtra("chapter_id", book.getChapterID());
        intent.putExtra("comic_book", book);
        context.startActivity(intent);
    }

    public static void openComicDownload(Context context, String comic_id, String comic_src) {
        final Intent intent = new Intent(context, ComicDownloadActivity.class);
        intent.putExtra("comic_id", comic_id);
        intent.putExtra("comic_SRC", comic_src);
        context.startActivity(intent);
    }

    public static void openSearch(Activity context, int fromType, String bookName, String callback) {
        Intent intent = new Intent(context, SearchActivity.class);
        // fromType 1 starts search for a result with request code 1 and passes the callback only
        // when it is non-empty. Any other fromType starts search normally, with search_enter_from
        // forced to 0 and the word prefilled.
        if (1 == fromType) {
            if (!TextUtils.isEmpty(callback)) {
                intent.putExtra("search_exit_callback", callback);
            }
            intent.putExtra("search_enter_from", fromType);
            context.startActivityForResult(intent, 1);
        } else {
            intent.putExtra("search_enter_from", 0);
            intent.putExtra("search_enter_with_word", bookName);
            context.startActivity(intent);
        }

    }

    public static void openSearchFrom(Activity context, int fromType, String bookName) {
        openSearch(context, fromType, bookName, "");
    }

    public static void openSearchWithWord(Activity context, String name) {
        openSearchFrom(context, 0, name);
    }

    public static void openUserGeneralInfo(Activity activity, String userId) {
        Intent intent = new Intent(activity, UserGeneralInfoActivity.class);
        // The user id goes in the bbs_query_info_passid extra.
        intent.putExtra("bbs_query_info_passid", userId);
        activity.startActivity(intent);
    }

    public static void openBbs(Activity activity) {
        // Opens the forum with no refresh and an empty new-post id.
        openBbsWithRefresh(activity, false);
    }

    public static void openBbsWithRefresh(Activity activity, boolean isNeedToRefresh) {
        openBbsWithRefreshId(activity, isNeedToRefresh, "");
    }

    public static void openBbsWithRefreshId(Activity activity, boolean isNeedToRefresh, String newPostsId) {
        Intent intent = new Intent(activity, BBSActivity.class);
        intent.putExtra("bbs_activity_is_need_to_refresh", isNeedToRefresh);
        intent.putExtra("bbs_is_need_to_refresh_new_posts_id", newPostsId);
        activity.startActivity(intent);
    }

    public static void callJsFunction(BrowserFrgtActivity activity, String call_id, String share_url, String page_image, String page_title, String page_des) {
        // Runs a page function by loading a javascript: URL of the form call_id('a', 'b', 'c',
        // 'd'). Each argument is escaped for a single-quoted string, and a null argument becomes
        // the text null inside the quotes. call_id is inserted as is, so it must be a plain
        // function name.
        activity.getWebView().loadUrl("javascript:" + call_id + "('" + escapeJs(share_url) + "', '" + escapeJs(page_image) + "', '" + escapeJs(page_title) + "', '" + escapeJs(page_des) + "')");
    }

    // 转义后放进单引号的 js 字符串里
    private static String escapeJs(String value) {
        // A null value stays null. Backslashes are doubled first, so the backslashes added
        // afterwards for quotes and line breaks are not doubled again; for example, it's becomes
        // it\'s.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Streams the URL body into file in 512-byte chunks and returns true only after the whole body
     * is written. Any failure is printed and returns false; this includes an HTTP error status,
     * which makes getInputStream throw. The file is not removed on failure, so part of it may
     * remain. Both streams are closed in finally, ignoring close errors, and the transfer blocks
     * the calling thread.
     */
    public static boolean downloadFile(String url, File file) {
        InputStream in = null;
        FileOutputStream fos = null;
        try {
            in = ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
            fos = new FileOutputStream(file);
            byte[] buf = new byte[512];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Uses the older text ClipboardManager; null or empty text copies nothing.
     */
    public static void copyToClipboard(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            ClipboardManager clip = (ClipboardManager) MainApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(text);
        }
    }

    public static void sendShelfRefreshBroadcast(Context context) {
        // Unlike refreshLeftMenu, these two broadcast helpers do not check context for null. Each
        // uses its receiver's fixed what code.
        final Intent intent = new Intent("com.alretec.reader.frgt.shelf.user.BookShelfGridFrgt.RECEIVER");
        intent.putExtra("what", 9999);
        context.sendBroadcast(intent);
    }

    public static void sendRecentReadingBroadcast(Context context) {
        final Intent intent = new Intent("com.alretec.reader.activity.frgt.record.RecentReadingFrgt.RECEIVER");
        intent.putExtra("what", 2016063002);
        context.sendBroadcast(intent);
    }

    public static void openVipFreeBookType(Context context, String title, int vipFreeChoosePrice) {
        // The price argument goes in the type extra.
        Intent intent = new Intent(context, VIPFreeBookTypeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", vipFreeChoosePrice);
        context.startActivity(intent);
    }

    /**
     * Shares lastCallTime with checkThrottle, so a fast-click check and a throttle check elsewhere
     * count against each other.
     */
    public static boolean isFastClick(long minInterval) { return checkThrottle(minInterval); }

    /** Runs a ShelfService task; the service broadcasts its result under this action. */
    public static void sendBroadcast(Context context, String action, int taskType) { startShelfTask(context, action, taskType); }

    /**
     * Reading-history sync: an auto-registered account keeps its history local (as
     * RecentReadingFragment does), only a logged-in user syncs, and only while the server's history
     * switch is on.
     */
    public static boolean isSyncPaused() { return isAutoRegister(); }

    /**
     * True exactly when islogin is set.
     */
    public static boolean canSync() { return isLogin(); }

    /**
     * True only when the cached reading_history_on_off string is 1.
     */
    public static boolean isSyncEnabled() { return isReadingHistoryOn(); }

    /**
     * Moves the books put on the shelf before login (PassID 0) to the logged-in user's shelf.
     */
    public static void loadLocalBooks(Activity activity) {
        // Does nothing before login; BookInfoMod carries out the move.
        if (isLogin()) {
            BookInfoMod.getInstance().updateDefaultBooks2UserShelf();
        }
    }

    /**
     * Opens a shelf book by id in the reader: an online book, or a local file when local is set.
     * An id that is not on the shelf opens nothing.
     */
    public static void openBook(Activity activity, String bookId, boolean fromShelf, boolean local) {
        BookInfoMod bookInfoMod = BookInfoMod.getInstance();
        // bookId must be a decimal integer, or Integer.parseInt throws NumberFormatException.
        // local selects type 1 for a local file and 0 for an online book.
        BaseBook book = bookInfoMod.getBookInfo(Integer.parseInt(bookId), local ? "1" : "0");
        if (book != null) {
            // Clears the new flag on the object handed to the reader, and records the open time in
            // the database as a millisecond string, before the reader starts.
            book.setIs_new(0);
            bookInfoMod.updateBookOpenTimeToDB(book.getId(), book.getBookType(), "" + System.currentTimeMillis());
            Intent intent = new Intent(activity, FBReader.class);
            intent.putExtra("book", book);
            // fromShelf only adds the action; the extras are the same either way.
            if (fromShelf) {
                intent.setAction("action.fromShelf");
            }
            activity.startActivity(intent);
        }
    }
}
