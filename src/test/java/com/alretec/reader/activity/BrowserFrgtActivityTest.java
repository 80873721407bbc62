/*
 * Robolectric tests that drive BrowserFrgtActivity the way a store page would. open starts the
 * screen through CommonMethod.openUrl, bridge takes the JsToJava object registered on its WebView,
 * and call invokes a bridge method and then drains the main looper so handler work posted by the
 * bridge has run before the asserts. Tests share state through UserTests (sign-in, prefs,
 * server-side users) and the BookInfoMod database, so each one signs in itself where needed.
 * External storage is marked mounted before every test, and UserTests.settle runs after each one.
 */
package com.alretec.reader.activity;

import static com.alretec.reader.activity.user.UserTests.next;
import static com.alretec.reader.activity.user.UserTests.toast;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.UserTests;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.webview.BookWebView;
import com.alretec.reader.webview.JsToJava;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** J18: the in-app browser's jobs, the page's part done by calling the bridge as the page would. */
@RunWith(RobolectricTestRunner.class)
public class BrowserFrgtActivityTest {

    @Before
    public void storage() {
        // Downloads and the chapter file below are written under external storage, so the shadow
        // reports it as mounted before any test runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs takes the block count, free blocks and available blocks for the path, so
        // the storage directory reports 50000 of 100000 blocks free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    @After
    public void settle() {
        UserTests.settle();
    }

    /** A page of the store opened as the app opens links. */
    static BrowserFrgtActivity open(String path) {
        // The starter lambda receives the host activity and calls openUrl as the app does for a
        // link, so the browser gets the intent the app itself builds. The path is appended to
        // BASE_URL as it stands.
        return UserTests.launch(BrowserFrgtActivity.class, host -> CommonMethod.openUrl(host, ApiParamUtils.BASE_URL + path));
    }

    static WebView web(BrowserFrgtActivity browser) {
        return browser.getWebView();
    }

    static JsToJava bridge(BrowserFrgtActivity browser) {
        // The shadow returns the object createWebView registered under JS_INTERFACE_NAME, which is
        // the same object the page's window.android calls reach.
        return (JsToJava) shadowOf(web(browser)).getJavascriptInterface(BookWebView.JS_INTERFACE_NAME);
    }

    static void call(Runnable pageCall) {
        // Each page call starts from a cleared last-call time, as if no bridge call came just
        // before, so calls made back to back in one test all take effect.
        CommonMethod.resetLastCallTime();
        pageCall.run();
        // The bridge posts its work to the screen's handler, so without draining the main looper
        // the asserts would run before that work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLinkToAnotherSiteOpensInTheBrowserAndOneOfTheStoreStays() {
        BrowserFrgtActivity browser = open("m/");
        android.webkit.WebViewClient client = shadowOf(web(browser)).getWebViewClient();
        // The link's host equals BASE_URL's host, so shouldOverrideUrlLoading returns false and
        // the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web(browser), ApiParamUtils.BASE_URL + "licence.html"));
        // A different host returns true, and an ACTION_VIEW intent for the same address is started
        // instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(web(browser), "https://example.org/news"));
        Intent outside = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/news", outside.getDataString());
    }

    @Test
    public void loadsThePageWithTheSession() {
        UserTests.signIn(100001);
        BrowserFrgtActivity browser = open("app/index.php?c=readtime&a=rank");
        String url = shadowOf(web(browser)).getLastLoadedUrl();
        // The page's own query is kept, and the session is appended as "&param=" because the
        // address already has a "?".
        assertTrue(url, url.contains("c=readtime&a=rank&param="));
        // The request header must carry the AUTHORIZATION value that sign-in stored in prefs.
        assertEquals(UserTests.prefs().getString("AUTHORIZATION", ""),
                shadowOf(web(browser)).getLastAdditionalHttpHeaders().get("AUTHORIZATION"));
        // the second browser is the same browser over the first
        BrowserFrgtActivity second = UserTests.launch(BrowserFrgtActivity2.class,
                host -> CommonMethod.openUrlInSecondBrowser(host, ApiParamUtils.BASE_URL + "licence.html"));
        // licence.html has no query, so here the session comes as "?param=". The second browser is
        // the same check through openUrlInSecondBrowser.
        assertTrue(shadowOf(web(second)).getLastLoadedUrl().contains("licence.html?param="));
    }

    @Test
    public void downloadBookToShelf() {
        UserTests.signIn(100001);
        BrowserFrgtActivity browser = open("m/");
        JsToJava page = bridge(browser);
        // Book 1003 goes to the shelf; the first expected toast is shown at once, and the
        // finishing toast only after the download has run, hence the idleUntil.
        call(() -> page.downloadToShelf(1003));
        assertEquals("开始下载", toast());
        idleUntil(() -> "下载完成".equals(toast()));
        // "0" is the second key the novel shelf entry is stored under; the publisher book below is
        // looked up with "2".
        assertTrue(BookInfoMod.getInstance().isBookInDB("1003", "0"));
        call(() -> page.hasBookId(5003)); // the page names books by their url id
        // The bridge answers the page by loading a javascript: URL, so the last loaded URL is the
        // reply to hasBookId.
        assertEquals("javascript:hasFavorite(1)", shadowOf(web(browser)).getLastLoadedUrl());
    }

    /** A paid chapter of a novel: the buy panel, then (the balance is too low) the recharge page. */
    @Test
    public void readPaidChapterAsksForRecharge() {
        UserTests.signIn(100001);
        BrowserFrgtActivity browser = open("m/");
        JsToJava page = bridge(browser);
        call(() -> page.jumpToReadPage(1002, "2", "星海航线", "周启", "第二章 陌生的星", 5002, "", 0, 0));
        View buyPanel = browser.findViewById(2131624618);
        View payPanel = browser.findViewById(2131624621);
        // The screen may show either panel first, so the test waits for whichever becomes visible.
        idleUntil(() -> buyPanel.getVisibility() == View.VISIBLE || payPanel.getVisibility() == View.VISIBLE);
        if (buyPanel.getVisibility() == View.VISIBLE) {
            // From the buy panel a click moves on to the pay panel, so both paths end at the same
            // state.
            UserTests.click(browser, 2131625259);
            idleUntil(() -> payPanel.getVisibility() == View.VISIBLE);
        }
        WebView pay = browser.findViewById(2131625501);
        String url = shadowOf(pay).getLastLoadedUrl();
        assertTrue(url, url.contains("c=payment&a=pop&param="));
        // The balance stays 0, so nothing was charged on the way to the recharge page.
        assertEquals(0, UserTests.user("passid", "100001").get("currency_total").getAsInt());

        // a chapter already on the phone (where the chapter download writes it) opens at once
        java.io.File chapter = new java.io.File(com.alretec.reader.util.AppConstants.BASE_DIR + "/wtzwReader/file/1002/2.txt");
        chapter.getParentFile().mkdirs();
        try (java.io.FileWriter w = new java.io.FileWriter(chapter)) {
            w.write("第二章");
        } catch (java.io.IOException e) {
            // A failed write turns into a test failure instead of a checked exception the test
            // method does not declare.
            throw new AssertionError(e);
        }
        // The same call as before now finds the chapter on disk and starts FBReader directly.
        call(() -> page.jumpToReadPage(1002, "2", "星海航线", "周启", "第二章 陌生的星", 5002, "", 0, 0));
        assertEquals(org.geometerplus.android.fbreader.FBReader.class.getName(),
                shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    /** A publisher book goes to the shelf the same way; a free comic chapter opens the comic reader. */
    @Test
    public void tushuToShelfAndComic() {
        UserTests.signIn(100001);
        BrowserFrgtActivity browser = open("m/");
        JsToJava page = bridge(browser);
        call(() -> page.downloadToTushuShelf(2001));
        assertEquals("开始下载", toast());
        idleUntil(() -> "下载完成".equals(toast()));
        // The publisher book is stored under the key "2" where the novel above used "0".
        assertTrue(BookInfoMod.getInstance().isBookInDB("2001", "2"));

        call(() -> page.jumpToComicReadPage(3001, "1", "纸飞机", "", "1", 0, "", 0, 0));
        Intent comic = null;
        // Polls for up to 10 seconds, draining the looper each round, because the comic reader
        // starts only after work posted later. If none starts, comic stays null and the next line
        // fails the test.
        for (long end = System.currentTimeMillis() + 10000; comic == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            comic = shadowOf(browser).getNextStartedActivity();
        }
        assertEquals(com.alretec.reader.comic.activity.ComicActivity.class.getName(), comic.getComponent().getClassName());
        // The id passed to jumpToComicReadPage must reach the reader as the "comic_id" extra.
        assertEquals(3001, comic.getIntExtra("comic_id", 0));
    }

    /**
     * A paid chapter of a publisher book: the whole-book panel (a VIP sees the VIP price), then
     * (the balance is too low) the recharge page; nothing is bought.
     */
    @Test
    public void tushuPaidChapterAsksForRecharge() {
        UserTests.signIn(100001);
        // vip_status 1 in prefs makes the screen treat the user as a VIP when it fills the panel.
        UserTests.prefs().edit().putInt("vip_status", 1).commit();
        BrowserFrgtActivity browser = open("m/");
        JsToJava page = bridge(browser);
        // The final 600 is the price the panel shows as the whole-book price on the next lines.
        call(() -> page.jumpToTushuReadPage(2001, "2", "城市植物笔记", "沈禾", "屋顶菜园", "", 0, 1, 600));
        View coupon = browser.findViewById(2131624622);
        idleUntil(() -> coupon.getVisibility() == View.VISIBLE);
        String unit = browser.getString(2131165455);
        assertEquals("城市植物笔记", ((android.widget.TextView) browser.findViewById(2131625278)).getText().toString());
        assertEquals("600" + unit, ((android.widget.TextView) browser.findViewById(2131625279)).getText().toString());
        // The third price line shows 480 for a VIP against the 600 passed in; both are followed by
        // the unit string from resources.
        assertEquals("480" + unit, ((android.widget.TextView) browser.findViewById(2131625280)).getText().toString());

        UserTests.click(browser, 2131625282);
        View payPanel = browser.findViewById(2131624621);
        idleUntil(() -> payPanel.getVisibility() == View.VISIBLE);
        // Moving on to recharge hides the coupon panel, so only the pay panel is left showing.
        assertEquals(View.GONE, coupon.getVisibility());
        String url = shadowOf((WebView) browser.findViewById(2131625501)).getLastLoadedUrl();
        assertTrue(url, url.contains("c=payment&a=pop&param="));
        assertEquals(0, UserTests.user("passid", "100001").get("currency_total").getAsInt());
        // Neither a charge nor a chapter file for 2001/2: the book was not bought or downloaded.
        assertTrue(!new java.io.File(com.alretec.reader.util.AppConstants.BASE_DIR + "/wtzwReader/file/2001/2.txt").exists());
    }

    /** The pages' ways to sign in and to switch the main screen's tab. */
    @Test
    public void signInAndSwitchTab() {
        BrowserFrgtActivity browser = open("m/");
        JsToJava page = bridge(browser);
        // With nobody signed in, jump(0) sends the user to the login screen.
        call(() -> page.jump(0));
        next(browser, LoginActivity.class);
        call(() -> page.jumpToLogin(ApiParamUtils.BASE_URL + "app/index.php?c=award&a=task"));
        LoginActivity login = next(browser, LoginActivity.class);
        // jumpToLogin tells LoginActivity, through "login_intent_target", to come back to the
        // browser after sign-in.
        assertEquals(BrowserFrgtActivity.class.getName(), login.getIntent().getStringExtra("login_intent_target"));

        call(() -> page.jump(3));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the one jump(3) sent, since earlier ones may still be in the list.
        Intent tab = sent.get(sent.size() - 1);
        assertEquals(MainActivity.RECEIVER, tab.getAction());
        assertEquals(1012, tab.getIntExtra("what", 0));
        // Switching the tab also finishes the browser, so the main screen is shown.
        assertTrue(browser.isFinishing());
    }
}
