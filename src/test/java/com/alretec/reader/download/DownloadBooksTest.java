/*
 * Runs the book and chapter downloaders against the stub server for an account with no balance.
 * Every callback is collected as a string in heard and asserted in order. next waits until a
 * callback has arrived and takes the oldest, so each request is checked before the next one
 * starts. The web-book test fetches a book's info and catalogue, a free chapter, a paid one with
 * and without buying, and batch info; the other tests cut the network and buy a whole tushu.
 */
package com.alretec.reader.download;

import static com.alretec.reader.frgt.user.ShelfTests.idle;
import static com.tencent.tinker.loader.app.TestTinkerApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alretec.reader.callback2.BatchChapterListener;
import com.alretec.reader.callback2.ChapterDownloadCallback;
import com.alretec.reader.callback2.DownloadPaymentCallback;
import com.alretec.reader.entities.BatchChapterInfo;
import com.alretec.reader.entities.ChapterInfo;
import com.alretec.reader.frgt.user.BookShelfGridFragment;
import com.alretec.reader.frgt.user.ShelfTests;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.models.ChapterInfoMod;
import com.alretec.reader.models.TushuInfoMod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.ErrorCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Book and chapter downloads as the reader and the detail pages call them, on the stub server,
 * for a reader with no balance: free chapters come, paid ones answer unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadBooksTest {

    /** What a downloader reported, in order. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set by the batch listener's success callback; it stays null until that arrives.
     */
    private BatchChapterInfo batch;

    @Before
    public void setUp() throws Exception {
        ShelfTests.freshStart();
    }

    @After
    public void tearDown() {
        idle(0);
    }

    /**
     * Turns each outcome into one line that includes the chapter and price, so a buy prompt and an
     * unpaid answer can be told apart.
     */
    private final DownloadPaymentCallback payment = new DownloadPaymentCallback() {
        public void onPayment(String chapter, String book, int price) {
            heard.add("payment " + chapter + " " + price);
        }

        public void onDownloadSuccess(String chapter, Object book) {
            heard.add("success " + chapter);
        }

        public void onDownloadError(int status, String message) {
            heard.add("error " + status + " " + message);
        }

        public void onBuy(String chapter, int price, int balance, Object info) {
            heard.add("buy " + chapter + " " + price);
        }
    };

    private String next() {
        // Waits on the idle loop until a callback has arrived, then removes the oldest, so heard
        // works as a queue.
        idleUntil(() -> !heard.isEmpty());
        return heard.remove(0);
    }

    private static File chapter(int book, String chapter) {
        // Where a downloaded chapter is expected on disk: BASE_DIR, the book id, then the chapter
        // id with ".txt".
        return new File(AppConstants.BASE_DIR + "/wtzwReader/file/" + book + "/" + chapter + ".txt");
    }

    @Test
    public void aWebBooksInfoListAndChaptersFreeOrUnpaid() throws Exception {
        DownloadBooks books = DownloadBooks.getInstance();
        books.downLoadBookInfo(1003);
        // The info download is asynchronous, so wait until the book's type "0" row appears.
        idleUntil(() -> BookInfoMod.getInstance().isBookInDB("1003", "0"));
        // the shelf hears of it
        ShelfTests.openShelf();
        // Runs the shelf's pending load, so its grid lists the newly stored book first.
        ShelfTests.runStartedShelfTask();
        assertEquals("雨巷来信", BookShelfGridFragment.getInstance().getGridAdapter().getItems().get(0).getBook().getTitle());

        books.downChapter4NetWork(1001, "0", new ChapterDownloadCallback() {
            public void onDownloadSuccess(ArrayList<ChapterInfo> chapters) {
                heard.add("chapters " + chapters.size());
            }

            public void onDownloadError(int status, String message) {
                heard.add("error " + status);
            }

            public void onServerError(int status, String message) {
                heard.add("server " + status + " " + message);
            }
        });
        assertEquals("chapters 3", next());
        // The three catalogue chapters are now stored, the last being "3".
        assertEquals("3", ChapterInfoMod.getInstance().getLatestChapterId(1001, "0"));

        books.downloadChapter(1001, "1", "青石街的灯", 0, payment);
        assertEquals("success 1", next());
        // Chapter text is stored GBK-encoded, so it is read back with that charset.
        assertTrue(new String(Files.readAllBytes(chapter(1001, "1").toPath()), Charset.forName("GBK")).contains("旧灯"));

        // a paid chapter: asked without buying it answers its price, asked to buy it answers unpaid
        books.downloadChapter(1001, "3", "青石街的灯", 0, payment);
        assertEquals("buy 3 10", next());
        // With the extra argument 1 the request asks to buy, and with no balance the answer is the
        // payment callback with the price; no chapter file is written.
        books.downloadChapter(1001, "3", "青石街的灯", 0, 1, payment);
        assertEquals("payment 3 10", next());
        assertTrue(!chapter(1001, "3").exists());

        books.getBatchChapterInfo(1001, "1", 3, new BatchChapterListener() {
            public void onFinish() {
            }

            public void onSuccess(BatchChapterInfo info) {
                batch = info;
            }

            public void onIsFree() {
            }

            public void onError(int status, String message) {
                heard.add("error " + status + " " + message);
            }
        });
        idleUntil(() -> batch != null || !heard.isEmpty());
        // The batch info reports a money of 0, and no error arrived.
        assertEquals(0, batch.getMoney());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void aChapterAskedForWithoutANetworkAnswersAnError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are marked disconnected, so no network type is available.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        DownloadBooks.getInstance().downloadChapter(1001, "1", "青石街的灯", 0, payment);
        // The error carries code 100000 with its message from ErrorCodes.
        assertEquals("error 100000 " + ErrorCodes.MESSAGES.get(100000), next());
    }

    @Test
    public void aTushuIsBoughtWholeAndAnswersUnpaid() {
        BookDownloader tushu = BookDownloader.getInstance();
        tushu.downloadBookInfo(2001, null);
        // Waits for both the shelf row under type "2" and the tushu's own record.
        idleUntil(() -> BookInfoMod.getInstance().isBookInDB("2001", "2") && TushuInfoMod.getInstance().isTushuInDB("2001"));

        tushu.downloadContent(2001, "1", payment);
        assertEquals("success 1", next());
        assertTrue(chapter(2001, "1").exists());
        tushu.downloadContent(2001, "2", payment);
        // Chapter 2 answers a buy prompt at price 0 per chapter; buyBook then answers payment with
        // a null chapter and the whole book's price, 600.
        assertEquals("buy 2 0", next());
        tushu.buyBook(2001, payment);
        assertEquals("payment null 600", next());
    }
}
