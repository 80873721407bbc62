package com.alretec.reader.stub;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The routing table of one StubServer. The app API (/app/index.php) is routed by its query
 * fields c and a, and app (e.g. app=v2); every other path by its longest registered prefix.
 */
public final class Router {

    /** Answers one request; runs under the lock of the server's StubData. */
    public interface Handler {
        Reply handle(StubRequest request) throws Exception;
    }

    public static final String APP_PATH = "/app/index.php";

    private final Map<String, Handler> appRoutes = new HashMap<>();
    private final TreeMap<String, Handler> pathRoutes = new TreeMap<>();

    /** c/a of the app API, for calls with any app= value or none (unless a more specific route exists). */
    public Router app(String c, String a, Handler handler) {
        return app(null, c, a, handler);
    }

    /** c/a of the app API for calls with app=&lt;app&gt; only (app null: any). */
    public Router app(String app, String c, String a, Handler handler) {
        put(appRoutes, key(app, c, a), handler);
        return this;
    }

    /** Every path starting with prefix (e.g. "/bbsapi/post/", "/usercenter/"). */
    public Router path(String prefix, Handler handler) {
        put(pathRoutes, prefix, handler);
        return this;
    }

    Handler find(StubRequest request) {
        if (APP_PATH.equals(request.path())) {
            String c = request.query("c"), a = request.query("a"), app = request.query("app");
            Handler h = app == null ? null : appRoutes.get(key(app, c, a));
            return h != null ? h : appRoutes.get(key(null, c, a));
        }
        for (Map.Entry<String, Handler> e = pathRoutes.floorEntry(request.path()); e != null;
             e = pathRoutes.lowerEntry(e.getKey())) {
            if (request.path().startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private static String key(String app, String c, String a) {
        return (app == null ? "*" : app) + "/" + c + "/" + a;
    }

    private static <K> void put(Map<K, Handler> map, K key, Handler handler) {
        if (map.putIfAbsent(key, handler) != null) {
            throw new IllegalStateException("stub route registered twice: " + key);
        }
    }
}
