/*
 * Checks the book detail screen, opened from the store feed, by intent through open, or from a
 * link. open launches through StoreFlow and waits until the title is filled, so every field read
 * after it comes from a loaded page. Most taps are checked through the intents the page records.
 * The download and comic tests also read the shelf in BookInfoMod, and the comic test reads the
 * server's stored user data. setUp mounts external storage, and tearDown closes every screen
 * StoreFlow opened.
 */
package com.alretec.reader.activity.booklist;

import static com.alretec.reader.frgt.user.StoreFlow.follow;
import static com.alretec.reader.frgt.user.StoreFlow.launch;
import static com.alretec.reader.frgt.user.StoreFlow.requests;
import static com.alretec.reader.frgt.user.StoreFlow.row;
import static com.alretec.reader.frgt.user.StoreFlow.tap;
import static com.alretec.reader.frgt.user.StoreFlow.text;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.alretec.reader.MainActivity;
import com.alretec.reader.activity.BrowserFrgtActivity2;
import com.alretec.reader.activity.user.LoginActivity;
import com.alretec.reader.activity.vip.VIPPrivilegesActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.bookcomment.activity.BookCommentActivity;
import com.alretec.reader.bookcomment.activity.BookCommentToUserActivity;
import com.alretec.reader.entities.BaseBook;
import com.alretec.reader.models.BookInfoMod;
import com.alretec.reader.util.AppConstants;
import com.alretec.reader.util.CommonMethod;

import org.geometerplus.android.fbreader.FBReader;
import com.alretec.reader.R;
import com.alretec.reader.frgt.user.StoreFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** J8: a book's detail page, opened from the store feed, and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers sizes for the external storage root in the order blocks, free, available, so
        // storage checks find space there.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 80000, 80000);
    }

    @After
    public void tearDown() {
        StoreFlow.closeAll();
    }

    /**
     * Book id and book type go in as string extras, and waiting on a non-empty title means the
     * detail response has been shown.
     */
    public static BookDetailActivity open(String id, String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        i.putExtra("detail_book_url_id", id);
        i.putExtra("book_type", type);
        BookDetailActivity detail = launch(BookDetailActivity.class, i);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.book_title).length() > 0);
        return detail;
    }

    static String shown(BookDetailActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void theFeedsBookShowsItsDetail() {
        MainActivity main = StoreFlow.openStore();
        tap(row(StoreFlow.feed(), 1));
        BookDetailActivity detail = follow(main, BookDetailActivity.class);
        waitFor(() -> shown(detail, R.id.book_title).length() > 0);
        assertEquals("青石街的灯", shown(detail, R.id.book_title));
        assertEquals("作者 ：林远", shown(detail, R.id.author));
        assertEquals("完结", shown(detail, R.id.status));
        assertEquals("8.6分", shown(detail, R.id.score));
        assertEquals("字数 ：1200字", shown(detail, R.id.word_or_price));
        assertEquals("共3章", shown(detail, R.id.chapterlist_total));
        assertEquals("作者的其他作品", shown(detail, R.id.recommend_title_1));
        assertEquals("雨巷来信", shown(detail, R.id.recommend_book_title_1));
        assertEquals("星海航线", shown(detail, R.id.recommend_book_title_part2_1));
        // The detail is asked for once; the click request is waited on because it may come after
        // the page shows.
        assertEquals(1, requests("c=detail&a=apiIndex", "id=5001").size());
        waitFor(() -> requests("c=detail&a=apiClick", "bookType=0&id=5001").size() == 1);
    }
    @Test
    public void descriptionChaptersCommentsAndOtherBooks() {
        BookDetailActivity detail = open("5001", "0");
        android.widget.TextView desc = (android.widget.TextView) detail.findViewById(R.id.tv_description);
        // The description starts at 3 lines, and each tap switches it between 3 and 50.
        assertEquals(3, desc.getMaxLines());
        tap(desc);
        assertEquals(50, desc.getMaxLines());
        tap(desc);
        assertEquals(3, desc.getMaxLines());

        tap(detail.findViewById(R.id.ll_chapterlist_entry));
        Intent chapters = shadowOf(detail).getNextStartedActivity();
        assertEquals(BrowserFrgtActivity2.class.getName(), chapters.getComponent().getClassName());
        // The chapter list opens in the browser screen, and its url ends with id=1001, not the
        // store id 5001.
        assertTrue(chapters.getStringExtra("url").endsWith("c=detail&a=chapter&id=1001"));

        // the first comments show; one opens its replies, the link below opens all
        android.support.v7.widget.RecyclerView firsts = (android.support.v7.widget.RecyclerView) detail.findViewById(R.id.rcv_comment_list);
        // The detail page shows 3 comments.
        assertEquals(3, firsts.getAdapter().getItemCount());
        tap(row(firsts, 0));
        Intent replies = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookCommentToUserActivity.class.getName(), replies.getComponent().getClassName());
        assertEquals("1", replies.getStringExtra("comment_id"));
        assertEquals("去书评区逛逛", shown(detail, R.id.tv_more_comment));
        tap(detail.findViewById(R.id.tv_more_comment));
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("5001", comments.getStringExtra("detail_book_url_id"));
        assertEquals("0", comments.getStringExtra("type"));
        // a guest is sent to sign in before rating
        tap(detail.findViewById(R.id.tv_publish_comment));
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Opening a recommended book closes this page and starts a new one for 5003, instead of
        // stacking a second page.
        tap(detail.findViewById(R.id.recommend_book_cover_1));
        assertTrue(detail.isFinishing());
        Intent other = shadowOf(detail).getNextStartedActivity();
        assertEquals("5003", other.getStringExtra("detail_book_url_id"));
        assertEquals("0", other.getStringExtra("book_type"));
    }

    /** The book's package goes onto the shelf; afterwards the page says so and offers no second download. */
    @Test
    public void downloadToShelfOnce() {
        BookDetailActivity detail = open("5001", "0");
        android.widget.TextView button = (android.widget.TextView) detail.findViewById(R.id.download_to_shelf);
        assertEquals("下载到书架", button.getText().toString());
        tap(button);
        waitFor(() -> "已下载到书架".equals(button.getText().toString()));
        assertFalse(button.isClickable());
        // The shelf finds the book by its store id 5001, while the stored book info is read back
        // under id 1001.
        assertEquals(1, BookInfoMod.getInstance().isExistsInShelf(5001));
        assertEquals("青石街的灯", BookInfoMod.getInstance().getBookInfo(1001, "0").getTitle());
        assertEquals(1, requests("c=book&a=getChapterPackage").size());
        // Every screen is closed, so the second page has to read the downloaded state back from
        // the shelf.
        StoreFlow.closeAll();

        BookDetailActivity again = open("5001", "0");
        android.widget.TextView shown = (android.widget.TextView) again.findViewById(R.id.download_to_shelf);
        assertEquals("已下载到书架", shown.getText().toString());
        assertFalse(shown.isClickable());
    }

    @Test
    public void readingOpensTheReaderAtTheFirstChapter() {
        // the first chapter is not on the device yet
        new java.io.File(AppConstants.appDataDir + "/wtzwReader/file/1002/1.txt").delete();
        BookDetailActivity detail = open("5002", "0");
        tap(detail.findViewById(R.id.free_read));
        // The reader starts only after the chapter fetch, so the test waits for a started intent.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent reader = shadowOf(detail).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        BaseBook book = (BaseBook) reader.getSerializableExtra("book");
        assertEquals(1002, book.getId());
        assertEquals("1", book.getChapterID());
        assertEquals(1, requests("a=getChapterContent2").size());
    }

    @Test
    public void sharingOffersThePlatformsAndSendsTheLink() {
        BookDetailActivity detail = open("5001", "0");
        tap(detail.findViewById(R.id.ib_share_or_comic_download));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(0);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/m/shuku/5001.html"));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains("青石街的灯"));
    }

    /** Opened on its own (the splash's ad links to it), the page goes back to the main screen. */
    @Test
    public void openedFromTheSplashItGoesBackToTheMainScreen() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The link is opened from the application context with the same two flags as in the topic
        // tests. Its recorded intent is then launched by hand.
        CommonMethod.openUrlWithOptions(app, server().baseUrl() + "app/index.php?c=detail&id=5001", true, true);
        BookDetailActivity detail = launch(BookDetailActivity.class, shadowOf(app).getNextStartedActivity());
        waitFor(() -> "青石街的灯".equals(shown(detail, R.id.book_title)));
        // Back from a page opened this way starts MainActivity as well as finishing.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** A guest is offered membership on a members' book; a book free of it offers none. */
    @Test
    public void aMembersBookOffersMembership() {
        BookDetailActivity free = open("5001", "0");
        assertEquals(View.GONE, free.findViewById(R.id.ll_openvip_entry).getVisibility());
        StoreFlow.closeAll();

        BookDetailActivity members = open("5002", "0");
        assertTrue(members.findViewById(R.id.ll_openvip_entry).isShown());
        assertEquals("开通会员服务，免费阅读本书", shown(members, R.id.tv_open_vip));
        tap(members.findViewById(R.id.ll_openvip_entry));
        assertEquals(VIPPrivilegesActivity.class.getName(), shadowOf(members).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPublishBookShowsItsPrice() {
        BookDetailActivity detail = open("2001", "2");
        // Type "2" books are fetched from the publish endpoint, and the price line shows in place
        // of the word count.
        assertTrue(shown(detail, R.id.word_or_price).startsWith("价格 ：600"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_has_comment).getVisibility());
        assertEquals(1, requests("c=publish&a=apiIndex", "id=2001").size());
    }

    /** A comic is added to the shelf, and to the cloud shelf of a signed-in user. */
    @Test
    public void aComicIsAddedToTheCloudShelf() {
        // Writing these preferences stands for signing in with passid 100001.
        MainApplication.getSharePrefer().edit().putInt("passid", 100001).putBoolean("islogin", true)
                .putInt("is_auto_register", 0).commit();
        // Type "4" is the comic; its button adds the book to the shelf at once, without a
        // download.
        BookDetailActivity detail = open("3002", "4");
        android.widget.TextView button = (android.widget.TextView) detail.findViewById(R.id.download_to_shelf);
        tap(button);
        assertEquals("已加入到书架", button.getText().toString());
        assertTrue(BookInfoMod.getInstance().isBookInDB("3002", "4"));
        // The cloud add is sent after the tap, so the test waits for it.
        waitFor(() -> requests("a=add").size() == 1);
        com.google.gson.JsonArray dm = server().data().userByPassid(100001).getAsJsonObject("shelf").getAsJsonArray("dm");
        // The server's dm array is used as the failure message so a mismatch shows what is stored.
        assertTrue(dm.toString(), dm.contains(new com.google.gson.JsonPrimitive(3002)));
    }
}
