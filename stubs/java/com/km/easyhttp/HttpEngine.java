// Stands in for the easyhttp library's engine (over OkHttp 3): the one client behind every facade of this package.
package com.km.easyhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.km.easyhttp.callback.HttpCallback;
import com.km.easyhttp.config.HttpConfig;
import com.km.easyhttp.params.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpEngine {

    private static final String TAG = "EasyHttp";
    public static final int NO_TAG = Integer.MIN_VALUE;

    private static HttpConfig config;
    private static OkHttpClient client;
    private static int logLevel = Log.INFO;
    private static Handler mainHandler;

    private HttpEngine() {
    }

    /** A client is built anew only when the cache folder changes. */
    public static synchronized void init(Context context, HttpConfig httpConfig) {
        String oldDir = config == null ? null : config.getCacheDir();
        String newDir = httpConfig == null ? null : httpConfig.getCacheDir();
        config = httpConfig;
        if (oldDir == null ? newDir != null : !oldDir.equals(newDir)) {
            client = null;
        }
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (config != null && config.getCacheDir() != null) {
                builder.cache(new Cache(new File(config.getCacheDir(), "http-cache"), 10L * 1024 * 1024));
            }
            client = builder.build();
        }
        return client;
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** A relative URL is resolved against the configured base URL. */
    static String resolve(String url) {
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://")
                && config != null && config.getBaseUrl() != null) {
            HttpUrl base = HttpUrl.parse(config.getBaseUrl());
            HttpUrl resolved = base == null ? null : base.resolve(url);
            if (resolved != null) {
                return resolved.toString();
            }
        }
        return url;
    }

    /** GET with the fields appended to the query string. */
    public static void get(String url, RequestParams params, int tag, HttpCallback<?> cb) {
        String full = resolve(url);
        if (params != null && !params.getParams().isEmpty()) {
            full = full + (full.indexOf('?') < 0 ? "?" : "&") + params.toString();
        }
        execute(full, null, params == null ? null : params.getHeaders(), tag, cb);
    }

    /** GET of a full URL with headers only. */
    public static void get(String url, Map<String, String> headers, int tag, HttpCallback<?> cb) {
        execute(resolve(url), null, headers, tag, cb);
    }

    /** POST of the fields as a form. */
    public static void post(String url, RequestParams params, int tag, HttpCallback<?> cb) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.getParams().entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
        }
        execute(resolve(url), form.build(), params == null ? null : params.getHeaders(), tag, cb);
    }

    /** Cancels every call sent under this tag; their callbacks get onFinish only. */
    public static void cancel(int tag) {
        OkHttpClient c = client();
        List<Call> calls = new ArrayList<>(c.dispatcher().queuedCalls());
        calls.addAll(c.dispatcher().runningCalls());
        for (Call call : calls) {
            Object t = call.request().tag();
            if (t instanceof Integer && (Integer) t == tag) {
                call.cancel();
            }
        }
    }

    /** GET when body is null, else POST. */
    private static void execute(String url, RequestBody body, Map<String, String> headers, int tag,
                                final HttpCallback<?> cb) {
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        if (tag != NO_TAG) {
            builder.tag(Integer.valueOf(tag));
        }
        final Request request;
        try {
            request = (body == null ? builder.get() : builder.post(body)).url(url).build();
        } catch (final RuntimeException e) {
            deliverStart(cb);
            deliverResult(cb, false, null, e, String.valueOf(e.getMessage()));
            return;
        }
        if (logLevel <= Log.DEBUG) {
            Log.d(TAG, request.method() + " " + request.url());
        }
        deliverStart(cb);
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    deliverFinishOnly(cb);
                } else {
                    deliverResult(cb, false, null, e, "network error: " + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    ResponseBody rb = response.body();
                    body = rb == null ? "" : rb.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (logLevel <= Log.VERBOSE) {
                    Log.v(TAG, response.code() + " " + request.url() + " " + body);
                }
                if (call.isCanceled()) {
                    deliverFinishOnly(cb);
                } else if (!response.isSuccessful()) {
                    deliverResult(cb, false, null, new IOException("HTTP " + response.code()), body);
                } else if (cb != null) {
                    try {
                        deliverResult(cb, true, cb.convert(body), null, null);
                    } catch (Exception e) {
                        deliverResult(cb, false, null, e, body);
                    }
                }
            }
        });
    }

    private static void deliverStart(final HttpCallback<?> cb) {
        if (cb != null) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    cb.onStart();
                }
            });
        }
    }

    private static void deliverFinishOnly(final HttpCallback<?> cb) {
        if (cb != null) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    cb.onFinish();
                }
            });
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliverResult(final HttpCallback cb, final boolean ok, final Object payload,
                                      final Throwable error, final String msg) {
        if (cb == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ok) {
                        cb.onSuccess(payload);
                    } else {
                        cb.onFailure(error, msg);
                    }
                } finally {
                    cb.onFinish();
                }
            }
        });
    }
}
