package com.alretec.reader.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alretec.reader.CommunityFlow;
import com.alretec.reader.comic.util.ComicCacheConfig;
import com.alretec.reader.stub.StubServer;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the comic tests share: the stub server, waiting for the app's answers, following it from screen to screen. */
public final class ComicFlow {

    /**
     * The comic the stub data serves; download cache paths are built as cacheDir + COMIC + "/" +
     * chapter.
     */
    public static final int COMIC = 3001;

    /**
     * Every controller built through this class, in creation order. It is static, so it outlives a
     * test unless closeAll clears it.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private ComicFlow() {
    }

    /** A fresh download cache for each test: ComicCacheConfig.cacheDir points into it. */
    public static class Cache extends TemporaryFolder {
        private String before;

        @Override
        protected void before() throws Throwable {
            super.before();
            // Keeps the previous directory so after() can put it back; the field is static and
            // would otherwise carry into later tests.
            before = ComicCacheConfig.cacheDir;
            // The trailing slash is needed because callers append the comic id directly, e.g. root
            // + "/" + "3001/1".
            ComicCacheConfig.cacheDir = getRoot().getAbsolutePath() + "/";
        }

        @Override
        protected void after() {
            // Restored before super.after() deletes the folder, so the field never points at a
            // removed directory.
            ComicCacheConfig.cacheDir = before;
            super.after();
        }
    }

    public static StubServer server() {
        return TestTinkerApplication.server();
    }

    /** A screen of the app to start from (the comics are opened from the shelf, the detail, links ...). */
    public static Activity host() {
        // Tracked like any other screen so closeAll tears it down too.
        return track(Robolectric.buildActivity(Activity.class).setup()).get();
    }

    /** Starts this screen with the intent, as the system would. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = track(Robolectric.buildActivity(type, intent).setup()).get();
        idle();
        return activity;
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        OPEN.add(controller);
        return controller;
    }

    /** Closes the screens the test opened (their listeners of app-wide events with them). */
    public static void closeAll() {
        // Newest first, so a screen is destroyed before the one that started it.
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            ActivityController<?> c = OPEN.get(i);
            // A screen already destroyed is not driven through pause, stop and destroy a second
            // time.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        OPEN.clear();
    }

    /** The screen `from` started last, which must be a `type`, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off the started list, so the next call sees the screen started
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is wall-clock time because the stub server answers on other threads. The
        // looper's clock moves 100 ms per round regardless.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Advances the looper's clock, so delayed posts and timeouts fire, not just messages
            // already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s; requests " + server().requests());
            }
            try {
                // Leaves the server's threads time to answer between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A user's tap (the app's double-tap guard sees a fresh tap). */
    public static void tap(View view) {
        // Resetting the last call time to 0 keeps a tap that comes soon after another from being
        // dropped as a repeat.
        CommonMethod.setLastCallTime(0);
        // performClick is false when nothing handled the click, so a tap on a dead view fails
        // here.
        assertEquals(true, view.performClick());
        idle();
    }

    /** The decoded param of the last request whose line contains `part`. */
    public static JsonObject lastParam(String part) {
        String line = null;
        // The last match wins, so repeated calls report the latest parameters.
        for (String r : server().requests()) {
            if (r.contains(part)) {
                line = r;
            }
        }
        assertNotNull("no request " + part, line);
        String raw = line.replaceAll(".*[?&]param=([^&]*).*", "$1");
        try {
            // The query value is URL-decoded before StringCodec.decode sees it.
            raw = java.net.URLDecoder.decode(raw, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return com.google.gson.JsonParser.parseString(com.alretec.reader.codec.StringCodec.decode(raw)).getAsJsonObject();
    }

    /** Signs in as a new user with this balance, the way a login leaves the app; returns the server's user. */
    public static JsonObject signIn(int balance) {
        JsonObject u;
        // The server's data is shared with its request threads, so the user is created and funded
        // under its lock.
        synchronized (server().data()) {
            u = server().data().newUser(false);
            u.addProperty("currency_total", balance);
        }
        CommunityFlow.signIn(u);
        return u;
    }

    public static void wifi() {
        network(ConnectivityManager.TYPE_WIFI);
    }

    public static void mobile() {
        network(ConnectivityManager.TYPE_MOBILE);
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The view with this id that shows now (several overlays may hold the same layout), or null. */
    public static View shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        // isShown also needs every ancestor visible, so hidden copies of the same layout are
        // passed over.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown TextView (or button) with exactly this text, or null. */
    public static TextView withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts the screen shows (visible TextViews, buttons included), in tree order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        // Only VISIBLE counts here, and views above the given root are not checked, unlike isShown
        // in withText.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so indexes into the list count only non-empty labels.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
