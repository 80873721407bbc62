package com.alretec.reader.stub;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Test-side start: runs a StubServer and points every server base of the app at it, before the
 * app starts (the app reads them when it builds each request).
 *
 * <pre>
 * StubServer server = StubApp.start();    // in @Before, or once in the start class
 * ...
 * server.stop();                          // in @After
 * </pre>
 */
public final class StubApp {

    /** {class, static field, path under the server's base}. */
    private static final String[][] SETTINGS = {
            {"com.alretec.reader.api.ApiParamUtils", "APP_API_URL", "app/index.php?"},
            {"com.alretec.reader.api.ApiParamUtils", "BBS_URL", ""},
            {"com.alretec.reader.api.ApiParamUtils", "BASE_URL", ""},
            {"com.alretec.reader.util.AppConstants", "HTTP_BASE_URL", ""},
            {"com.zendevan.library.net.Urls", "BASE_URL", "usercenter/"},
            {"com.pelvivia.util.ApiConfig", "SERVER_URL", ""},
            {"com.alretec.reader.feedback.FeedBackActivity", "FEEDBACK_API_URL", "app/index.php?"},
            {"com.dalvario.utils.PayConstans", "PAYECO_NOTIFY_URL", "payeco/notify_url.php"},
    };

    private StubApp() {
    }

    /** Starts a new server and points the app at it. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer().start();
        pointAt(server.baseUrl());
        return server;
    }

    /**
     * Sets each server base of the app to base + its path. Set through reflection so that this
     * helper compiles before all of those classes do; a setting that is missing is an error.
     */
    public static void pointAt(String base) {
        for (String[] s : SETTINGS) {
            try {
                Field f = Class.forName(s[0], true, StubApp.class.getClassLoader()).getField(s[1]);
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                    throw new IllegalStateException(s[0] + "." + s[1] + " must be public static and not final");
                }
                f.set(null, base + s[2]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("server setting " + s[0] + "." + s[1] + " is missing", e);
            }
        }
    }
}
