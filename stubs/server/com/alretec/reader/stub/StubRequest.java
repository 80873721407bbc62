package com.alretec.reader.stub;

import com.alretec.reader.codec.StringCodec;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One request as the routes see it: query and form fields, headers, the body, the `param` field
 * decoded with the app's own codec, and the user its AUTHORIZATION token belongs to.
 */
public final class StubRequest {

    private final String method;
    private final String path;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final byte[] body;
    private final StubData data;
    private JsonObject param;

    StubRequest(HttpExchange exchange, StubData data) throws IOException {
        this.data = data;
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getRawPath();
        query = parseForm(exchange.getRequestURI().getRawQuery());
        for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
            // HTTP lets a header appear more than once, but only the first value of each is kept
            // here.
            headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
        }
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = header("Content-Type");
        form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? parseForm(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
    }

    public String method() {
        return method;
    }

    /** The raw path, e.g. "/app/index.php" or "/bbsapi/post/". */
    public String path() {
        return path;
    }

    /** A query field (URL-decoded), or null. */
    public String query(String name) {
        return query.get(name);
    }

    /** A plain field: the form body first, then the query; null when absent. */
    public String arg(String name) {
        String v = form.get(name);
        return v != null ? v : query.get(name);
    }

    public int intArg(String name, int def) {
        return toInt(arg(name), def);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public byte[] body() {
        return body;
    }

    /** The AUTHORIZATION header, or "". */
    public String auth() {
        String a = header("AUTHORIZATION");
        return a == null ? "" : a;
    }

    /**
     * The `param` field (form or query) decoded with the app's codec and parsed as JSON; an empty
     * object when there is none. A param that does not decode to a JSON object is a client fault:
     * it answers 400.
     */
    public JsonObject param() {
        if (param == null) {
            String raw = arg("param");
            param = raw == null || raw.isEmpty() ? new JsonObject() : decodeParam(raw);
        }
        return param;
    }

    /** A field of the decoded param, falling back to the plain fields; null when absent. */
    public String value(String name) {
        JsonElement e = param().get(name);
        if (e != null && !e.isJsonNull()) {
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return arg(name);
    }

    public int intValue(String name, int def) {
        return toInt(value(name), def);
    }

    public long longValue(String name, long def) {
        String v = value(name);
        try {
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The user of the AUTHORIZATION token; without a known token, the user whose passid the param
     * names (the app sends passid and uuid in every param); null for neither.
     */
    public JsonObject user() {
        JsonObject u = data.userByToken(auth());
        if (u == null) {
            int passid = intValue("passid", 0);
            u = passid == 0 ? null : data.userByPassid(passid);
        }
        return u;
    }

    public StubData data() {
        return data;
    }

    /** The param field as the app's codec decodes it, which must give a JSON object. */
    static JsonObject decodeParam(String raw) {
        JsonElement e = null;
        try {
            e = JsonParser.parseString(StringCodec.decode(raw));
        } catch (RuntimeException ignored) {
            // not the codec's text, or not JSON: answered below
        }
        if (e == null || !e.isJsonObject()) {
            throw new BadRequest("param does not decode to a JSON object: " + raw);
        }
        return e.getAsJsonObject();
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    private static int toInt(String v, int def) {
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Thrown by a route for a malformed request: answered with 400 and the message. */
    public static final class BadRequest extends RuntimeException {
        public BadRequest(String message) {
            super(message);
        }
    }
}
