package com.alretec.reader.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An answer of a route: JSON (usually the app's envelope {status, message, data}), text or bytes. */
public final class Reply {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    int code = 200;
    String type;
    JsonElement json;
    byte[] bytes;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply() {
    }

    /** Any JSON value (a JsonElement, or an object Gson turns into one). */
    public static Reply json(Object value) {
        Reply r = new Reply();
        r.type = "application/json; charset=utf-8";
        r.json = value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
        return r;
    }

    /** {"status":1,"message":"","data":data}. */
    public static Reply ok(Object data) {
        return status(1, "").put("data", data);
    }

    /** {"status":status,"message":message}. */
    public static Reply status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return json(o);
    }

    public static Reply text(String text) {
        return bytes("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] body) {
        Reply r = new Reply();
        r.type = contentType;
        r.bytes = body;
        return r;
    }

    /** Adds a top-level field to a JSON object answer (e.g. "modified", "totalPage"). */
    public Reply put(String name, Object value) {
        json.getAsJsonObject().add(name, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return this;
    }

    public Reply code(int httpCode) {
        code = httpCode;
        return this;
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    byte[] body() {
        return bytes != null ? bytes : GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
    }
}
