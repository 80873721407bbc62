package com.alretec.reader.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.alretec.reader.app.MainApplication;
import com.alretec.reader.stub.StubData;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** What the account and pay tests share: the server's data, typing, clicking, the signed-in state. */
public final class UserTests {

    private UserTests() {
    }

    public static StubData data() {
        return TestTinkerApplication.server().data();
    }

    public static SharedPreferences prefs() {
        return MainApplication.getSharePrefer();
    }

    /** The default preferences (the pay layer's own store). */
    public static SharedPreferences prefsDefault() {
        // The application from Robolectric's environment, not MainApplication's own store.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** The server's user whose field has this value, or null. */
    public static JsonObject user(String field, String value) {
        // Returns the live server object, so later server changes show in it; null if no user has
        // the field with that value.
        synchronized (data()) {
            for (JsonElement e : data().users()) {
                JsonObject u = e.getAsJsonObject();
                if (u.has(field) && u.get(field).getAsString().equals(value)) {
                    return u;
                }
            }
        }
        return null;
    }

    /** How many requests so far went to a path containing the text. */
    public static int calls(String path) {
        int n = 0;
        // Counts substring matches, so a path also counts every longer path that contains it.
        for (String r : TestTinkerApplication.server().requests()) {
            if (r.contains(path)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The screen a piece of the app's own code opens (it gets an activity to start from), built
     * from the intent that code made, and set up.
     */
    public static <T extends Activity> T launch(Class<T> screen, java.util.function.Consumer<Activity> opener) {
        // A bare activity hosts the opener; its startActivity is only recorded, and the screen is
        // then built from that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(host);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        // Fails when nothing was started or another screen was.
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getName() + " started, got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen the given one starts next (it must be of this class), once started, set up. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The start may follow a server answer, so it waits; peek leaves the intent, get takes it,
        // so a later next sees the one after.
        TestTinkerApplication.idleUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getName() + " started, got " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Lets the user-center calls still running finish and their answers arrive, so that none
     * lands in the next test (call in @After).
     */
    public static void settle() {
        // The app's OkHttp client; both running and queued calls must be done.
        okhttp3.Dispatcher calls = com.zendevan.library.net.NetworkManager.getInstance().getOkHttpClient().dispatcher();
        TestTinkerApplication.idleUntil(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        // Then the main looper runs the callbacks those answers posted.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A click as the user makes it, not swallowed by the screens' double-click guard. */
    public static void click(Activity activity, int id) {
        // Without this reset, a click soon after the last one is swallowed.
        CommonMethod.resetLastCallTime();
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper before returning.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String toast() {
        // Only the latest toast, which stays until another one replaces it, so waits compare for a
        // given text.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user center's session cookie of a password sign-in, as another client makes it. */
    public static String sessionOf(String account, String password) {
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(TestTinkerApplication.server().baseUrl() + "usercenter/api/login/password")
                .post(new okhttp3.FormBody.Builder().add("account", account).add("password", password).build()).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            // Takes the first cookie's name=value; a response with no Set-Cookie header throws a
            // NullPointerException here.
            return response.header("Set-Cookie").split(";")[0];
        } catch (java.io.IOException e) {
            // A failed request fails the test as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The state a sign-in leaves (J1's flow, tested there) for the user of this passid: the
     * user center's token and the account fields the screens read.
     */
    public static JsonObject signIn(int passid) {
        JsonObject u;
        String token;
        // Lookup and token issue under the same lock the server data always gets here.
        synchronized (data()) {
            u = data().userByPassid(passid);
            token = data().issueToken(u);
        }
        // commit writes at once, so a screen launched right after reads these values; phone is
        // empty when the user has none, and usercenter_oauth_qq_status is 1 only with a qq_token.
        prefs().edit().putInt("passid", passid).putBoolean("islogin", true).putInt("is_auto_register", 0)
                .putString("AUTHORIZATION", token).putString("token", token)
                .putString("username", u.get("username").getAsString())
                .putString("nickname", u.get("nickname").getAsString())
                .putString("usercenter_phone", u.has("phone") ? u.get("phone").getAsString() : "")
                .putInt("usercenter_oauth_qq_status", u.has("qq_token") ? 1 : 0).commit();
        return u;
    }
}
