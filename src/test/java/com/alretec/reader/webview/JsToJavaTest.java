/*
 * Tests the page bridge by fetching the object a web view registered under
 * BookWebView.JS_INTERFACE_NAME and calling its methods directly, as page script would. Each test
 * starts a browser or recharge screen through UserTests.launch, often after signing in user
 * 100001. It then checks the effect: the activity started, stored preferences, toasts, the
 * clipboard, the URL last loaded into the web view, or requests the stub server has counted. The
 * opens helper makes a single bridge call and reports what it started, and settle runs after every
 * test.
 */
package com.alretec.reader.webview;

import static com.alretec.reader.activity.user.UserTests.prefs;
import static com.alretec.reader.activity.user.UserTests.toast;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.alretec.reader.R;
import com.alretec.reader.activity.AppRecomActivity;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.BrowserFrgtActivity2;
import com.alretec.reader.activity.PayActivity;
import com.alretec.reader.activity.TopicInteractionActivity;
import com.alretec.reader.activity.booklist.BookDetailActivity;
import com.alretec.reader.activity.user.BindPhoneActivity;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.user.ModifyNameActivity;
import com.alretec.reader.activity.user.MyUserEditActivity;
import com.alretec.reader.activity.user.TelInputActivity;
import com.alretec.reader.activity.user.UserTests;
import com.alretec.reader.activity.vip.VIPPrivilegesActivity;
import com.alretec.reader.api.ApiParamUtils;
import com.alretec.reader.bookcomment.activity.BookCommentActivity;
import com.alretec.reader.codec.StringCodec;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.InviteCodeMod;
import com.alretec.reader.search.SearchActivity;
import com.alretec.reader.slidingmenu.app.SlidingMenuState;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.LoadingState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.Consumer;

/** J19: the bridge's methods, called as a page calls them, do what they say. */
@RunWith(RobolectricTestRunner.class)
public class JsToJavaTest {

    @After
    public void settle() {
        // Shared cleanup, so state left by one test does not reach the next.
        UserTests.settle();
    }

    private static BrowserFrgtActivity browser() {
        // Opens the browser screen on the mobile site root through the app's own URL-opening path.
        return UserTests.launch(BrowserFrgtActivity.class, host -> CommonMethod.openUrl(host, ApiParamUtils.BASE_URL + "m/"));
    }

    private static JsToJava bridge(Activity screen, WebView web) {
        // The cast succeeds only if the web view registered a JsToJava under that name.
        return (JsToJava) shadowOf(web).getJavascriptInterface(BookWebView.JS_INTERFACE_NAME);
    }

    /** The screen the page's call opened (its class). */
    private static String opens(Activity from, Consumer<JsToJava> pageCall, JsToJava page) {
        // Without the reset, a call made soon after the previous one could be dropped by the click
        // guard, and nothing would start.
        CommonMethod.resetLastCallTime();
        pageCall.accept(page);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes one intent off the queue, so each check sees only what its
        // own call started; the result is null when the call started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void navigation() throws Exception {
        UserTests.signIn(100001);
        BrowserFrgtActivity b = browser();
        JsToJava page = bridge(b, b.getWebView());
        // A relative app URL opens in the first browser screen through urlJump and in the second
        // through urlJump2.
        assertEquals(BrowserFrgtActivity.class.getName(), opens(b, p -> p.urlJump("app/index.php?c=award&a=task"), page));
        assertEquals(BrowserFrgtActivity2.class.getName(), opens(b, p -> p.urlJump2("app/index.php?c=award&a=task", 0), page));
        assertEquals(BrowserFrgtActivity.class.getName(), opens(b, p -> p.urlJumpDirect(ApiParamUtils.BASE_URL + "m/", 0), page));
        assertEquals(BrowserFrgtActivity2.class.getName(), opens(b, p -> p.urlJumpDirect(ApiParamUtils.BASE_URL + "m/", 1), page));
        assertEquals(TopicInteractionActivity.class.getName(), opens(b, p -> p.urlJumpDirect("reader://event/topic?id=5", 1), page));
        assertEquals(PayActivity.class.getName(), opens(b, p -> p.jumpPay("app/index.php?c=payment&a=index"), page));
        // With a signed-in reader, the jump codes map to screens: 0 and 6 to sign-in, 1 to profile
        // edit, 4 to recharge, 5 to VIP, 7 to phone binding, 8 to app recommendations and 9 to
        // name change.
        assertEquals(LoginActivity.class.getName(), opens(b, p -> p.jump(0), page));
        assertEquals(MyUserEditActivity.class.getName(), opens(b, p -> p.jump(1), page));
        assertEquals(PayActivity.class.getName(), opens(b, p -> p.jump(4), page));
        assertEquals(VIPPrivilegesActivity.class.getName(), opens(b, p -> p.jump(5), page));
        assertEquals(LoginActivity.class.getName(), opens(b, p -> p.jump(6), page));
        assertEquals(BindPhoneActivity.class.getName(), opens(b, p -> p.jump(7), page));
        assertEquals(AppRecomActivity.class.getName(), opens(b, p -> p.jump(8), page));
        assertEquals(ModifyNameActivity.class.getName(), opens(b, p -> p.jump(9), page));
        // jumpToDetail takes a book id and a number, while jumpToBookComment takes both values as
        // strings.
        assertEquals(BookDetailActivity.class.getName(), opens(b, p -> p.jumpToDetail("5001", 0), page));
        assertEquals(BookCommentActivity.class.getName(), opens(b, p -> p.jumpToBookComment("1001", "0"), page));
        assertEquals(SearchActivity.class.getName(), opens(b, p -> p.jumpToSearchActivity("{\"callback\":\"found\"}"), page));
        assertEquals(SearchActivity.class.getName(), opens(b, p -> p.jumpToSearchActivityByWord("星海"), page));

        // the phone-binding dialog leads to the phone screen
        CommonMethod.resetLastCallTime();
        // showDialog(0) shows the phone-binding dialog, and its positive button starts the phone
        // entry screen.
        page.showDialog(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TelInputActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

        // the same dialog for a page that goes on after the binding: the phone screen keeps where to go next
        page.jumpToPhoneBind("reader://task");
        // jumpToPhoneBind shows the same dialog and also stores its URL under save_forward_url,
        // which the check below reads.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TelInputActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals("reader://task", prefs().getString("save_forward_url", ""));
    }

    @Test
    public void accountDataAndAnswers() throws Exception {
        UserTests.signIn(100001);
        BrowserFrgtActivity b = browser();
        JsToJava page = bridge(b, b.getWebView());
        // Whatever the updateAppData calls on currency_total leave, updateCurrency(300, 1) ends
        // with a total of 300 and a checkin value of 1, as asserted below.
        page.updateAppData("currency_total", "100", 0);
        page.updateAppData("currency_total", "20", 1);
        page.updateAppData("checkin_days", "4", 0);
        page.updateAppData("vip_expire_time", "1700000000", 0);
        page.updateCurrency(300, 1);
        // Drains the main looper so updates posted there are stored before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, prefs().getInt("currency_total", 0));
        assertEquals(1, prefs().getInt("checkin", 0));
        assertEquals(4, prefs().getInt("checkin_days", 0));
        // isVIP turns true and the expiry is stored right away, with no looper drain needed.
        page.updateVIPStatus(1, 1800000000L);
        assertTrue(page.isVIP());
        assertEquals(1800000000L, prefs().getLong("vip_expire_time", 0));
        // updateAward(1) stores 1 under the key propmt.
        page.updateAward(1);
        assertEquals(1, prefs().getInt("propmt", 0));
        // getLoginInfo returns a StringCodec-encoded JSON string; decoding it gives the signed-in
        // passid.
        assertEquals(100001, new JSONObject(StringCodec.decode(page.getLoginInfo())).getInt("passid"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), page.getPackageName());
        assertNotNull(page.getAppChannel());
        // False here because the reader is signed in; compare signedOutReader, where it is true.
        assertFalse(page.isSuggestLogin());
        // slider(1) clears the static SlidingMenuState.canScroll and slider(0) sets it again.
        page.slider(1);
        assertFalse(SlidingMenuState.canScroll);
        page.slider(0);
        assertTrue(SlidingMenuState.canScroll);
        page.showToast("来自网页");
        assertEquals("来自网页", toast());
        page.copy2Clipboard("邀请码123");
        assertEquals("邀请码123", ((ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // the page's books go to the shelf
        page.syncLocal("[{\"id\":1001,\"title\":\"青石街的灯\",\"bookType\":\"0\",\"url_id\":5001}]");
        // syncLocal takes a JSON array of books and adds them to the local shelf database, checked
        // here by id and type.
        assertTrue(BookInfoMod.getInstance().isBookInDB("1001", "0"));
        // and the shelf syncs with the cloud shelf
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Started services were cleared just before this call, so the shelf task run next is the
        // one syncCloud started.
        page.syncCloud();
        com.alretec.reader.frgt.user.ShelfTests.runStartedShelfTask();
        // The sync goes over the network, so the test waits until the stub server has seen exactly
        // one shelf sync call.
        idleUntil(() -> UserTests.calls("c=bookShelf&a=sync") == 1);
        // the page's clicks are counted in the usage statistics; the invite id is the one the start makes
        page.webviewClick("web_banner");
        // webviewClick counts the named event in the session data kept in the tj2345_session
        // preferences, so one click appears as "web_banner":1.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("tj2345_session", Context.MODE_PRIVATE)
                .getString("sessions", "").contains("\"web_banner\":1"));
        // createKhaos stores a value under khaos, and Khaos must return that same stored value,
        // which must not be null.
        InviteCodeMod.getInstance().createKhaos();
        assertEquals(prefs().getString("khaos", null), page.Khaos());
        assertNotNull(page.Khaos());
        // the page's picture is saved to the phone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The public picture folder is used only once storage is reported as mounted, and mkdirs
        // makes sure the folder exists for save2Phone to write into.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // Downloads the image from the stub server and writes it as reader_qrcode.jpg in DCIM; the
        // non-empty file and the toast show that both steps ran.
        page.save2Phone(com.tencent.tinker.loader.app.TestTinkerApplication.server().baseUrl() + "files/cover.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(dcim, "reader_qrcode.jpg").length() > 0);
        assertEquals("二维码已保存到相册", toast());
    }

    @Test
    public void pageControl() throws Exception {
        UserTests.signIn(100001);
        BrowserFrgtActivity b = browser();
        JsToJava page = bridge(b, b.getWebView());
        // The load is posted to the main thread, so the looper is drained before the last loaded
        // URL is read.
        page.loadUrl(ApiParamUtils.BASE_URL + "licence.html");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ApiParamUtils.BASE_URL + "licence.html", shadowOf(b.getWebView()).getLastLoadedUrl());
        // Book 2001 was never put on the shelf in this test, so the answer comes back as the page
        // call hasFavorite(false).
        page.hasTushuId(2001);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:hasFavorite(false)", shadowOf(b.getWebView()).getLastLoadedUrl());

        // share: the platform list, then the page's callback with the platform and its sign
        page.share("{\"title\":\"好书\",\"content\":\"一起读\",\"link\":\"" + ApiParamUtils.BASE_URL + "m/\",\"callback\":\"shared\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // share shows a list of platforms; clicking item 0 picks the first one, whose code '1'
        // opens the callback's arguments ahead of the sign.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", toast());
        assertTrue(shadowOf(b.getWebView()).getLastLoadedUrl().startsWith("javascript:shared('1', '"));

        // the other form names the platforms offered: here only QZone (3)
        page.share(StringCodec.encode("{\"title\":\"好书\",\"link\":\"" + ApiParamUtils.BASE_URL + "m/\",\"callback\":\"shared\"}"), "3");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With only "3" offered, item 0 is that platform, so the callback's first argument is '3'.
        assertTrue(shadowOf(b.getWebView()).getLastLoadedUrl().startsWith("javascript:shared('3', '"));

        page.setSwipeLayoutEnable(false);
        shadowOf(Looper.getMainLooper()).idle();
        // The swipe layout is looked up by a literal id, and setSwipeLayoutEnable(false) leaves it
        // disabled.
        assertFalse(b.findViewById(2131625504).isEnabled());
        // finishModifyTag with an empty array finishes this screen, so closePage is tested on a
        // second browser screen.
        page.finishModifyTag("[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
        BrowserFrgtActivity other = browser();
        bridge(other, other.getWebView()).closePage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    /**
     * Sends a swipe from near the left edge across the whole width in ten steps 10 ms apart. For a
     * width of 1000, the moves land at x=105, 205 and so on up to 1005, and the finger lifts at
     * 1000.
     */
    private static void swipeRight(Activity screen) {
        android.view.View decor = screen.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        float y = decor.getHeight() / 2f;
        int w = decor.getWidth();
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 5 + i * w / 10f, y, 0));
        }
        decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, w, y, 0));
        // the pane settles as it is drawn, frame by frame
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, w), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        // Draws up to 60 frames 16 ms apart, about one second, so movement that advances while
        // drawing can finish, and stops early once the screen finishes; the bitmap above is at
        // least 1 px per side so it can be created before layout.
        for (int i = 0; i < 60 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** A swipe to the right leaves a page, unless the page switched that off. */
    @Test
    public void disableSlideExit() {
        // Without disableSlideExit, the swipe finishes the screen.
        BrowserFrgtActivity first = browser();
        swipeRight(first);
        assertTrue(first.isFinishing());
        BrowserFrgtActivity b = browser();
        // The change takes effect through the main looper, so it is drained before the swipe.
        bridge(b, b.getWebView()).disableSlideExit();
        shadowOf(Looper.getMainLooper()).idle();
        swipeRight(b);
        assertFalse(b.isFinishing());
    }

    /** The recharge page asks for the app's channel, shows the loading overlay and opens its links through the bridge. */
    @Test
    public void payPageCalls() {
        UserTests.signIn(100001);
        // The recharge screen is opened through openTarget, and its web view is found by id.
        PayActivity pay = UserTests.launch(PayActivity.class, host -> CommonMethod.openTarget(host, "1", 0, 1));
        WebView web = pay.findViewById(R.id.wap_browse_webview);
        JsToJava page = bridge(pay, web);
        // getChannel answers by calling the page's payment function with the app's channel.
        page.getChannel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:payment('" + CommonMethod.getChannel(pay) + "')", shadowOf(web).getLastLoadedUrl());
        // loading(1) shows the shared loading overlay and loading(0) hides it, as tracked by
        // LoadingState.
        page.loading(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoadingState.isShowing());
        page.loading(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LoadingState.isShowing());
        // its sign-in and VIP links
        assertEquals(LoginActivity.class.getName(), opens(pay, p -> p.jump(0), page));
        assertEquals(VIPPrivilegesActivity.class.getName(), opens(pay, p -> p.jump(5), page));
    }

    /** A page that needs a signed-in reader tells a signed-out one so. */
    @Test
    public void signedOutReader() {
        // There is no sign-in here, so the reader is signed out.
        BrowserFrgtActivity b = browser();
        JsToJava page = bridge(b, b.getWebView());
        CommonMethod.resetLastCallTime();
        // For a signed-out reader, freeRead shows the need-login tip as a toast.
        page.freeRead(1002, "星海航线", "周启");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(b.getString(R.string.tip_need_login), toast());
        assertTrue(page.isSuggestLogin());
        // When signed out, jump(7) opens sign-in instead of phone binding.
        assertEquals(LoginActivity.class.getName(), opens(b, p -> p.jump(7), page));
    }
}
