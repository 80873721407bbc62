package com.alretec.reader.frgt.user;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.util.CommonMethod;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the store's tests share: starting screens, tapping as a user does, reading lists. */
public final class StoreFlow {

    /**
     * Every controller launch built, oldest first; closeAll destroys them and empties the list.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private StoreFlow() {
    }

    /** The program's main screen, as the start opens it. */
    public static MainActivity main() {
        return launch(MainActivity.class, new Intent());
    }

    /** The main screen with the store tab shown and the feed's first page loaded. */
    public static MainActivity openStore() {
        MainActivity main = main();
        // a first start opens the store by itself, later starts the shelf
        if (!RecommendFragment.getInstance().isVisible()) {
            tap(main.findViewById(com.alretec.reader.R.id.tab_recommend));
        }
        // Two items means a real adapter count of 4 (one header and one footer taken off), the
        // feed's first page.
        waitFor(() -> RecommendFragment.getInstance().isVisible() && items(feed(), true) == 2);
        return main;
    }

    public static com.alretec.reader.views.recyclerview.LoadMoreRecycerView feed() {
        return (com.alretec.reader.views.recyclerview.LoadMoreRecycerView) RecommendFragment.getInstance().getView()
                .findViewById(com.alretec.reader.R.id.listView);
    }

    /** The main screen with the category tab chosen and its sections loaded. */
    public static MainActivity openCategories() {
        MainActivity main = main();
        tap(main.findViewById(com.alretec.reader.R.id.tab_store));
        // The category screen is loaded when its four sections are in the adapter.
        waitFor(() -> categorySections().getAdapter().getItemCount() == 4);
        return main;
    }

    public static RecyclerView categorySections() {
        return (RecyclerView) ClassifyFragment.getInstance().getView().findViewById(com.alretec.reader.R.id.listView);
    }

    /** The items of a list with load-more footer (and header, when it has one). */
    public static int items(com.alretec.reader.views.recyclerview.LoadMoreRecycerView list, boolean header) {
        // The footer always counts as one, the header only when asked: 5 with a header gives 3.
        return list.getRealAdapter().getItemCount() - 1 - (header ? 1 : 0);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        // Settles so layout and work posted by the start are done before the activity is handed
        // back.
        settle();
        return c.get();
    }

    /** Launches the activity that the given one started last (asserting that one was started). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the intent, so a second follow from the same activity sees the one started
        // before it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName() + ", not " + type.getName());
        }
        return launch(type, next);
    }

    /** Destroys every screen a test started (the tabs are shared objects and must be let go). */
    public static void closeAll() {
        // Newest first, so a screen is destroyed before the screen that opened it.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> c = started.get(i);
            // A test may already have destroyed its screen; those are skipped.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        started.clear();
        settle();
    }

    /** The screen goes to the background (pause = true) or comes back. */
    public static void background(Activity a, boolean pause) {
        // Only screens started through launch are found; for any other activity only the looper
        // runs.
        for (ActivityController<?> c : started) {
            if (c.get() == a) {
                if (pause) {
                    c.pause();
                } else {
                    c.resume();
                }
            }
        }
        settle();
    }

    /** The popup window shown last. */
    public static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A tap by the user: a fresh tap as far as the app's double-tap guard goes. */
    public static void tap(View v) {
        // Reset before the click, or a tap soon after the previous one is swallowed by the guard.
        CommonMethod.resetLastCallTime();
        assertNotNull(v);
        v.performClick();
        settle();
    }

    /** Runs the main looper for a short while: layout passes, posted work. */
    public static void settle() {
        // Five 20 ms steps, 100 ms in all; stepping lets work posted by earlier work run in the
        // same settle.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Each check runs the looper first, so the condition can change between checks.
        idleUntil(() -> {
            settle();
            return condition.getAsBoolean();
        });
    }

    /**
     * Waits until no app request is in flight and its answer has been handled (the answer is
     * posted to the main looper before the call counts as done): before asserting that something
     * was not asked, or that a failed answer changed nothing.
     */
    public static void quiet() {
        // Repeats because handling one answer can start a new request.
        do {
            waitFor(() -> TestTinkerApplication.httpCalls() == 0);
            settle();
        } while (TestTinkerApplication.httpCalls() != 0);
    }

    /** The requests so far whose text holds each part. */
    public static List<String> requests(String... parts) {
        List<String> out = new ArrayList<>();
        for (String r : server().requests()) {
            boolean all = true;
            for (String p : parts) {
                // A request matches only when it holds every part; with no parts, every request
                // matches.
                all &= r.contains(p);
            }
            if (all) {
                out.add(r);
            }
        }
        return out;
    }

    /** The view of adapter position i, scrolled into place. */
    public static View row(RecyclerView list, int i) {
        // Only rows that are laid out have a view holder, so scroll first and let the layout pass
        // run.
        list.scrollToPosition(i);
        settle();
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        assertNotNull("no row " + i, h);
        return h.itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Scrolls to the end and lets the scroll come to rest, as a user reaching the bottom does. */
    public static void scrollToEnd(RecyclerView list) {
        // The last adapter position is the footer when the list has one.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // A one-pixel smooth scroll puts the list in a scrolling state; stopScroll returns it to
        // idle, which scroll listeners see as the scroll ending.
        list.smoothScrollBy(0, 1);
        list.stopScroll();
        settle();
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
