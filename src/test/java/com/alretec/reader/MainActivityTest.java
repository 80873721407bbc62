/*
 * Tests the main screen under Robolectric: which tab opens first, tab switching by tap and by
 * broadcast, the shelf's edit mode, the double tap that refreshes the store, back to exit, the
 * menu key, the tab title bar and reload after a failed load. open builds the activity, and each
 * helper idles the main looper after its action so posted work has run before assertions. click
 * resets CommonMethod's last-call time so the 400 ms tap filter cannot drop it, while tap keeps
 * the real wall clock for the timing rules. Store refreshes are counted from the stub server's
 * request log.
 */
package com.alretec.reader;

import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.fragment.shelf.CenterSlidingMenuFragment;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.frgt.user.ClassifyFragment;
import com.alretec.reader.frgt.user.DiscoveryFragment;
import com.alretec.reader.frgt.user.RecommendFragment;
import com.alretec.reader.search.SearchActivity;
import com.alretec.reader.shelf.MainHandler;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.CommonMethod;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen: its four tabs, their receivers, back/exit, the menu key and the tab title bar. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The action the center fragment's receiver listens for; broadcast sends "what" and "obj"
     * extras to it.
     */
    private static final String CENTER = "com.alretec.reader.frgt.shelf.CenterSlidingMenuFragment.RECEIVER";

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a back press of an earlier test's main screen is still counted (its reset is not run)
        MainHandler.clickPending = false;
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before open.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void firstRunShowsTheStoreOverTheShelfThenTabsSwitch() {
        // With no is_first_recommend flag saved, the first run opens on the store.
        open();
        assertEquals(CenterSlidingMenuFragment.TAB_STORE, tabs().getCurrentTabIndex());
        assertShown(RecommendFragment.getInstance());
        // Tabs are shown and hidden rather than replaced: the shelf is added but hidden.
        assertTrue(BookShelfGridFragment.getInstance().isAdded());
        assertFalse(BookShelfGridFragment.getInstance().isVisible());

        // The tab_store button leads to ClassifyFragment, as the assertion checks.
        click(R.id.tab_store);
        assertShown(ClassifyFragment.getInstance());
        click(R.id.tab_discovery);
        assertShown(DiscoveryFragment.getInstance());
        click(R.id.tab_bookshelf);
        assertShown(BookShelfGridFragment.getInstance());
        assertFalse(RecommendFragment.getInstance().isVisible());

        // a later start opens on the shelf
        controller.pause().stop().destroy();
        // The first run has left state that makes a new main screen open on the shelf.
        open();
        assertEquals(CenterSlidingMenuFragment.TAB_SHELF, tabs().getCurrentTabIndex());
        assertShown(BookShelfGridFragment.getInstance());
    }

    @Test
    public void receiversSelectTabsAndHideTheTabBar() {
        // Marks the first run done, so the screen starts on the shelf.
        MainApplication.getSharePrefer().edit().putBoolean("is_first_recommend", false).commit();
        open();
        // The receivers pick tabs by code: 200003 and 200004 here, then 1012 and 1011 on
        // MainActivity's receiver, each checked by the next assertion.
        broadcast(CENTER, 200003, 0);
        assertShown(ClassifyFragment.getInstance());
        broadcast(CENTER, 200004, 0);
        assertShown(DiscoveryFragment.getInstance());
        broadcast(MainActivity.RECEIVER, 1012, 0);
        assertShown(BookShelfGridFragment.getInstance());
        broadcast(MainActivity.RECEIVER, 1011, 0);
        assertShown(RecommendFragment.getInstance());
        broadcast(CENTER, 200001, 0);
        assertShown(BookShelfGridFragment.getInstance());

        // the shelf's edit mode hides the tab bar and stops the menu drag; leaving it shows both again
        View bar = main.findViewById(R.id.center_sliding_menu_layout);
        // The mask shows and scrolling stops at once on code 100002, while the bar hides only
        // after a 300 ms wait.
        View mask = main.findViewById(R.id.center_sliding_menu_mask_view);
        broadcast(CENTER, 100002, 0);
        assertFalse(SlidingMenuState.canScroll);
        assertEquals(View.VISIBLE, mask.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, bar.getVisibility());
        // Code 100003 with obj 1 makes the mask black.
        broadcast(CENTER, 100003, 1);
        assertEquals(Color.BLACK, ((ColorDrawable) mask.getBackground()).getColor());
        broadcast(CENTER, 100001, 0);
        assertTrue(SlidingMenuState.canScroll);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // an unknown code changes nothing
        broadcast(CENTER, 4711, 0);
        // After the unknown code the shelf is still the current tab.
        assertEquals(CenterSlidingMenuFragment.TAB_SHELF, tabs().getCurrentTabIndex());
    }

    @Test
    public void aSecondStoreTapWithin800MsRefreshesTheStore() {
        open();
        // Waits for the store's first feed request so the count below starts from it.
        idleUntil(() -> feedRequests() > 0);
        int before = feedRequests();
        tap(R.id.tab_recommend); // the store is showing: the first tap of a pair
        // More than 800 ms after the first tap, so the next tap starts a new pair and requests
        // nothing.
        waitMs(900);
        tap(R.id.tab_recommend); // 800 ms or more later: the first tap of a new pair
        assertEquals(before, feedRequests());
        // 450 ms is under 800 ms, so the third tap completes a pair and triggers exactly one more
        // request.
        waitMs(450);
        tap(R.id.tab_recommend);
        idleUntil(() -> feedRequests() == before + 1);
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndTheMenuKeyTogglesTheMenu() {
        // Skips the first-run store so the menu and back presses act on the shelf.
        MainApplication.getSharePrefer().edit().putBoolean("is_first_recommend", false).commit();
        open();
        // The menu key opens the sliding menu.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        key(KeyEvent.KEYCODE_BACK); // closes the menu first
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertFalse(main.isFinishing());

        key(KeyEvent.KEYCODE_BACK);
        // With the menu closed, the first back only shows the exit hint.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Advancing the looper 2000 ms lets the first press lapse.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        key(KeyEvent.KEYCODE_BACK); // more than 2 s later: a first press again
        assertFalse(main.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        // The exit starts services; the last one started carries task_type 2014011.
        assertEquals(2014011, lastStartedTask());
        // The finish follows a short delay, so the looper runs 100 ms further.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aTabsTitleBarOpensTheMenuAndTheSearch() {
        open();
        click(R.id.tab_store);
        View title = ClassifyFragment.getInstance().getView();
        // The title bar's left layout opens the sliding menu.
        title.findViewById(R.id.shelf_title_left_layout).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        title.findViewById(R.id.shelf_title_search_ibtn).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTabThatCannotLoadOffersAReloadThatLoadsIt() {
        MainApplication.getSharePrefer().edit().putBoolean("is_first_recommend", false).commit();
        open();
        // Waits until no HTTP call is in flight, so the changed URL affects only the store's load.
        idleUntil(() -> TestTinkerApplication.httpCalls() == 0);
        String api = ApiParamUtils.APP_API_URL;
        // With this base URL the store's load fails, as the reload button's appearance shows.
        ApiParamUtils.APP_API_URL = server().baseUrl() + "down/index.php?";
        click(R.id.tab_store);
        View page = ClassifyFragment.getInstance().getView();
        View reload = page.findViewById(R.id.btn_reload);
        idleUntil(reload::isShown);
        assertFalse(page.findViewById(R.id.listView).isShown());

        // Restores the URL and clears the last-call time so the reload tap is not dropped by the
        // 400 ms filter.
        ApiParamUtils.APP_API_URL = api;
        CommonMethod.resetLastCallTime();
        reload.performClick();
        idleUntil(() -> page.findViewById(R.id.listView).isShown());
        assertFalse(reload.isShown());
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs the work the new screen posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets real time pass (the tab bar's tap rules use the wall clock). */
    private static void waitMs(long ms) {
        long start = System.currentTimeMillis();
        // idleUntil runs the looper while it polls, so posted work runs during the real-time wait.
        idleUntil(() -> System.currentTimeMillis() - start >= ms);
    }

    private static CenterSlidingMenuFragment tabs() {
        return CenterSlidingMenuFragment.getInstance();
    }

    /** A tap on the main screen, a while after the last one (taps within 400 ms are dropped). */
    private void click(int id) {
        // Resetting first keeps this tap from being dropped as too soon after the last one.
        CommonMethod.resetLastCallTime();
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at the wall clock's time. */
    private void tap(int id) {
        // No reset here: the 400 ms filter and the pair timing see real time.
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void key(int code) {
        // Calls onKeyDown directly; whether the key was handled is ignored.
        main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(String action, int what, int obj) {
        main.sendBroadcast(new Intent(action).putExtra("what", what).putExtra("obj", obj));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int lastStartedTask() {
        int task = 0;
        // Drains every started service and keeps the last one's task_type; with none started the
        // result is 0.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            task = i.getIntExtra("task_type", 0);
        }
        return task;
    }

    private static void assertShown(Fragment f) {
        assertTrue(f + " added", f.isAdded());
        // isShown also checks that every ancestor view is visible, which isVisible alone does not.
        assertTrue(f + " shown", f.isVisible() && f.getView().isShown());
    }

    private static int feedRequests() {
        // Counts logged requests whose text contains the store feed's query.
        return (int) server().requests().stream().filter(r -> r.contains("c=preference&a=apiIndex")).count();
    }
}
