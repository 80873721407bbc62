/*
 * Drives the reading screen through a ReaderRobot for each test, with books from book and
 * localBook. Their chapters come from the stub server, and some tests change its data before
 * opening (a chapter's vip flag, a book's VIP price). Chapter loads and purchases go over HTTP, so
 * the tests wait with idleUntil and then check the shown text, chapter id, panels and toasts. They
 * also check the shelf database, recent records, shared preferences and the user's balance on the
 * server.
 */
package org.geometerplus.android.fbreader;

import static org.geometerplus.android.fbreader.ReaderRobot.book;
import static org.geometerplus.android.fbreader.ReaderRobot.idle;
import static org.geometerplus.android.fbreader.ReaderRobot.idleUntil;
import static org.geometerplus.android.fbreader.ReaderRobot.localBook;
import static org.geometerplus.android.fbreader.ReaderRobot.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;

import com.alretec.reader.R;
import com.alretec.reader.activity.read.Comment;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.download.BookDownloader;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.entities.RecentRecord;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.RecentRecordMod;
import com.alretec.reader.models.TushuInfoMod;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.util.DensityUtil;
import com.alretec.reader.util.FileUtils;
import com.google.gson.JsonObject;
import com.tencent.tinker.loader.app.TestTinkerApplication;

import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reading screen as the open paths start it (extra "book", action "action.fromShelf" or
 * "action.fromBookStore"), its chapters from the stub server and the panels of its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FBReaderTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own robot.
     */
    private final ReaderRobot robot = new ReaderRobot();

    @After
    public void tearDown() {
        // Runs after each test, including a failing one; shelfBookLeavesAtOnce also closes the
        // robot itself partway through and then opens again.
        robot.close();
    }

    // ---- opening and leaving

    @Test
    public void opensShelfBookAtItsSavedChapter() {
        // Saved at chapter "2", so the text checked below proves the reader starts there and not
        // at the first chapter.
        BaseBook saved = book(1001, "0");
        saved.setChapterID("2");
        BookInfoMod.getInstance().addBookToShelf(saved, BookInfoMod.TypeOfAddBook.Manual);
        // as ShelfController.openBook: the database copy goes to the reader
        robot.open(BookInfoMod.getInstance().getBookInfo(1001, "0"), "action.fromShelf");

        assertEquals("阿明把外婆留下的工具箱搬到街口，挂上了一块写着修灯的木牌。", robot.text());
        assertEquals("第二章 修灯铺", robot.app().Model.getBookReader2FB().getChapterName());
    }

    @Test
    public void storeBookLeftWithAddToShelfKeepsChapterAndOpenTime() {
        robot.open(book(1002, "0"), "action.fromBookStore");
        assertEquals("警报响起的时候，导航屏上的航线已经变成了一条断开的虚线。", robot.text());

        // the book is not on the shelf, so leaving asks first
        robot.reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        robot.assertShowing(ReadingExitReadingPopup.ID);
        robot.click(R.id.buy_exit_reading_confirm_buti);

        assertTrue(robot.reader.isFinishing());
        assertEquals("已加入到书架", ShadowToast.getTextOfLatestToast());
        BaseBook kept = BookInfoMod.getInstance().getBookInfo(1002, "0");
        // The store book is stored on confirming the exit, with the chapter it was left at and a
        // nonzero open time.
        assertEquals("1", kept.getChapterID());
        assertTrue(Long.parseLong(kept.getOpenTime()) > 0);
    }

    @Test
    public void shelfBookLeavesAtOnceWithItsProgressSaved() {
        BookInfoMod.getInstance().addBookToShelf(book(1001, "0"), BookInfoMod.TypeOfAddBook.Manual);
        robot.open(BookInfoMod.getInstance().getBookInfo(1001, "0"), "action.fromShelf");
        robot.tapMenu();
        robot.click(R.id.tv_right);
        // The chapter arrives from the server, so the test waits until the reader reports chapter
        // "2".
        idleUntil(() -> "2".equals(robot.chapterId()));

        robot.tapMenu();
        robot.click(R.id.bar_back_tv);
        assertTrue(robot.reader.isFinishing());
        // Closed here so the checks below read what the leave path saved, not live reader state.
        robot.close();
        assertEquals("2", BookInfoMod.getInstance().getBookInfo(1001, "0").getChapterID());
        // Only one book was read in this test, so the first recent record is expected to be it.
        RecentRecord record = RecentRecordMod.getInstance().loadRecentRecords().get(0);
        assertEquals(1001, record.getBookId());
        assertEquals("2", record.getChapter());

        // opened again from the shelf, it goes on where it was left
        robot.open(BookInfoMod.getInstance().getBookInfo(1001, "0"), "action.fromShelf");
        assertEquals("2", robot.chapterId());
    }

    @Test
    public void localFileBookShowsItsTextWithoutChapters() throws Exception {
        robot.open(localBook("旧信", "雨巷十七号的门没有锁。\n信就放在窗台上。"), "action.fromShelf");
        assertEquals("雨巷十七号的门没有锁。\n信就放在窗台上。", robot.text());

        robot.tapMenu();
        // A local file has nothing to buy, so the pay entry of the menu is hidden.
        assertEquals(View.INVISIBLE, robot.view(R.id.bar_pay_tv).getVisibility());
        robot.click(R.id.tv_right);
        assertEquals("本章已是最后一章", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localBookSliderStandsAtThePageShownAndOpensThePageItIsDraggedTo() throws Exception {
        // 600 repeated lines fill several pages; a tap at 0.9 of the width turns forward one page.
        robot.open(localBook("长信", "雨巷十七号的门没有锁，信就放在窗台上。\n".repeat(600)), "action.fromShelf");
        robot.tap(0.9f);
        int total = robot.app().BookTextView.pagePosition().Total;
        assertEquals(2, robot.app().BookTextView.pagePosition().Current);
        assertTrue(total > 5);

        robot.tapMenu();
        SeekBar slider = robot.view(R.id.st_slider);
        // The slider is zero-based over pages: max is Total − 1 and page 2 shows as progress 1.
        // The title is Current × 100 / Total with two decimals; for example, Total 10 gives 200 /
        // 10 = 20.00%.
        assertEquals(total - 1, slider.getMax());
        assertEquals(1, slider.getProgress());
        assertEquals(String.format("%.2f%%", 200f / total), robot.textOf(R.id.progress_title));

        // setProgress on its own does not reach the listener as a user drag, so the test calls
        // onProgressChanged with fromUser true. Progress 4 opens page 5, so with Total 10 the
        // title reads 50.00%.
        slider.setProgress(4);
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 4, true);
        assertEquals(5, robot.app().BookTextView.pagePosition().Current);
        assertEquals(String.format("%.2f%%", 500f / total), robot.textOf(R.id.progress_title));
    }

    @Test
    public void readerWithoutTheSettingsPermissionAsksForItAndCloses() {
        // Denies the write-settings app op for this app's uid and package, so the reader is
        // started without that permission.
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                        RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ERRORED);
        robot.start(book(1001, "0"), "action.fromShelf");
        assertTrue(robot.reader.isFinishing());
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, robot.nextStarted().getAction());
    }

    // ---- chapters

    @Test
    public void menuTurnsChaptersAndStopsAtTheFirst() {
        robot.open(book(1001, "0"), "action.fromShelf");
        robot.tapMenu();
        robot.click(R.id.tv_right);
        idleUntil(() -> "2".equals(robot.chapterId()));
        assertEquals("阿明把外婆留下的工具箱搬到街口，挂上了一块写着修灯的木牌。", robot.text());

        // The first press goes back to chapter "1"; the second is refused there with a toast, and
        // the chapter does not change.
        robot.click(R.id.tv_left);
        idleUntil(() -> "1".equals(robot.chapterId()));
        robot.click(R.id.tv_left);
        assertEquals("1", robot.chapterId());
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());

        // the slider names the chapter while dragged and opens it when let go
        SeekBar slider = robot.view(R.id.st_slider);
        // Three chapters give max 2: progress n stands for chapter n + 1, so progress 1 below
        // names and opens chapter "2".
        assertEquals(2, slider.getMax());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(slider);
        slider.setProgress(1);
        drag.onProgressChanged(slider, 1, true);
        assertEquals("第二章 修灯铺", robot.textOf(R.id.progress_chapterName));
        drag.onStopTrackingTouch(slider);
        idleUntil(() -> "2".equals(robot.chapterId()));
    }

    @Test
    public void menuNextChapterBeforeAnyChapterOpenedKeepsTheReader() {
        BaseBook book = book(1001, "0");
        book.setChapterID("3");
        robot.start(book, "action.fromShelf");
        // Chapter 3 is paid, so the payment panel stands in for its text and no chapter is open
        // yet.
        robot.waitForPanel(ReadingPaymentPopup.ID);
        // the user leaves the payment unpaid and asks for the next chapter from the menu
        robot.tapMenu();
        robot.click(R.id.tv_right);
        // With no chapter open, the next-chapter request changes nothing and must not close the
        // reader.
        assertEquals(null, robot.chapterId());
        assertFalse(robot.reader.isFinishing());
    }

    @Test
    public void pageTurnPastTheLastChapterShowsTheBookOverPanel() {
        // Makes the book's second chapter entry free, so chapter "2" opens without payment and a
        // page turn runs past the book's end.
        TestTinkerApplication.server().data().book(1002).getAsJsonArray("chapters")
                .get(1).getAsJsonObject().addProperty("vip", 0);
        BaseBook book = book(1002, "0");
        book.setChapterID("2");
        robot.open(book, "action.fromShelf");

        robot.tap(0.9f);
        robot.waitForPanel(BookOverPopup.ID);
        assertEquals(FBReader.READER_STATUS.Last, robot.reader.nextStatus);
        assertEquals("已经是最后一章了，作者正在努力更新中", robot.textOf(R.id.book_over_title));
        // The grid's books load after the panel shows, so the test waits for them.
        idleUntil(() -> robot.<GridView>view(R.id.book_over_grid).getCount() > 0);
    }

    // ---- paying

    @Test
    public void paidChapterAsksToPayAndTooLowBalanceOpensTopUp() {
        BaseBook book = book(1001, "0");
        book.setChapterID("3");
        robot.start(book, "action.fromShelf");
        robot.waitForPanel(ReadingPaymentPopup.ID);
        assertEquals("第三章 第一位客人", robot.textOf(R.id.read_chapter_down_singlechaptername_tv_id));
        // The price of chapter 3 from the server data; no one is signed in here.
        assertEquals("10书币", robot.textOf(R.id.read_chapter_down_commonprice_tv_id));

        robot.click(R.id.read_chapter_pop_buy_btn_id);
        robot.waitForPanel(ReadingChargePopup.ID);
        // With no balance, buying opens the top-up panel and still leaves no chapter open.
        assertEquals(null, robot.chapterId());
        assertTrue(shadowOf(robot.<WebView>view(R.id.reading_charge_web_view)).getLastLoadedUrl()
                .startsWith(TestTinkerApplication.server().baseUrl() + "app/index.php?c=payment&a=pop"));
    }

    @Test
    public void paidChapterBoughtWithBalanceOpensAndKeepsAutoBuy() {
        // signIn returns the server's user object, so balance changes made over HTTP show in it
        // directly.
        JsonObject user = signIn(30);
        BaseBook book = book(1001, "0");
        book.setChapterID("3");
        BookInfoMod.getInstance().addBookToShelf(book, BookInfoMod.TypeOfAddBook.Manual);
        robot.start(BookInfoMod.getInstance().getBookInfo(1001, "0"), "action.fromShelf");
        robot.waitForPanel(ReadingPaymentPopup.ID);
        // Auto-buy is ticked by default, and buying with the box ticked stores "1" on the shelf
        // copy.
        assertTrue(robot.<CheckBox>view(R.id.read_checkBox_id).isChecked());

        robot.click(R.id.read_chapter_pop_buy_btn_id);
        idleUntil(() -> "3".equals(robot.chapterId()));
        assertEquals("第一位客人提着一盏不会亮的船灯，说它曾经照亮过整条河。", robot.text());
        // 30 − 10 for chapter 3 leaves 20.
        assertEquals(20, user.get("currency_total").getAsInt());
        assertEquals("1", BookInfoMod.getInstance().getBookInfo(1001, "0").getIsAutoBuyNext());
    }

    @Test
    public void autoBuyBookTakesTheNextPaidChapterWithoutAsking() {
        JsonObject user = signIn(30);
        BaseBook book = book(1001, "0");
        book.setChapterID("2");
        book.setIsAutoBuyNext("1");
        robot.open(book, "action.fromShelf");

        robot.tap(0.9f);
        // With auto-buy set and a balance of 30, turning past chapter 2 buys chapter 3 with no
        // panel: 30 − 10 = 20.
        idleUntil(() -> "3".equals(robot.chapterId()));
        assertEquals(null, robot.panel());
        assertEquals(20, user.get("currency_total").getAsInt());
    }

    @Test
    public void batchDownloadQuotesAndBuysWhatTheBalanceCovers() {
        robot.open(book(1001, "0"), "action.fromShelf");
        robot.tapMenu();
        robot.click(R.id.bar_pay_tv);
        robot.assertShowing(ReadingTopBatchPopup.ID);
        robot.click(R.id.read_pop_buy_10_btn_id);
        // nobody signed in: no balance, so the quote leads to the top-up
        robot.waitForPanel(ReadingChargePopup.ID);

        // The second pass signs in with 15, and the same ten-chapter request now brings the batch
        // quote instead of the top-up.
        JsonObject user = signIn(15);
        robot.tapMenu();
        robot.click(R.id.bar_pay_tv);
        robot.click(R.id.read_pop_buy_10_btn_id);
        robot.waitForPanel(ReadingBatchPaymentPopup.ID);
        assertEquals("3", robot.textOf(R.id.tv_read_batch_download_chapter_all));
        assertEquals("1", robot.textOf(R.id.tv_read_batch_download_charge_cost));
        assertEquals("15", robot.textOf(R.id.tv_read_batch_download_charge_balance));

        robot.click(R.id.btn_read_batch_download_charge);
        idleUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // 15 − 10 leaves 5, both on the server and in the app's shared preferences; the bought
        // chapter is written as 1001/3.txt.
        assertEquals(5, user.get("currency_total").getAsInt());
        assertTrue(FileUtils.existsInAppDir("1001/3.txt"));
        assertEquals(5, MainApplication.getSharePrefer().getInt("currency_total", -1));
    }

    @Test
    public void wholeTushuShowsItsVipPriceAndAsksForTopUp() {
        // a publisher book the store put on the shelf, read by a VIP
        CommonMethod.activateVip(System.currentTimeMillis() / 1000 + 86400);
        // a VIP price other than the 80% the panel shows when it has none
        TestTinkerApplication.server().data().book(2001).addProperty("currencyVip", 450);
        BookDownloader.getInstance().downloadBookInfo(2001, null);
        // downloadBookInfo answers over HTTP, so the test waits until the tushu database holds
        // book 2001.
        idleUntil(() -> TushuInfoMod.getInstance().isTushuInDB("2001"));
        BaseBook book = BookInfoMod.getInstance().getBookInfo(2001, "2");
        book.setChapterID("1");
        robot.open(book, "action.fromShelf");
        assertEquals("雨后的第二天，旧墙的缝隙里长出了三片细小的蕨叶。", robot.text());

        robot.tapMenu();
        robot.click(R.id.bar_pay_tv);
        robot.assertShowing(ReadingFullBuyPopup.ID);
        assertEquals("城市植物笔记", robot.textOf(R.id.wholebook_pop_title));
        assertEquals("600书币", robot.textOf(R.id.wholebook_pop_buy_commonprice_tv));
        // the VIP price the book's info brought
        assertEquals("450书币", robot.textOf(R.id.wholebook_pop_download_vipprice_tv));
        // Clears the app's double-tap guard, so the confirm click right after the menu clicks is
        // not dropped.
        CommonMethod.resetLastCallTime();
        robot.view(R.id.wholebook_payment_confirm_buti).performClick();
        robot.assertShowing(DialogPopup.ID);
        assertEquals("正在下载...", robot.textOf(R.id.control_dialog_popup_tv));
        // The download panel shows first; the low-balance toast comes after the server answers.
        idleUntil(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));

        // a chapter not bought asks for the whole book
        robot.tapMenu();
        robot.click(R.id.tv_right);
        robot.waitForPanel(ReadingFullBuyPopup.ID);
    }

    // ---- reading settings

    @Test
    public void readingSettingsChangeTheViewAndPersist() {
        robot.open(book(1001, "0"), "action.fromShelf");
        // New ViewOptions objects read the stored options, so the values checked below are the
        // persisted ones.
        ZLTextBaseStyle style = new ViewOptions().getTextStyleCollection().getBaseStyle();
        int size = style.FontSizeOption.getValue();
        robot.tapMenu();
        robot.click(R.id.st_option_tv);
        robot.assertShowing(TypeFacePopup.ID);

        robot.click(R.id.font_plus);
        robot.click(R.id.largeLineSpace);
        robot.click(R.id.bg_night);
        robot.click(R.id.up_down);

        ZLTextBaseStyle fresh = new ViewOptions().getTextStyleCollection().getBaseStyle();
        assertEquals(size + 1, fresh.FontSizeOption.getValue());
        assertEquals(String.valueOf(size + 1), robot.textOf(R.id.font_size_content));
        // Index 2 of LineSpaceArray is the value the large line-space button stores.
        assertEquals(ZLTextBaseStyle.LineSpaceArray[2], fresh.LineSpaceOption.getValue());
        assertEquals("defaultDark", new ViewOptions().ColorProfileName.getValue());
        assertEquals(3, MainApplication.getSharePrefer().getInt("bg_index", -1));
        assertEquals(ZLView.CustomAnimation.updown, robot.app().PageTurningOptions.CustomAnimation_2.getValue());

        // the night toggle of the menu goes back to the day theme
        robot.app().hideActivePopup();
        robot.tapMenu();
        robot.click(R.id.toggleDayNight);
        assertEquals("defaultLight", new ViewOptions().ColorProfileName.getValue());
    }

    @Test
    public void brightnessAndFullScreenPanels() {
        robot.open(book(1001, "0"), "action.fromShelf");
        robot.tapMenu();
        robot.click(R.id.st_light_tv);
        AlertDialog brightness = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(brightness.isShowing());
        SeekBar level = findIn(brightness, SeekBar.class);
        // The listener is called directly with progress 100, which becomes day brightness 100,
        // turns off system brightness and sets the window to 100 / 255 ≈ 0.39.
        shadowOf(level).getOnSeekBarChangeListener().onProgressChanged(level, 100, true);
        assertEquals(100, DensityUtil.getBrightnessOptions().dayBrightness.getValue());
        assertFalse(MainApplication.getSharePrefer().getBoolean("is_sys_brightness", true));
        assertEquals(100 / 255f, robot.reader.getWindow().getAttributes().screenBrightness, 0.01f);
        brightness.dismiss();

        robot.tapMenu();
        robot.click(R.id.st_more_tv);
        AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
        // full screen is the default: the box turns it off, and the reader shows its bars
        assertFalse(robot.reader.getShowStatusBarFlag());
        // Unticking full screen must also make the reader report that it shows its status bar.
        findIn(more, CheckBox.class).performClick();
        assertFalse(((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).FullScreenOption.getValue());
        assertTrue(robot.reader.getShowStatusBarFlag());
    }

    // ---- menu entries

    @Test
    public void menuOpensCatalogCommentsDetailAndShare() {
        robot.open(book(1001, "0"), "action.fromShelf");
        robot.tapMenu();
        robot.click(R.id.st_chapter_tv);
        assertEquals("com.alretec.reader.activity.read.CatalogActivity", robot.nextStarted().getComponent().getClassName());

        robot.menuItem("查看评论");
        Intent comments = robot.nextStarted();
        assertEquals(Comment.class.getName(), comments.getComponent().getClassName());
        // Built from the started intent, so the comment page's URL carries url id 5001 and
        // is_tushu=0 for book 1001.
        Comment page = Robolectric.buildActivity(Comment.class, comments).setup().get();
        assertEquals(TestTinkerApplication.server().baseUrl() + "app/index.php?c=comment&a=comment&id=5001&is_tushu=0",
                shadowOf((WebView) page.findViewById(R.id.book_week_integral)).getLastLoadedUrl());

        // a web book's detail is found by its url id
        robot.menuItem("书籍详情");
        Intent detail = robot.nextStarted();
        assertEquals("com.alretec.reader.activity.booklist.BookDetailActivity", detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("detail_book_url_id"));

        robot.menuItem("分享本书");
        AlertDialog platforms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(platforms.isShowing());
        // The first platform starts an intent whose EXTRA_INTENT holds the send: the book's title
        // as subject, and text ending in the share URL for id 5001.
        shadowOf(platforms).clickOnItem(0);
        Intent send = robot.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("青石街的灯", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(CommonMethod.getLibraryShareUrl("5001")));
    }

    @Test
    public void bookmarkAddedFromTheMenuIsFoundAgain() {
        robot.open(book(1001, "0"), "action.fromShelf");
        robot.menuItem("添加书签");
        assertEquals("添加书签成功", ShadowToast.getTextOfLatestToast());
        // After adding, the current position matches a bookmark and the list holds one; removing
        // empties it.
        assertTrue(robot.app().isSameBookmark());
        assertEquals(1, robot.app().getBookmarkList().size());

        robot.menuItem("取消书签");
        assertFalse(robot.app().isSameBookmark());
        assertTrue(robot.app().getBookmarkList().isEmpty());
    }

    /**
     * Searches the dialog's decor view breadth first and returns the first view of the given type,
     * favouring shallower views. It throws an AssertionError when none is found, so a missing
     * control fails the test here.
     */
    private static <T> T findIn(AlertDialog dialog, Class<T> type) {
        android.view.ViewGroup root = (android.view.ViewGroup) dialog.getWindow().getDecorView();
        java.util.ArrayDeque<android.view.View> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            android.view.View v = queue.poll();
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                    queue.add(((android.view.ViewGroup) v).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
