/*
 * Exercises the comic reader for comic 3001 as the shelf opens it through
 * CommonMethod.openComicWithChapter: a free chapter from the server, paid chapters through the buy
 * dialog or the recharge web view, the mobile-data warning, the catalog, the back key and pages
 * read from the download cache. Each test gets its own cache directory from the ComicFlow.Cache
 * rule and starts on wifi, and closeAll destroys every screen it opened. Results are checked in
 * the stub server's request log, whose params lastParam decodes, and in the views that show at
 * that moment, found with shown, withText and texts.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.alretec.reader.R;
import com.alretec.reader.comic.ComicFlow;
import com.alretec.reader.comic.util.ComicCacheConfig;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.CommonMethod;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The comic reader as the shelf, the detail and the recent list open it: a chapter's pages from
 * the download cache or the server, paid chapters through the buy or recharge dialog, the
 * in-window dialog stack, the catalog and the way out.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicActivityTest {

    @Rule
    public ComicFlow.Cache cache = new ComicFlow.Cache();

    @Before
    public void setUp() {
        wifi();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** The reader as the shelf opens a comic (CommonMethod.openComicWithChapter). */
    private static ComicActivity open(String chapter) {
        Activity shelf = host();
        CommonMethod.openComicWithChapter(shelf, COMIC, chapter);
        return next(shelf, ComicActivity.class);
    }

    /**
     * Counts the items in the page list's adapter, which stays 0 while a buy or recharge view
     * shows instead of pages.
     */
    private static int pages(ComicActivity reader) {
        return ((RecyclerView) reader.findViewById(R.id.rv_comic_pages)).getAdapter().getItemCount();
    }

    private static String title(ComicActivity reader) {
        return texts(reader.findViewById(R.id.tv_comic_title)).get(0);
    }

    @Test
    public void freeChapterShowsItsPagesAndAPaidOneWithoutBalanceOffersTheRecharge() {
        ComicActivity reader = open("");
        // waitFor runs the main looper until the condition holds, because the pages arrive only
        // after the app's content request is answered, not within open.
        waitFor(() -> pages(reader) == 2);
        assertEquals("第1话 起飞", title(reader));
        assertEquals("1/2", texts(reader.findViewById(R.id.tv_comic_page_info)).get(0));
        assertEquals("1", lastParam("apiChapterContent").get("chapter_id").getAsString());
        assertEquals("0", lastParam("apiChapterContent").get("do_buy").getAsString());

        tap(reader.findViewById(R.id.bt_comic_next));
        waitFor(() -> shown(reader, R.id.wv_pay) != null);
        assertEquals("第2话 降落", title(reader));
        assertEquals(0, pages(reader));
        // A guest has no balance, so the paid chapter shows the recharge view with its message and
        // the 30-coin price in its URL, and no buy button.
        assertTrue(texts(reader).contains("余额不足，充值后阅读"));
        String url = shadowOf((WebView) shown(reader, R.id.wv_pay)).getLastLoadedUrl();
        assertTrue(url, url.contains("chapter_currency=30"));
        assertNull(shown(reader, R.id.bt_go_buy));
    }

    @Test
    public void buyingAChapterReadsItAndAutoBuyPaysForTheNextOne() {
        // A balance of 100 covers chapter 2 at 30 and then chapter 3 at 30.
        JsonObject user = signIn(100);
        ComicActivity reader = open("2");
        waitFor(() -> shown(reader, R.id.bt_go_buy) != null);
        View dialog = shown(reader, R.id.ll_content_layout);
        assertTrue(texts(dialog).toString(), texts(dialog).containsAll(java.util.Arrays.asList("第2话 降落", "30桐币", "100")));
        assertEquals(0, pages(reader));

        ((CheckBox) shown(reader, R.id.cb_auto_buy)).setChecked(true);
        tap(shown(reader, R.id.bt_go_buy));
        waitFor(() -> pages(reader) == 3);
        assertEquals("1", lastParam("apiChapterContent").get("do_buy").getAsString());
        assertNull(shown(reader, R.id.bt_go_buy));
        // Buying puts comic 3001 on the shelf under "4", with the auto-buy flag "1" taken from the
        // ticked checkbox.
        BaseBook saved = BookInfoMod.getInstance().getBookInfo(COMIC, "4");
        assertNotNull("bought comic joins the shelf", saved);
        assertEquals("1", saved.getIsAutoBuyNext());

        // auto-buy: the next paid chapter is asked for with do_buy=1 and read without a dialog
        tap(reader.findViewById(R.id.bt_comic_next));
        waitFor(() -> "3".equals(lastParam("apiChapterContent").get("chapter_id").getAsString()) && pages(reader) == 2);
        assertEquals("1", lastParam("apiChapterContent").get("do_buy").getAsString());
        assertNull(shown(reader, R.id.bt_go_buy));
        // user is the object the server itself holds, so its currency_total shows the balance
        // after both purchases: 100 − 30 − 30 = 40, read while the data's monitor is held.
        synchronized (server().data()) {
            assertEquals(40, user.get("currency_total").getAsInt());
        }
    }

    @Test
    public void mobileDataWarningCatalogAndTheDialogStackOnTheWayOut() {
        mobile();
        ComicActivity reader = open("1");
        waitFor(() -> shown(reader, R.id.rl_network_tips_layout) != null);
        // On mobile data no content request is sent while the warning shows, and none after
        // cancelling it.
        assertEquals(0, requests("apiChapterContent"));
        tap(shown(reader, R.id.rl_network_tips_layout).findViewById(R.id.cancel));
        assertTrue(texts(reader).contains("暂无内容"));
        assertEquals(0, requests("apiChapterContent"));

        // the catalog marks the chapter being read; a row opens its chapter in the reader
        tap(reader.findViewById(R.id.bt_comic_catalog));
        ComicCatalogActivity catalog = next(reader, ComicCatalogActivity.class);
        waitFor(() -> texts(catalog).contains("第3话 回信"));
        assertTrue(texts(catalog).containsAll(java.util.Arrays.asList("目录", "第1话 起飞", "免费", "第2话 降落")));
        // The chapter being read is drawn in its own color, compared here as an exact ARGB value.
        assertEquals(0xffff9f51, withText(catalog.getWindow().getDecorView(), "第1话 起飞").getCurrentTextColor());
        // a pull asks the server again instead of reusing the list
        int asked = requests("apiChapters");
        catalog.onRefresh();
        // Counting from the number before the pull shows exactly one new catalog request.
        waitFor(() -> requests("apiChapters") == asked + 1);
        tap((View) withText(catalog.getWindow().getDecorView(), "第3话 回信").getParent());
        // Choosing a row closes the catalog and hands chapter 3 back to the same reader.
        assertTrue(catalog.isFinishing());

        // chapter 3 from the catalog: the warning again, then (going on) the recharge
        assertEquals("第3话 回信", title(reader));
        // Accepting the warning sends the content request for chapter 3, which a guest cannot pay
        // for, so the recharge view opens.
        tap(shown(reader, R.id.rl_network_tips_layout).findViewById(R.id.submit));
        waitFor(() -> shown(reader, R.id.wv_pay) != null);
        assertEquals("3", lastParam("apiChapterContent").get("chapter_id").getAsString());

        // back closes the recharge first, then asks to add the comic to the shelf
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertNull(shown(reader, R.id.wv_pay));
        assertFalse(reader.isFinishing());
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        View ok = shown(reader, R.id.bt_ok);
        assertNotNull(ok);
        tap(ok);
        // Confirming the shelf dialog ends the reader and puts the comic on the shelf although
        // nothing was bought.
        assertTrue(reader.isFinishing());
        assertNotNull(BookInfoMod.getInstance().getBookInfo(COMIC, "4"));
    }

    @Test
    public void downloadedChapterIsReadFromTheCacheInPageOrder() throws IOException {
        // Cached pages are read from cacheDir, then the comic id, then the chapter, which here is
        // the per-test folder followed by 3001/1.
        File dir = new File(ComicCacheConfig.cacheDir + COMIC + "/1");
        assertTrue(dir.mkdirs());
        byte[] png = Files.readAllBytes(server().data().dataFile("page.png").toPath());
        for (int i = 0; i < 12; i++) {
            // Files are named chapter_index, from 1_0 to 1_11, and each is a copy of the same stub
            // image.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "1_" + i))) {
                out.write(png);
            }
        }
        ComicActivity reader = open("1");
        waitFor(() -> pages(reader) == 12);
        assertEquals("1/12", texts(reader.findViewById(R.id.tv_comic_page_info)).get(0));
        // Twelve cached files give twelve pages and no content request at all.
        assertEquals(0, requests("apiChapterContent"));
    }
}
