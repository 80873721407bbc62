package com.alretec.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alretec.reader.activity.user.UserGeneralInfoActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.User;
import com.alretec.reader.login.UserManager;
import com.alretec.reader.stub.StubServer;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The steps the community tests share: the start's main screen, a sign-in, following the app from screen to screen. */
public final class CommunityFlow {

    /** users.json's reader. */
    public static final int READER = 100001;

    /**
     * Every controller the helpers create, so close() can destroy them newest first.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private CommunityFlow() {
    }

    public static StubServer server() {
        return TestTinkerApplication.server();
    }

    /** The main screen the start shows. */
    public static MainActivity main() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        OPEN.add(main);
        idle();
        return main.get();
    }

    /**
     * Signs in as the reader the way a login leaves the app: the server's user saved with
     * CommonMethod.saveUser and its new token as the authorization.
     */
    public static void signIn() {
        JsonObject u;
        // The data object is locked while it is read, so these reads never overlap other code that
        // locks it.
        synchronized (server().data()) {
            u = server().data().userByPassid(READER);
        }
        signIn(u);
    }

    /** Signs in as a new user (registered, not auto-registered) and returns its passid. */
    public static int signInNew() {
        JsonObject u;
        synchronized (server().data()) {
            u = server().data().newUser(false);
        }
        signIn(u);
        return u.get("passid").getAsInt();
    }

    /** Signs in as the server's user u, the way a login leaves the app. */
    public static void signIn(JsonObject u) {
        JsonObject user;
        String token;
        synchronized (server().data()) {
            token = server().data().issueToken(u);
            user = server().data().publicUser(u);
        }
        CommonMethod.saveUser(MainApplication.getGson().fromJson(user, User.class));
        UserManager.getInstance().saveAuthorization(token);
    }

    /** The screen `from` started last (for a result or not), which must be a `type`, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // Peeked first so the message can name the caller, then taken, so the next call sees the
        // screen after this one.
        shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** The reader's personal page, whose count countId comes to show `count`; tapped, it opens a `type`. */
    public static <T extends Activity> T fromProfile(int countId, int count, Class<T> type) {
        signIn();
        Activity page = launch(UserGeneralInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserGeneralInfoActivity.class).putExtra("bbs_query_info_passid", "" + READER));
        TextView view = page.findViewById(countId);
        // Waits for the page's request to fill the count. The text ends with a space and the
        // number.
        idleUntil(() -> view.getText().toString().endsWith(" " + count));
        tap(view);
        return next(page, type);
    }

    /** The screen of this intent, created and shown. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(activity);
        idle();
        return activity.get();
    }

    /**
     * After a test: the calls still running answered, every screen shown closed (the main screen's
     * menu fragments are app-wide singletons that the next test's main screen takes over).
     */
    public static void close() {
        // Waits until no HTTP call is outstanding, so no answer arrives after the screens below
        // are destroyed.
        idleUntil(() -> TestTinkerApplication.httpCalls() == 0);
        // A server failure on a community endpoint fails the test. Failures on other paths are let
        // through.
        for (String failure : server().failures()) {
            for (String mine : new String[]{"c=comment", "a=apiComment", "/bbsapi/", "/event/topic/", "a=feedback", "a=userNotification"}) {
                assertFalse(failure, failure.contains(mine));
            }
        }
        // Newest first, so a screen goes before the one that started it. Screens already destroyed
        // are skipped.
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            ActivityController<?> c = OPEN.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        OPEN.clear();
        idle();
    }

    /** The class of the screen `from` started last, without taking it. */
    public static String started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // An implicit intent has no component, so its action is returned instead.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    /**
     * A user's tap: the app's double-tap guard and ButterKnife's (whose re-enabling is posted to a
     * view that may be gone) see a fresh tap; toast() then tells what it showed.
     */
    public static void tap(View view) {
        // A last call time of zero clears the app's double-tap guard.
        CommonMethod.setLastCallTime(0);
        // Set through reflection, because ButterKnife's posted re-enable may never run once the
        // view is gone.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        ShadowToast.reset();
        // performClick returns false when the view has no click listener, which fails the test.
        assertEquals(true, view.performClick());
        idle();
    }

    public static void idle() {
        // Runs the main-looper tasks that fall due within the next 500 ms, short delays included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static void idleUntil(BooleanSupplier condition) {
        TestTinkerApplication.idleUntil(condition);
        // A final idle lets work posted in reply to the awaited event run.
        idle();
    }

    /** The number of requests whose line contains `part`. */
    public static int requests(String part) {
        int n = 0;
        for (String r : server().requests()) {
            if (r.contains(part)) {
                n++;
            }
        }
        return n;
    }

    /** Waits for the n-th request containing `part` and for the answers of all calls sent so far. */
    public static void answered(String part, int n) {
        // Both must hold: the n-th matching request has been sent, and every answer has been
        // handled.
        idleUntil(() -> requests(part) >= n && TestTinkerApplication.httpCalls() == 0);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void layOut(RecyclerView list) {
        // A fixed size of 480x4000, so the list lays out its rows without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** The user scrolls the list to its last row and lets go. */
    public static void scrollToEnd(RecyclerView list) {
        layOut(list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layOut(list);
        long t = SystemClock.uptimeMillis();
        // The finger drags up 200 px over 800 ms, then rests until the lift at 1200 ms. Events are
        // 400 ms apart.
        float[] ys = {400, 300, 200, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 400, actions[i], 100, ys[i], 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** The text of the last toast since the last tap, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The row view at adapter position `position` of a list laid out tall enough to show every row. */
    public static View row(RecyclerView list, int position) {
        // Laid out on every call, since findViewHolderForAdapterPosition finds only rows that have
        // been laid out.
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }
}
