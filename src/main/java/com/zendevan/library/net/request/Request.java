/*
 * Collects a target path, headers, parameters, an optional file and an image view through
 * RequestBuilder, whose build, buildGet or buildImage fixes the method. toHttpRequest turns that
 * state into an OkHttp request: a POST carries the parameters as a body, any other method carries
 * them in the query string. Sending is handed to NetworkManager together with the callback, and
 * the image view and placeholder are only exposed through getters here.
 */
package com.zendevan.library.net.request;

import android.widget.ImageView;

import com.zendevan.library.net.NetworkManager;
import com.zendevan.library.net.Urls;
import com.zendevan.library.net.callback.UserPhotoCallback;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A user-center request: a form POST (multipart when it carries a file), a GET, or an image GET
 * whose picture is shown in an ImageView.
 */
public class Request implements RequestCall {

    /**
     * Method codes set by the builder's three build methods; toHttpRequest tests only for
     * METHOD_POST, so METHOD_GET and METHOD_IMAGE yield the same GET request.
     */
    public static final int METHOD_POST = 0;
    public static final int METHOD_GET = 1;
    public static final int METHOD_IMAGE = 2;

    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final File file;
    private final ImageView imageView;
    private final int placeholder;
    private final int method;

    private Request(RequestBuilder builder, int method) {
        this.url = builder.url;
        // Headers are copied, so header calls on the built request don't reach the builder or
        // other requests built from it; params is the caller's own map, so later changes to it
        // show in the converted request.
        this.headers = new LinkedHashMap<>(builder.headers);
        this.params = builder.params;
        this.file = builder.file;
        this.imageView = builder.imageView;
        this.placeholder = builder.placeholder;
        this.method = method;
    }

    /**
     * A null value is dropped rather than stored, so every stored header value is non-null; a
     * repeated name replaces the earlier value.
     */
    public Request header(String name, String value) {
        if (value != null) {
            headers.put(name, value);
        }
        return this;
    }

    public Request addHeader(String name, String value) {
        return header(name, value);
    }

    public int getMethod() {
        return method;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    @Override
    public void execute(UserPhotoCallback callback) {
        NetworkManager.getInstance().execute(this, callback);
    }

    @Override
    public void enqueue(UserPhotoCallback callback) {
        NetworkManager.getInstance().execute(this, callback);
    }

    /** The OkHttp request, with the path resolved against the current base. */
    public okhttp3.Request toHttpRequest() {
        // Headers are applied first, in insertion order; for a non-POST request HttpUrl.get throws
        // IllegalArgumentException when the resolved target is not a valid http or https URL.
        String target = Urls.resolve(url);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (method == METHOD_POST) {
            builder.url(target).post(body());
        } else {
            // Parameters are appended to any query already in the URL, skipping null values; for
            // example params {page=2, q=null} on a path ending in list gives list?page=2, and a
            // null map leaves the URL unchanged.
            HttpUrl.Builder query = HttpUrl.get(target).newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        query.addQueryParameter(param.getKey(), param.getValue());
                    }
                }
            }
            builder.url(query.build()).get();
        }
        return builder.build();
    }

    private RequestBody body() {
        // With a file the body becomes multipart form data: each non-null parameter as a text
        // part, then the file as a part named file, carrying its own name and a generic binary
        // type.
        if (file != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getValue() != null) {
                        multipart.addFormDataPart(param.getKey(), param.getValue());
                    }
                }
            }
            multipart.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            return multipart.build();
        }
        // Without a file the parameters are URL-encoded; a null map or all-null values gives an
        // empty form body, still sent as a POST.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
        }
        return form.build();
    }

    public static class RequestBuilder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private Map<String, String> params;
        private File file;
        private ImageView imageView;
        private int placeholder;

        public RequestBuilder() {
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder header(String name, String value) {
            if (value != null) {
                headers.put(name, value);
            }
            return this;
        }

        public RequestBuilder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder file(File file) {
            this.file = file;
            return this;
        }

        public RequestBuilder imageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public RequestBuilder placeholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        /**
         * The builder is only read, never reset, so one builder can produce several requests.
         */
        public Request build() {
            return new Request(this, METHOD_POST);
        }

        public Request buildGet() {
            return new Request(this, METHOD_GET);
        }

        public Request buildImage() {
            return new Request(this, METHOD_IMAGE);
        }
    }
}
