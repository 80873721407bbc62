/*
 * Assembles the addresses and request bodies the reader app sends to its servers. URL builders
 * join a base address with query pairs. Most request builders start from the identity fields of
 * buildBaseParams, add call-specific keys, encrypt the JSON into a "param" field and attach the
 * AUTHORIZATION header from UserManager. A few builders (login, uuid, feedback, search, message)
 * assemble their fields another way. String variants return encrypted text or a query fragment for
 * the caller to place in a URL. Every method is static, and the only shared state is the three
 * public base-address fields, which are read at each call.
 */
package com.alretec.reader.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.encrypt.ParamEncryptor;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DeviceInfo;
import com.alretec.reader.util.Logger;
import com.km.easyhttp.request.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request URLs and request bodies for the reader API. Most bodies start from
 * buildBaseParams, are serialized to JSON, encrypted into one "param" field, and carry the
 * AUTHORIZATION header from UserManager.
 */
public class ApiParamUtils {

    private static final String LOG_TAG = "ParamUtils";

    /**
     * Public and non-final, so any code can repoint the URL builders at run time. buildActionUrl,
     * buildAppUrl and buildReadOverUrl append query pairs straight after this value, so it must
     * end with the query separator.
     */
    public static String APP_API_URL = "https://reader.example/app/index.php?";
    /**
     * Read by buildBbsUrl, which appends its path with no separator, so this value needs its
     * trailing slash.
     */
    public static String BBS_URL = "https://forum.example/";
    public static String BASE_URL = "https://reader.example/";

    /**
     * 正常都会用到的action API接口，接个两个参数
     *
     * @param c 参数
     * @param a 参数
     * @return 完整的url
     */
    public static String buildActionUrl(String c, String a) {
        // Values are inserted as given, with no encoding; for example c=detail and a=apiReadOver
        // give APP_API_URL followed by c=detail&a=apiReadOver.
        StringBuilder sb = new StringBuilder();
        sb.append(APP_API_URL);
        sb.append(String.format("c=%s", c));
        sb.append("&");
        sb.append(String.format("a=%s", a));
        // Logs the complete URL at debug level before returning it.
        Logger.debug(LOG_TAG, "url:" + sb.toString());
        return sb.toString();
    }

    /**
     * Same scheme as buildActionUrl with an app pair placed first, giving app=...&c=...&a=...
     * after the base address.
     */
    public static String buildAppUrl(String app, String c, String a) {
        StringBuilder sb = new StringBuilder();
        sb.append(APP_API_URL);
        sb.append(String.format("app=%s", app));
        sb.append("&");
        sb.append(String.format("c=%s", c));
        sb.append("&");
        sb.append(String.format("a=%s", a));
        Logger.debug(LOG_TAG, "url:" + sb.toString());
        return sb.toString();
    }

    /**
     * Produces BBS_URL, then "bbsapi/", then the suffix and a closing slash; a suffix of thread
     * yields a path ending in bbsapi/thread/.
     */
    public static String buildBbsUrl(String suffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(BBS_URL);
        sb.append("bbsapi");
        sb.append("/");
        sb.append(suffix);
        sb.append("/");
        Logger.debug(LOG_TAG, "url:" + sb.toString());
        return sb.toString();
    }

    /**
     * Adds the access value and the device model from Build.MODEL to the identity fields before
     * encrypting.
     */
    public static RequestParams buildAccessRequest(String access) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("access", access);
        object.put("mach", Build.MODEL);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Starts from an empty object instead of buildBaseParams. The uuid comes from
     * CommonMethod.getUuid rather than stored preferences, no ver field is sent, and the pageId
     * argument is sent as passid.
     */
    public static RequestParams buildLoginRequest(int pageId, String model) throws JSONException {
        JSONObject param = new JSONObject();
        RequestParams request = new RequestParams();
        param.put("passid", pageId);
        param.put("is_auto_register", 0);
        param.put("uuid", CommonMethod.getUuid());
        param.put("channel", MainApplication.UMENG_CHANNEL);
        param.put("mach", Build.MODEL);
        // A user who is logged in and not auto-registered sends do_merge false. Anyone else,
        // whether not logged in or auto-registered, sends do_merge true with phone_reward -1.
        if (CommonMethod.isLogin() && !CommonMethod.isAutoRegister()) {
            param.put("do_merge", false);
            int oldId = MainApplication.getSharePrefer().getInt("passid", 0);
            // The stored phone_reward is reused only when the id being logged in equals the stored
            // passid. With stored 100 and pageId 200, -1 is sent, so the reward saved for the
            // earlier account is not reported for the new one.
            if (pageId != oldId) {
                param.put("phone_reward", -1);
            } else {
                param.put("phone_reward", MainApplication.getSharePrefer().getInt("phone_reward", -1));
            }
        } else {
            param.put("do_merge", true);
            param.put("phone_reward", -1);
        }
        request.put("param", ParamEncryptor.encrypt(param.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    public static RequestParams buildCodeRequest(String type) throws JSONException {
        JSONObject object = buildBaseParams();

        RequestParams request = new RequestParams();
        object.put("code", type);
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }


    public static RequestParams buildBookChapterRequest(String id, String index) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("book_id", id);
        object.put("chapter_id", index);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Returns a fragment beginning with "&param=", to follow a query that already has pairs. The
     * encrypted text is appended exactly as the encryptor returns it.
     */
    public static String buildParamQuery(String id, String type) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("id", id);
        object.put("type", type);
        StringBuilder sb = new StringBuilder();
        sb.append("&param=");
        sb.append(ParamEncryptor.encrypt(object.toString()));
        return sb.toString();
    }

    /**
     * Generic single-argument form that puts the argument under "id"; detail, source and item
     * requests build the same payload.
     */
    public static RequestParams buildIdRequest(String id) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("id", id);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Like buildIdRequest, but the key is "book_id" rather than "id".
     */
    public static RequestParams buildBookIdRequest(String id) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("book_id", id);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Sends the book id under the key "id", not "book_id", so the body is identical to
     * buildIdRequest.
     */
    public static RequestParams buildDetailRequest(String bookId) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("id", bookId);

        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * beginNum is sent as chapter_id and limit as count, and both stay JSON strings. For example,
     * "10" and "20" are sent as the strings "10" and "20", not as numbers.
     */
    public static RequestParams buildChapterCountRequest(String bookId, String beginNum, String limit) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("book_id", bookId);
        object.put("chapter_id", beginNum);
        object.put("count", limit);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }


    /**
     * Same body as buildDetailRequest: the book id goes under "id".
     */
    public static RequestParams buildSourceRequest(String bookId) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("id", bookId);

        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    public static RequestParams buildBookRequest(String bookId) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("book_id", bookId);

        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Same body as buildDetailRequest and buildSourceRequest.
     */
    public static RequestParams buildItemRequest(String bookId) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("id", bookId);

        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Sends the keyword as a plain wd field with no identity fields and no encryption; only the
     * header is shared with the other builders.
     */
    public static RequestParams buildSearchRequest(String key) {
        RequestParams request = new RequestParams();
        request.put("wd", key);
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Carries only the identity fields, for calls that need to identify the user but take no
     * arguments.
     */
    public static RequestParams buildBaseRequest() throws JSONException {
        JSONObject object = buildBaseParams();
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * bookId goes out under the key tushu_id, next to url_id.
     */
    public static RequestParams buildUrlTushuRequest(String urlId, String bookId) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("url_id", urlId);
        object.put("tushu_id", bookId);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * The data string is stored as one JSON string value, so any JSON text in it is escaped inside
     * the encrypted payload rather than merged.
     */
    public static RequestParams buildDataRequest(String data) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("data", data);

        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Builds a plain form with no encrypted param. The int arguments are turned into strings by
     * concatenation, and the device details are read from DeviceInfo on each call.
     */
    public static RequestParams buildFeedbackRequest(Context context, String message, String contact, int pageId, int is_auto) throws JSONException {
        RequestParams request = new RequestParams();
        request.put("content", message);
        request.put("contact", contact);
        request.put("passid", "" + pageId);
        request.put("is_auto_register", "" + is_auto);
        request.put("model", DeviceInfo.getModel());
        request.put("net", DeviceInfo.getNetworkType(context));
        request.put("dpi", DeviceInfo.getDpi(context));
        request.put("system", DeviceInfo.getSystemVersion());
        request.put("version", DeviceInfo.getVersionName(context));
        request.put("channel", CommonMethod.getChannel(context));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * bookId is an int here, so it becomes a JSON number while chapter_id stays a string; is_buy
     * is passed through as given.
     */
    public static RequestParams buildBuyChapterRequest(int bookId, String index, int is_buy) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("book_id", bookId);
        object.put("chapter_id", index);
        object.put("is_buy", is_buy);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }


    /**
     * All chapter ids travel as one string under chapter_ids; their separator format is whatever
     * the caller supplies.
     */
    public static RequestParams buildBuyChaptersRequest(int bookId, String indexes, int is_buy) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("book_id", bookId);
        object.put("chapter_ids", indexes);
        object.put("is_buy", is_buy);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Uses the camel-case key chapterId, unlike the chapter_id key of the other chapter builders.
     */
    public static RequestParams buildChapterRequest(int bookID, String chapterId) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("id", bookID);
        object.put("chapterId", chapterId);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    public static RequestParams buildTypeRequest(int bookID, String type) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("id", bookID);
        object.put("type", type);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }


    /**
     * Only the int under "id" is added; the passid in the body still comes from buildBaseParams.
     */
    public static RequestParams buildPassidRequest(int bookID) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("id", bookID);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Starts with "?param=", so the result is meant to be the whole query of an address that has
     * none. buildParamSuffix instead starts with "&param=".
     */
    public static String buildQueryParam() {
        JSONObject object = buildBaseParams();
        StringBuilder sb = new StringBuilder();
        sb.append("?param=");
        sb.append(ParamEncryptor.encrypt(object.toString()));
        return sb.toString();
    }

    /**
     * 构造公共参数
     *
     * @return 公共参数字符串
     */
    public static String buildParamSuffix() {
        // ServerDiffApi.postSignedTask appends this right after buildActionUrl, whose query
        // already holds c and a, which is why it starts with an ampersand.
        String param = buildBaseParams().toString();
        StringBuilder builder = new StringBuilder();
        builder.append("&param=");
        builder.append(ParamEncryptor.encrypt(param));
        return builder.toString();
    }

    /**
     * 构造公共的基本参数
     *
     * @return 公共参数JSONObject
     */
    public static JSONObject buildBaseParams() {
        // Each stored value falls back to a default when its key is missing, so the object always
        // holds all five keys, even before login data is saved.
        SharedPreferences shared = MainApplication.getSharePrefer();
        JSONObject object = new JSONObject();
        // A JSONException is only printed, never thrown, so callers get whatever keys were added
        // before the failure. This lets buildQueryParam, buildParamSuffix and buildShareSign call
        // it without a throws clause.
        try {
            object.put("passid", shared.getInt("passid", 0));
            object.put("uuid", shared.getString("uuid", ""));
            object.put("is_auto_register", shared.getInt("is_auto_register", 0));
            object.put("ver", MainApplication.INNER_VERSION_CODE);
            object.put("channel", MainApplication.UMENG_CHANNEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Adds the share id and the current time in whole seconds, so 12,345 ms becomes 12. Returns
     * the encrypted JSON itself rather than a request, and the caller decides where it goes.
     */
    public static String buildShareSign(int shareId) {
        JSONObject object = buildBaseParams();
        try {
            object.put("share_id", shareId);
            object.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ParamEncryptor.encrypt(object.toString());
    }


    /**
     * Int counterpart of buildBookIdRequest: book_id becomes a JSON number, and the JSONException
     * is printed instead of declared.
     */
    public static RequestParams buildBookIdIntRequest(int bookId) {
        JSONObject object = buildBaseParams();
        try {
            object.put("book_id", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * nickname and gender are each left out when null, so a caller can send one without the other.
     */
    public static RequestParams buildProfileRequest(String nickName, boolean hasNick, String gender) throws JSONException {
        JSONObject object = buildBaseParams();
        if (nickName != null) {
            object.put("nickname", nickName);
        }
        if (gender != null) {
            object.put("gender", gender);
        }
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }


    /**
     * Same five keys as buildBaseParams, except that uuid comes from CommonMethod.getUuid rather
     * than the value stored in preferences.
     */
    public static RequestParams buildUuidBaseRequest() throws JSONException {
        SharedPreferences shared = MainApplication.getSharePrefer();
        JSONObject object = new JSONObject();
        try {
            object.put("passid", shared.getInt("passid", 0));
            object.put("uuid", CommonMethod.getUuid());
            object.put("is_auto_register", shared.getInt("is_auto_register", 0));
            object.put("ver", MainApplication.INNER_VERSION_CODE);
            object.put("channel", MainApplication.UMENG_CHANNEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * A plain message field with the header only; no identity fields and no encryption.
     */
    public static RequestParams buildMessageRequest(String message) throws JSONException {
        RequestParams request = new RequestParams();
        request.put("message", message);
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * The books string is stored as a single JSON value inside the encrypted payload.
     */
    public static RequestParams buildBooksRequest(String books) throws JSONException {
        RequestParams request = new RequestParams();
        JSONObject object = buildBaseParams();
        object.put("books", books);
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * act is turned into a string before insertion, so the JSON holds "3" rather than 3. Returns
     * encrypted text, not a request.
     */
    public static String buildPackageActQuery(String packageName, int act) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("package", packageName);
        object.put("act", "" + act);
        return ParamEncryptor.encrypt(object.toString());
    }

    /**
     * Returns only the encrypted payload; the caller chooses how to send it.
     */
    public static String buildStepQuery(String appid, String step) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("app_id", appid);
        object.put("step", step);
        return ParamEncryptor.encrypt(object.toString());
    }


    /**
     * Adds only the ptag value to the identity fields.
     */
    public static RequestParams buildPtagRequest(String ptag) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("ptag", ptag);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    public static RequestParams buildTypeOnlyRequest(String type) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("type", type);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * modified travels as a separate plain field next to param, outside the encrypted JSON.
     */
    public static RequestParams buildModifiedRequest(String modified) throws JSONException {
        JSONObject object = buildBaseParams();
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.put("modified", modified);
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Adds the phone value to the identity fields.
     */
    public static RequestParams buildPhoneRequest(String phone) throws JSONException {
        JSONObject object = buildBaseParams();
        object.put("phone", phone);
        RequestParams request = new RequestParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * Appends the id to the detail/apiReadOver action URL; an id of 42 adds &id=42.
     */
    public static String buildReadOverUrl(long id) {
        String url = buildActionUrl("detail", "apiReadOver");
        StringBuilder sb = new StringBuilder(url);
        sb.append("&").append(String.format("id=%s", id));
        return sb.toString();
    }

    /**
     * The history string is stored as one JSON value, like books in buildBooksRequest.
     */
    public static RequestParams buildHistoryRequest(String history) throws JSONException {
        RequestParams request = new RequestParams();
        JSONObject object = buildBaseParams();
        object.put("history", history);
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * The page number is a plain p field outside the encrypted payload; page 2 is sent as "2".
     */
    public static RequestParams buildPageRequest(int page) throws JSONException {
        RequestParams request = new RequestParams();
        JSONObject object = buildBaseParams();
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.put("p", page + "");
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * The camel-case bookId and a numeric modified value both go inside the encrypted JSON, unlike
     * buildModifiedRequest.
     */
    public static RequestParams buildBookModifiedRequest(int bookId, long modifyTime) throws JSONException {
        RequestParams request = new RequestParams();
        JSONObject object = buildBaseParams();
        object.put("bookId", bookId);
        object.put("modified", modifyTime);
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    public static RequestParams buildBookClearRequest(String bookIds) throws JSONException {
        RequestParams request = new RequestParams();
        JSONObject object = buildBaseParams();
        // "clearAll" 时不传 bookId
        if (!TextUtils.isEmpty(bookIds)) {
            if (!bookIds.equals("clearAll"))
                object.put("bookId", bookIds);
        } else {
            object.put("bookId", bookIds);
        }
        request.put("param", ParamEncryptor.encrypt(object.toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }

    /**
     * k and p are plain form fields; only the identity fields are encrypted into param.
     */
    public static RequestParams buildKeyPageRequest(String key, String page) throws JSONException {
        RequestParams request = new RequestParams();
        request.put("k", key);
        request.put("p", page);
        request.put("param", ParamEncryptor.encrypt(buildBaseParams().toString()));
        request.addHeader("AUTHORIZATION", UserManager.getInstance().getAuthorization());
        return request;
    }
}
