/*
 * Keeps one OkHttp client behind a lazily created singleton and runs each user-center request
 * through it. execute builds the HTTP request and posts onBefore to the main thread. It then
 * enqueues the call, reads cookie and body on OkHttp's thread, and passes them to deliverImage or
 * deliver. Those parse the result and post the callbacks back to the main thread, while every
 * failure goes through sendFailure. The client and cache fields are shared state: setTimeout and
 * setOkHttpClient replace the client, and each call takes the current one.
 */
package com.zendevan.library.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.zendevan.library.UserCenter;
import com.zendevan.library.UserCenterConfig;
import com.zendevan.library.bean.CommonResponse;
import com.zendevan.library.bean.UserCenterInfo;
import com.zendevan.library.bean.UserCenterResult;
import com.zendevan.library.net.callback.UserInfoCallback;
import com.zendevan.library.net.callback.UserPhotoCallback;
import com.zendevan.library.util.Toaster;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the user-center requests over one OkHttp client and hands their outcome to the callbacks
 * on the main thread.
 */
public class NetworkManager {

    private static final String TAG = "UserCenter";
    /**
     * Created on first use under the class lock in getInstance.
     */
    private static NetworkManager instance;

    /**
     * Bound to the main looper, so everything posted through runOnMain reaches the callbacks on
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced whole rather than changed. A call already enqueued keeps the client it started on.
     */
    private OkHttpClient client;
    /**
     * Created at most once, on the first setTimeout that finds a context; null until then.
     */
    private Cache cache;

    private NetworkManager() {
        // These 30-second timeouts hold until setTimeout or setOkHttpClient replaces the client.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    /**
     * Returns this manager itself, not the OkHttp client; use getOkHttpClient for that.
     */
    public NetworkManager getClient() {
        return this;
    }

    /** Applies the timeout to connecting, reading and writing; also sets up the HTTP cache. */
    public synchronized void setTimeout(long timeout, TimeUnit unit) {
        // newBuilder copies the current client's settings, including a cache added by an earlier
        // call, so only the timeouts change here.
        OkHttpClient.Builder builder = client.newBuilder()
                .connectTimeout(timeout, unit)
                .readTimeout(timeout, unit)
                .writeTimeout(timeout, unit);
        Context context = UserCenter.getInstance().getContext();
        // The cache is added only once. After setOkHttpClient replaces the client, a cache made
        // earlier is not added to the new one, because this field is no longer null. Without a
        // context, no cache is made this time and a later call may add it.
        if (cache == null && context != null) {
            // 2 * 1024 * 1024 is 2,097,152 bytes, kept in a usercenter folder under the app's
            // cache directory.
            cache = new Cache(new File(context.getCacheDir(), "usercenter"), 2 * 1024 * 1024);
            builder.cache(cache);
        }
        client = builder.build();
    }

    /**
     * Returns this manager, not the Cache object.
     */
    public NetworkManager getCache() {
        return this;
    }

    /** Drops what the HTTP cache holds. */
    public void clear() {
        // Does nothing before setTimeout has made a cache. An eviction error is only logged.
        if (cache != null) {
            try {
                cache.evictAll();
            } catch (IOException e) {
                log("cache: " + e);
            }
        }
    }

    public synchronized OkHttpClient getOkHttpClient() {
        return client;
    }

    /**
     * The next setTimeout builds on this client; see the cache rule there.
     */
    public synchronized void setOkHttpClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Uploads the streams as the parts of one multipart POST (out, when given, as the last part);
     * the address defaults to the avatar upload.
     */
    public void uploadStreams(InputStream[] in, InputStream out, String url) {
        // index counts the parts added and names them file0, file1 and so on. Null streams are
        // skipped without using a number. For example, in = {a, null, b} with out = c gives file0,
        // file1 and file2. The field name is built before index++ runs, so both names of a part
        // share one number.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int index = 0;
        try {
            if (in != null) {
                for (InputStream stream : in) {
                    if (stream != null) {
                        body.addFormDataPart("file" + index, "file" + index++, streamBody(stream));
                    }
                }
            }
            if (out != null) {
                body.addFormDataPart("file" + index, "file" + index++, streamBody(out));
            }
        } catch (IOException e) {
            log("upload: " + e);
            return;
        }
        // With no parts there is no request at all, and the method returns without any sign to the
        // caller.
        if (index == 0) {
            return;
        }
        Request request = new Request.Builder()
                .url(Urls.resolve(url == null ? Urls.AVATAR_UPLOAD : url))
                .post(body.build())
                .build();
        // No callback is involved: the outcome is only logged. The response is closed to release
        // its connection.
        getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                log("upload failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                log("upload answered " + response.code());
                response.close();
            }
        });
    }

    /**
     * Reads the whole stream into memory in 8 KB chunks. The finally block closes the stream
     * whether reading succeeds or throws, so the caller's stream is always consumed and closed.
     */
    private static RequestBody streamBody(InputStream stream) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int read;
            while ((read = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return RequestBody.create(MediaType.parse("application/octet-stream"), bytes.toByteArray());
        } finally {
            stream.close();
        }
    }

    /** Sends the request and reports its outcome to the callback. */
    public void execute(final com.zendevan.library.net.request.Request request, final UserPhotoCallback callback) {
        // A null callback is swapped for a plain UserPhotoCallback, so the code below never checks
        // for null.
        final UserPhotoCallback cb = callback != null ? callback : new UserPhotoCallback();
        final Request http;
        try {
            http = request.toHttpRequest();
        } catch (RuntimeException e) {
            // A request that cannot be built is reported with a null HTTP request and is never
            // sent.
            sendFailure(null, e, cb);
            return;
        }
        // Runs at once when the caller is on the main thread; otherwise it is posted. Results are
        // posted through the same main handler later, so onBefore still runs before them.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                cb.onBefore(http);
                ImageView imageView = request.getImageView();
                // The placeholder is shown only for image requests that have a view and a non-zero
                // resource id.
                if (request.getMethod() == com.zendevan.library.net.request.Request.METHOD_IMAGE
                        && imageView != null && request.getPlaceholder() != 0) {
                    imageView.setImageResource(request.getPlaceholder());
                }
            }
        });
        log("-> " + http.method() + " " + http.url());
        getOkHttpClient().newCall(http).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(http, e, cb);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on OkHttp's thread. The body is read fully here, so the response can be
                // closed before results are delivered.
                final String cookie;
                final byte[] bytes;
                final int httpCode = response.code();
                try {
                    cookie = cookieOf(response.headers("Set-Cookie"));
                    bytes = response.body() != null ? response.body().bytes() : new byte[0];
                } catch (IOException e) {
                    sendFailure(http, e, cb);
                    return;
                } finally {
                    response.close();
                }
                if (request.getMethod() == com.zendevan.library.net.request.Request.METHOD_IMAGE) {
                    deliverImage(http, httpCode, bytes, cookie, request.getImageView(), cb);
                } else {
                    // Non-image bodies are always decoded as UTF-8, whatever charset the response
                    // declares.
                    deliver(http, httpCode, new String(bytes, java.nio.charset.Charset.forName("UTF-8")), cookie, cb);
                }
            }
        });
    }

    private void deliverImage(final Request http, int httpCode, byte[] bytes, final String cookie,
                              final ImageView imageView, final UserPhotoCallback cb) {
        // A code outside 200..299 skips decoding. decodeByteArray returns null for bytes it cannot
        // read, so both cases give failures such as "no image (HTTP 404)".
        final Bitmap bitmap = httpCode >= 200 && httpCode < 300
                ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        if (bitmap == null) {
            sendFailure(http, new IOException("no image (HTTP " + httpCode + ")"), cb);
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                // onSuccess gets the joined Set-Cookie pairs, which is null when the response set
                // none.
                cb.onSuccess(cookie);
                cb.onAfter();
            }
        });
    }

    private void deliver(final Request http, int httpCode, String body, String cookie, final UserPhotoCallback cb) {
        log("<- " + httpCode + " " + body);
        final CommonResponse result = parse(httpCode, body, cookie);
        // Both codes must lie in 200..299. HTTP 200 with {"code":403} fails. A non-JSON body keeps
        // the HTTP code, so HTTP 200 with plain text succeeds.
        final boolean ok = httpCode >= 200 && httpCode < 300 && result.code >= 200 && result.code < 300;
        // The account is parsed off the main thread, and only for UserInfoCallback.
        final UserCenterInfo info = cb instanceof UserInfoCallback ? parseInfo(result, body) : null;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (cb instanceof UserInfoCallback) {
                    UserInfoCallback infoCallback = (UserInfoCallback) cb;
                    // Success needs both the ok check and a parsed account. On failure the
                    // account, possibly null, is passed to onFailure.
                    if (ok && info != null) {
                        infoCallback.onResponse(info);
                        infoCallback.onSuccess(info);
                    } else {
                        infoCallback.onFailure(http, info);
                    }
                } else if (ok) {
                    // The casts pick among the callback's overloads, and each is called in this
                    // order on success.
                    cb.onResponse((UserCenterResult) result);
                    cb.onSuccess((UserCenterResult) result);
                    cb.onSuccess(result);
                } else {
                    // A toast appears only when the callback asks for one and there is a message.
                    // For a non-JSON body, that message is the whole body.
                    if (cb.isToastErrors() && result.message != null && !result.message.isEmpty()) {
                        Toaster.show(result.message);
                    }
                    // Every failure overload is called in turn, followed by the onResponse and
                    // onSuccess overloads that take the HTTP request.
                    cb.onFailure(http, (UserCenterResult) result);
                    cb.onFailure(http, result);
                    cb.onError(http, (UserCenterResult) result);
                    cb.onResponse(http, result);
                    cb.onSuccess(http, result);
                }
                // onAfter comes last on every path, after the success or failure callbacks.
                cb.onAfter();
            }
        });
    }

    /**
     * code starts as the HTTP code. The JSON "code" replaces it only if present and numeric, since
     * optInt falls back otherwise. If the body is not JSON, message holds the raw body and the
     * other text fields stay null.
     */
    static CommonResponse parse(int httpCode, String body, String cookie) {
        CommonResponse result = new CommonResponse();
        result.code = httpCode;
        try {
            JSONObject object = new JSONObject(body);
            result.code = object.optInt("code", httpCode);
            result.message = text(object, "message");
            result.data = text(object, "data");
            result.content = text(object, "content");
            result.token = text(object, "token");
            result.cookie = text(object, "cookie");
            result.sessionId = text(object, "sessionId");
            result.authorization = text(object, "authorization");
        } catch (JSONException e) {
            result.message = body;
        }
        // If the JSON names no cookie, the Set-Cookie value is used. sessionId falls back to that
        // same text.
        if (result.cookie == null) {
            result.cookie = cookie;
        }
        if (result.sessionId == null) {
            result.sessionId = cookie;
        }
        return result;
    }

    private static String text(JSONObject object, String key) {
        // A missing key or JSON null gives null. Other values go through toString, so 5 becomes
        // "5" and a nested object becomes its JSON text.
        return object.isNull(key) ? null : object.opt(key).toString();
    }

    private static UserCenterInfo parseInfo(CommonResponse result, String body) {
        try {
            // Parses the data field when the answer has one, otherwise the whole body. A Gson
            // error gives null, which deliver treats as failure.
            return new Gson().fromJson(result.data != null ? result.data : body, UserCenterInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The name=value pairs of the Set-Cookie headers, as a Cookie header value. */
    private static String cookieOf(List<String> setCookies) {
        // Keeps only the part of each header before its first ';'. For example, ["a=1; Path=/",
        // "b=2"] gives "a=1; b=2", and an empty list gives null.
        StringBuilder cookie = new StringBuilder();
        for (String setCookie : setCookies) {
            int end = setCookie.indexOf(';');
            if (cookie.length() > 0) {
                cookie.append("; ");
            }
            cookie.append(end >= 0 ? setCookie.substring(0, end) : setCookie);
        }
        return cookie.length() > 0 ? cookie.toString() : null;
    }

    /**
     * May be called from any thread. It runs onError, onFailure and onAfter in that order on the
     * main thread and skips a null callback. call is null when the request could not be built.
     */
    public void sendFailure(final Request call, final Exception e, final UserPhotoCallback callback) {
        log("failed: " + e);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(call, e);
                    callback.onFailure(call, e);
                    callback.onAfter();
                }
            }
        });
    }

    /**
     * Runs onCancel then onAfter on the main thread; a null callback is ignored.
     */
    public void sendCancel(final UserPhotoCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCancel();
                    callback.onAfter();
                }
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the callback runs at once, before the caller returns; from any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private static void log(String message) {
        // Either switch in UserCenterConfig turns on logging.
        if (UserCenterConfig.isLogEnabled || UserCenterConfig.debug) {
            Log.d(TAG, message);
        }
    }
}
