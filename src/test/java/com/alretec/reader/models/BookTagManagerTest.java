/*
 * Drives tag weighting end to end against the in-process test server. A signed-in reader with
 * coins downloads chapters of book 1001, and the manager keeps its counts in shared preferences
 * under tag_count_value as "tag,weight" pairs joined by ';'. A push time backdated by a day,
 * followed by pausing the main screen, sends the counts to the server's shelf.tags state and
 * clears them locally. The second test opens chapters in the reader and checks that a store book
 * adds weight while a local book adds none. Each test starts from a fresh app with the manager
 * singleton cleared.
 */
package com.alretec.reader.models;

import static com.tencent.tinker.loader.app.TestTinkerApplication.httpCalls;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.user.UserTests;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.callback2.DownloadPaymentCallback;
import com.alretec.reader.download.DownloadBooks;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.frgt.user.ShelfTests;
import com.alretec.reader.frgt.user.StoreFlow;
import com.alretec.reader.util.importer.ZipImporterTest;
import com.google.gson.JsonObject;

import org.geometerplus.android.fbreader.ReaderRobot;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading-preference tags: each chapter bought adds the server's weight to the book's tags, and
 * once a day, when the app goes to the background, the counts go to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTagManagerTest {

    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. The L suffix keeps the product a
     * long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Callback events of the current buy, in arrival order. buy clears the list so only its own
     * download's events are checked.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ShelfTests.freshStart();
        // Nulling the static instance makes getInstance take its first-start path again, so each
        // test sees its own getScore request.
        ShelfTests.setStatic(BookTagManager.class, "instance", null);
    }

    private final DownloadPaymentCallback listener = new DownloadPaymentCallback() {
        public void onPayment(String chapter, String book, int price) {
            heard.add("payment");
        }

        public void onDownloadSuccess(String chapter, Object book) {
            heard.add("success " + chapter);
        }

        public void onDownloadError(int status, String message) {
            heard.add("error");
        }

        public void onBuy(String chapter, int price, int balance, Object info) {
            heard.add("buy");
        }
    };

    /**
     * Downloads one chapter of book 1001 and waits for any callback. It then requires the first
     * event to be success for this chapter, so a payment prompt or an error fails here.
     */
    private void buy(String chapter) {
        heard.clear();
        DownloadBooks.getInstance().downloadChapter(1001, chapter, "青石街的灯", 0, 1, listener);
        idleUntil(() -> !heard.isEmpty());
        assertEquals("success " + chapter, heard.get(0));
    }

    @Test
    public void boughtChaptersWeighTheBooksTagsAndTheCountsGoUpOnceADay() {
        JsonObject user = UserTests.signIn(100001);
        synchronized (server().data()) {
            user.addProperty("currency_total", 100); // the reader's own coins pay for the chapter
        }
        DownloadBooks.getInstance().downLoadBookInfo(1001);
        idleUntil(() -> BookInfoMod.getInstance().isBookInDB("1001", "0"));
        // the first start takes the weights from the server (a bought chapter weighs 30)
        BookTagManager.getInstance();
        // Waits until the score request was sent and no HTTP call is still running, so the weights
        // are loaded before any chapter is bought.
        idleUntil(() -> server().requests().stream().anyMatch(r -> r.contains("a=getScore")) && httpCalls() == 0);
        ShelfTests.idle(500);

        buy("3");
        // The order of the pairs in the stored string is not fixed, so both orders are accepted.
        idleUntil(() -> "温情,30;成长,30".equals(counts()) || "成长,30;温情,30".equals(counts()));
        // a free chapter weighs nothing
        buy("1");
        // Idles before counting. Two pairs still means chapter 1 added no new tag, though this
        // does not recheck the weights of 30.
        ShelfTests.idle(0);
        assertEquals(2, counts().split(";").length);

        // a day later the app goes to the background: the counts go to the server and are cleared
        MainApplication.getSharePrefer().edit().putLong("pushing_tag_count_success_time", System.currentTimeMillis() - DAY - 1000).commit();
        ActivityController<MainActivity> main = ShelfTests.openShelf();
        // Pausing the main screen is the background trigger. The stored push time is more than DAY
        // old (one day plus a second), so the once-a-day push is due.
        main.pause();
        // Server-side tag store keyed by passid. The test polls this object until the reader's
        // entry appears.
        JsonObject tags = server().data().state("shelf.tags", JsonObject::new);
        idleUntil(() -> tags.has("100001"));
        assertEquals(30, tags.getAsJsonObject("100001").get("温情").getAsInt());
        assertEquals(30, tags.getAsJsonObject("100001").get("成长").getAsInt());
        // After a successful push, both the local counts and the pending pushed value are removed.
        idleUntil(() -> counts() == null && MainApplication.getSharePrefer().getString("pushing_tag_count_value", null) == null);
        main.stop().destroy();
    }

    @Test
    public void openedChaptersOfAStoreBookWeighItsTagsAndALocalBookNothing() throws Exception {
        ReaderRobot robot = new ReaderRobot();
        // A local book tagged 温情 is opened and closed first. The final counts hold only 20 for
        // each tag, which shows this opening added nothing.
        BaseBook local = ReaderRobot.localBook("旧信", "雨巷十七号的门没有锁。");
        local.setPtag("温情");
        robot.open(local, "action.fromShelf").close();

        ZipImporterTest.downloadToShelf("5001", "0");
        robot.open(BookInfoMod.getInstance().getBookInfo(1001, "0"), "action.fromShelf");
        // The menu's tv_right button moves on to the next chapter. Waiting for chapter id "2"
        // confirms the reader switched.
        robot.tapMenu();
        robot.click(R.id.tv_right);
        idleUntil(() -> "2".equals(robot.chapterId()));
        ShelfTests.idle(0);
        // Opening a chapter weighs 20 here, against 30 for a bought chapter. The message shows the
        // actual string when the assertion fails.
        assertTrue(counts(), "温情,20;成长,20".equals(counts()) || "成长,20;温情,20".equals(counts()));
        robot.close();
        StoreFlow.closeAll();
    }

    /**
     * Null when nothing has been counted yet, or after a push has cleared the counts.
     */
    private static String counts() {
        return MainApplication.getSharePrefer().getString("tag_count_value", null);
    }
}
