/*
 * Tests drive the comic download screen for the comic COMIC. Its three chapters are chapter 1,
 * which is free, and chapters 2 and 3, which are paid. Helpers find the add-download and manage
 * grids by id, select a chapter by tapping its name, and read the selection summary from the
 * bottom bar. A finished download is detected as a page file under ComicCacheConfig.cacheDir.
 * Request parameters are read back from the test server with lastParam and requests. Every test
 * runs inside the Cache rule on Wi-Fi and ends with closeAll.
 */
package com.alretec.reader.comic.activity;

import static com.alretec.reader.CommunityFlow.requests;
import static com.alretec.reader.comic.ComicFlow.COMIC;
import static com.alretec.reader.comic.ComicFlow.closeAll;
import static com.alretec.reader.comic.ComicFlow.host;
import static com.alretec.reader.comic.ComicFlow.idle;
import static com.alretec.reader.comic.ComicFlow.lastParam;
import static com.alretec.reader.comic.ComicFlow.mobile;
import static com.alretec.reader.comic.ComicFlow.next;
import static com.alretec.reader.comic.ComicFlow.server;
import static com.alretec.reader.comic.ComicFlow.shown;
import static com.alretec.reader.comic.ComicFlow.signIn;
import static com.alretec.reader.comic.ComicFlow.tap;
import static com.alretec.reader.comic.ComicFlow.texts;
import static com.alretec.reader.comic.ComicFlow.waitFor;
import static com.alretec.reader.comic.ComicFlow.wifi;
import static com.alretec.reader.comic.ComicFlow.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.alretec.reader.R;
import com.alretec.reader.comic.ComicFlow;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.codec.StringCodec;
import com.alretec.reader.comic.util.ComicCacheConfig;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.webview.BookWebView;
import com.alretec.reader.webview.JsToJava;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The download screen the comic detail opens: its add-download tab (select, mobile-data warning,
 * batch purchase, recharge) and its manage tab (start/pause all, edit, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class ComicDownloadActivityTest {

    @Rule
    public ComicFlow.Cache cache = new ComicFlow.Cache();

    @Before
    public void setUp() {
        // Wi-Fi by default, so a download starts without the mobile-data warning; tests that need
        // the warning switch to mobile() afterwards.
        wifi();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** The screen as the comic detail's download button opens it, once the chapters are shown. */
    private static ComicDownloadActivity open() {
        // Opens the screen the way the detail's download button does, passing the comic id as a
        // string and a source tag.
        Activity detail = host();
        CommonMethod.openComicDownload(detail, String.valueOf(COMIC), "comic_src_detail");
        ComicDownloadActivity screen = next(detail, ComicDownloadActivity.class);
        // Waits until the adapter holds all three chapters and position 2 has a bound view holder.
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // select would fail on it.
        waitFor(() -> grid(screen) != null && grid(screen).getAdapter() != null && grid(screen).getAdapter().getItemCount() == 3
                && grid(screen).findViewHolderForAdapterPosition(2) != null);
        return screen;
    }

    private static RecyclerView grid(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.comic_add_download_gridView);
    }

    private static RecyclerView manageGrid(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.grid_view_comic_downloading_manager);
    }

    /** Taps the chapter at this position of the add-download grid. */
    private static void select(Activity screen, int position) {
        // The click goes to the chapter_name view inside the cell, not to the cell itself.
        tap(grid(screen).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chapter_name));
    }

    private static String info(Activity screen) {
        // The first text of the bottom bar, which starts with the selected count, for example
        // "已选1话".
        return texts(screen.findViewById(R.id.comic_add_download_etfb_boot)).get(0);
    }

    private static File page(String chapter, int index) {
        // Path of one page file, cacheDir + comic id + "/" + chapter + "/" + chapter + "_" +
        // index, so chapter "1" page 1 is <cacheDir><COMIC>/1/1_1. There is no separator after
        // cacheDir, so cacheDir must end with one.
        return new File(ComicCacheConfig.cacheDir + COMIC + "/" + chapter + "/" + chapter + "_" + index);
    }

    private static void manageTab(ComicDownloadActivity screen) {
        // The tab label carries the count "(1)", so this helper works only while exactly one
        // chapter is listed for management.
        tap(withText(screen.findViewById(R.id.comic_downloadactivity_tabstrip), "下载管理(1)"));
    }

    private static List<String> manageTexts(Activity screen) {
        // Reads every text under the view pager that holds the tab pages.
        return texts(screen.findViewById(R.id.comic_downloadactivity_viewpager));
    }

    /** Downloads the free first chapter and waits until the manage tab shows it downloaded. */
    private static void downloadFirst(ComicDownloadActivity screen) {
        select(screen, 0);
        tap(screen.findViewById(R.id.comic_add_download_btn));
        // The wait needs both the page file on disk and the "已下载" label on the manage tab.
        waitFor(() -> page("1", 1).isFile() && manageTexts(screen).contains("已下载"));
    }

    @Test
    public void freeChapterIsDownloadedIntoTheCacheAndListedAsDownloaded() {
        ComicDownloadActivity screen = open();
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("下载", "添加下载", "下载管理", "1", "免费", "2", "3")));
        // Before any download, the manage tab shows its empty text.
        assertTrue(manageTexts(screen).contains("暂无下载内容"));

        select(screen, 0);
        assertTrue(info(screen), info(screen).startsWith("已选1话"));
        assertEquals("取消", texts(screen.findViewById(R.id.comic_add_download_select_all)).get(0));
        tap(screen.findViewById(R.id.comic_add_download_btn));
        waitFor(() -> page("1", 1).isFile() && manageTexts(screen).contains("已下载"));

        JsonObject param = lastParam("apiChapterDownload");
        // Only chapter 1 is requested, and do_buy "0" means no purchase is made for the free
        // chapter.
        assertEquals("1", param.get("chapter_ids").getAsString());
        assertEquals("0", param.get("do_buy").getAsString());
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // The selection is cleared once the download starts.
        assertTrue(info(screen).startsWith("已选0话"));
        // the zip's two pages, the chapter listed as downloaded, the manage tab counting it
        assertFalse(page("1", 2).exists());
        assertTrue(manageTexts(screen).toString(), manageTexts(screen).contains("第1话 起飞"));
        assertTrue(texts(screen).contains("下载管理(1)"));
        // downloaded chapters are locked: a tap no longer selects them, select-all skips them
        grid(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chapter_name).performClick();
        assertTrue(info(screen).startsWith("已选0话"));
        tap(screen.findViewById(R.id.comic_add_download_select_all));
        // Select-all picks only the two chapters still selectable, 2 and 3, because chapter 1 is
        // downloaded.
        assertTrue(info(screen), info(screen).startsWith("已选2话"));
        assertTrue(server().failures().toString(), server().failures().isEmpty());
    }

    @Test
    public void backAfterTheScreenIsRecreatedLeavesIt() {
        // Builds the activity by hand from the intent the detail queued, so the controller can
        // recreate it; setup runs create, start and resume.
        Activity detail = host();
        CommonMethod.openComicDownload(detail, String.valueOf(COMIC), "comic_src_detail");
        ActivityController<ComicDownloadActivity> controller =
                Robolectric.buildActivity(ComicDownloadActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        waitFor(() -> grid(controller.get()) != null && grid(controller.get()).getAdapter() != null);
        // turning the phone: the pager's fragments come back from the saved state
        controller.recreate();
        // After recreate, controller.get() returns the new instance, which must load its grid
        // again.
        ComicDownloadActivity screen = controller.get();
        waitFor(() -> grid(screen) != null && grid(screen).getAdapter() != null);
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(screen.isFinishing());
        // Runs the hand-built activity through the rest of its lifecycle.
        controller.pause().stop().destroy();
    }

    @Test
    public void paidChaptersWithoutBalanceAskForARechargeAfterTheMobileDataWarning() {
        mobile();
        ComicDownloadActivity screen = open();
        tap(screen.findViewById(R.id.comic_add_download_btn));
        // With nothing selected, the button only shows a toast.
        assertEquals("未选择下载章节", ShadowToast.getTextOfLatestToast());

        tap(screen.findViewById(R.id.comic_add_download_select_all));
        tap(screen.findViewById(R.id.comic_add_download_btn));
        // shown returns the view only while it is visible, and null otherwise.
        View tips = shown(screen, R.id.rl_network_tips_layout);
        assertTrue(tips != null);
        // On mobile data, the warning comes before any download request is sent.
        assertEquals(0, requests("apiChapterDownload"));
        tap(tips.findViewById(R.id.cancel));
        assertFalse(tips.isShown());
        assertEquals(0, requests("apiChapterDownload"));

        // The second attempt reuses the same tips view, so submit is tapped on the object found
        // earlier.
        tap(screen.findViewById(R.id.comic_add_download_btn));
        tap(tips.findViewById(R.id.submit));
        waitFor(() -> shown(screen, R.id.wv_pay) != null);
        // Nothing is downloaded yet, so select-all includes the free chapter and sends the ids
        // "1,2,3".
        assertEquals("1,2,3", lastParam("apiChapterDownload").get("chapter_ids").getAsString());
        // two paid chapters of 30 with the batch discount: 48 to pay, nothing downloaded
        WebView pay = (WebView) screen.findViewById(R.id.wv_pay);
        String url = shadowOf(pay).getLastLoadedUrl();
        // The pay page is loaded with the discounted amount in its query.
        assertTrue(url, url.contains("c=payment&a=pop") && url.contains("chapter_currency=48"));
        // No directory is created for the comic, so not even the free chapter was downloaded.
        assertFalse(new File(ComicCacheConfig.cacheDir + COMIC).exists());

        // a page that fails to load shows the retry, which loads it again
        shadowOf(pay).getWebViewClient().onReceivedError(pay, -2, "offline", url);
        assertFalse(pay.isShown());
        tap(shown(screen, R.id.bt_error_retry));
        assertTrue(pay.isShown());
        assertNull(shown(screen, R.id.bt_error_retry));

        // the page pays through the app's pay layer, whose stand-in answers unpaid: the panel closes
        // with the channel's message
        JsToJava js = (JsToJava) shadowOf(pay).getJavascriptInterface(BookWebView.JS_INTERFACE_NAME);
        CommonMethod.setLastCallTime(0);
        // The order JSON is passed encoded with StringCodec, the form the interface receives it
        // in.
        js.launchAlipay(StringCodec.encode("{\"orderInfo\":\"order-1\"}"));
        idle();
        assertFalse(pay.isShown());
        assertTrue(ShadowToast.shownToastCount() > 0);
        // back closes one layer at a time: nothing open now, so it leaves the screen
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void batchPurchaseWithEnoughBalanceBuysThenDownloads() {
        // signIn returns the server's user object; its balance of 100 is read later under the
        // server data lock.
        JsonObject user = signIn(100);
        ComicDownloadActivity screen = open();
        select(screen, 1);
        select(screen, 2);
        tap(screen.findViewById(R.id.comic_add_download_btn));
        waitFor(() -> shown(screen, R.id.ll_dialog_buy_layout) != null);
        View dialog = screen.findViewById(R.id.ll_dialog_buy_layout);
        List<String> shown = texts(dialog);
        // The dialog shows the full 60, the discounted 48 and the balance of 100. The request that
        // opened it had do_buy "0", so nothing was bought yet.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("批量下载", "60桐币", "48桐币", "100")));
        assertEquals("0", lastParam("apiChapterDownload").get("do_buy").getAsString());

        tap(screen.findViewById(R.id.bt_go_buy));
        waitFor(() -> page("2", 2).isFile() && page("3", 1).isFile());
        // Confirming the purchase repeats the request with do_buy "1", and chapters 2 and 3 are
        // then downloaded.
        assertEquals("1", lastParam("apiChapterDownload").get("do_buy").getAsString());
        synchronized (server().data()) {
            // 100 − 48 = 52 remains on the server.
            assertEquals(52, user.get("currency_total").getAsInt());
        }
        // the app keeps the balance the server reports after the purchase
        assertEquals(52, MainApplication.getSharePrefer().getInt("currency_total", -1));
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manageTabPausesResumesAndDeletesDownloads() {
        ComicDownloadActivity screen = open();
        downloadFirst(screen);
        manageTab(screen);
        View edit = screen.findViewById(R.id.title_bar_right_layout);
        assertTrue(texts(screen).contains("编辑"));

        // all started: a tap pauses all, the next starts all again
        View control = screen.findViewById(R.id.tv_comic_download_all_control);
        assertTrue(texts(control).contains("全部暂停"));
        tap(control);
        assertTrue(texts(control).contains("全部开始"));
        tap(control);
        assertTrue(texts(control).contains("全部暂停"));
        // moving to mobile data pauses everything; starting again asks first
        mobile();
        // Sends the connectivity broadcast the screen reacts to; idle delivers it on the main
        // looper.
        screen.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertTrue(texts(control).contains("全部开始"));
        tap(control);
        View tips = shown(screen, R.id.rl_network_tips_layout);
        assertTrue(tips != null);
        // Cancelling the warning leaves every download paused.
        tap(tips.findViewById(R.id.cancel));
        assertTrue(texts(control).contains("全部开始"));
        tap(control);
        tap(tips.findViewById(R.id.submit));
        assertTrue(texts(control).contains("全部暂停"));

        // edit, select the chapter, delete it through the confirm popup
        tap(edit);
        assertTrue(texts(screen).contains("完成"));
        tap(screen.findViewById(R.id.btn_comic_download_delete_layout));
        // Delete with nothing selected only shows a toast.
        assertEquals("未选择任何任务", ShadowToast.getTextOfLatestToast());
        // In edit mode, tapping a cell selects it, and the delete label shows the count.
        tap(manageGrid(screen).findViewHolderForAdapterPosition(0).itemView);
        assertTrue(texts(screen).contains("删除(1)"));
        tap(screen.findViewById(R.id.btn_comic_download_delete_layout));
        assertTrue(screen.findViewById(R.id.activity_comic_download_delete_popup_layout).isShown());
        tap(screen.findViewById(R.id.activity_comic_download_delete_popup_submit_btn));
        waitFor(() -> manageTexts(screen).contains("暂无下载内容"));
        // Deleting removes the chapter's directory from the cache.
        assertFalse(new File(ComicCacheConfig.cacheDir + COMIC + "/1").exists());
        assertTrue(texts(screen).contains("编辑"));
        // the chapter can be chosen again
        select(screen, 0);
        // After deletion, chapter 1 is no longer locked and can be selected again.
        assertTrue(info(screen), info(screen).startsWith("已选1话"));
    }
}
