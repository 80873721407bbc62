/*
 * Sends URL-encoded form posts over HttpURLConnection and returns the answer body as text.
 * getInstance hands out one shared client, and form builds the body from name/value pairs. post
 * does not throw: any HTTP or I/O failure becomes a JSON text whose status is false, so callers
 * can parse every result the same way.
 */
package com.pelvivia.net;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts statistics to the server, synchronously: call it on a worker thread.
 */
public class NetworkClient {

    /**
     * Used for both connecting and reading, so each phase can wait up to 5 seconds.
     */
    private static final int TIMEOUT_MS = 5000;

    private static NetworkClient instance;

    /**
     * Synchronized so that two threads calling at once still create only one instance.
     */
    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    /** A form body "k=v&k=v" of the pairs, URL-encoded. */
    public static String form(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair p : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Names and values are encoded separately, and a null value is sent as empty. For
                // example, pairs (project, "a b") and (data, "x&y") give "project=a+b&data=x%26y".
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * POSTs the form body data to url + path and returns the answer's text; on a network error or
     * an HTTP error, {"status":false,"message":...}.
     */
    public String post(String url, String path, String data, Context context) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url + path).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = data.getBytes("UTF-8");
            // Fixed-length mode sends a Content-Length header and streams the body without
            // buffering it first.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            // Any answer other than 200, including other 2xx codes, is not read and becomes a
            // failure text.
            if (code != HttpURLConnection.HTTP_OK) {
                return failure("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Collects raw bytes and decodes them once at the end, so a UTF-8 character split
            // across two chunks still decodes correctly.
            for (int n; (n = in.read(buf)) > 0; ) {
                answer.write(buf, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return failure(String.valueOf(e));
        } finally {
            // Runs on every path, including the early failure returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String failure(String message) {
        try {
            return new JSONObject().put("status", false).put("message", message).toString();
        } catch (Exception e) {
            // Fallback used if building the JSON throws. It still carries status false, so callers
            // see a failure either way.
            return "{\"status\":false}";
        }
    }
}
