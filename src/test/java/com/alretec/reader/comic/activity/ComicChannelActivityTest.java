/*
 * Tests drive the comic channel screen under Robolectric, opening it through the deep link from a
 * fresh host activity and waiting until the shared test server's modules are shown. One test
 * checks the banner's timed turning and the taps that open a comic's detail. Another follows the
 * detail to its download screen and the reader. A third checks the copy of the channel kept in
 * shared preferences when apiIndex fails. closeAll runs after every test.
 */
package com.alretec.reader.comic.activity;

import static com.alretec.reader.CommunityFlow.requests;
import static com.alretec.reader.comic.ComicFlow.closeAll;
import static com.alretec.reader.comic.ComicFlow.host;
import static com.alretec.reader.comic.ComicFlow.idle;
import static com.alretec.reader.comic.ComicFlow.next;
import static com.alretec.reader.comic.ComicFlow.server;
import static com.alretec.reader.comic.ComicFlow.tap;
import static com.alretec.reader.comic.ComicFlow.texts;
import static com.alretec.reader.comic.ComicFlow.waitFor;
import static com.alretec.reader.comic.ComicFlow.wifi;
import static com.alretec.reader.comic.ComicFlow.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alretec.reader.R;
import com.alretec.reader.activity.booklist.BookDetailActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.util.CommonMethod;
import com.alretec.reader.views.banner.ConvenientBanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * The comic channel the store's "reader://comicIndex" link opens: banners, text links and module
 * rows from comic/apiIndex, kept for the next visit, and the entries that open a comic.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicChannelActivityTest {

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * The host activity that launched the most recent channel; every call to open replaces it.
     */
    private static Activity from;

    /**
     * Launches the deep link from a new host and returns the ComicChannelActivity that host
     * started next; its content may not have loaded yet, so callers wait on its texts.
     */
    private static ComicChannelActivity open() {
        from = host();
        CommonMethod.openDeepLink(from, "reader://comicIndex");
        return next(from, ComicChannelActivity.class);
    }

    /** The screen `activity` started last is the comic's detail. */
    private static void assertOpensDetail(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees only later
        // starts; that is why this check can run twice on one channel.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The comic id 3001 is searched in the extras' string form, so the check does not depend
        // on which extra key holds it.
        assertTrue(intent.getExtras().toString(), intent.getExtras().toString().contains("3001"));
    }

    @Test
    public void channelShowsTheServersModulesAndItsEntriesOpenTheComic() {
        ComicChannelActivity channel = open();
        // The last module's title is waited for, so the rows above it are already on screen when
        // the assertions run.
        waitFor(() -> texts(channel).contains("编辑推荐"));
        assertTrue(texts(channel).toString(), texts(channel).containsAll(Arrays.asList(
                "漫画频道", "新连载《纸飞机》第3话上线", "热门连载", "纸飞机", "灯塔猫", "编辑推荐", "守灯塔的老人和一只会看潮汐的猫。", "治愈")));
        View banner = channel.findViewById(R.id.convenientbanner);
        assertTrue(banner.isShown());

        // banners turn every 3 s; turning opens nothing
        ViewPager pages = ((ConvenientBanner) banner).getViewPager();
        // Advancing the main looper clock by 3100 ms passes exactly one 3 s turn, moving the pager
        // from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, pages.getCurrentItem());
        // The channel itself has started nothing so far; the host, not the channel, started the
        // channel.
        assertNull(shadowOf(channel).getNextStartedActivity());

        // a module entry, then the first banner, open the comic's detail
        tap((View) withText(channel.getWindow().getDecorView(), "纸飞机").getParent());
        // Tapping the module cell (the parent of the title text) opens the detail.
        assertOpensDetail(channel);
        pages.setCurrentItem(0, false);
        // setCurrentItem without smooth scrolling jumps straight back; idle lets the layout settle
        // before the children are inspected.
        idle();
        // Pager children are not ordered by page, so the child whose left edge equals the scroll
        // offset is the visible page; otherwise child 1 is taken as the visible one.
        tap(pages.getChildAt(0).getLeft() == pages.getScrollX() ? pages.getChildAt(0) : pages.getChildAt(1));
        assertOpensDetail(channel);
        // An empty failure list means the server answered every request the screens made.
        assertTrue(server().failures().toString(), server().failures().isEmpty());
    }

    @Test
    public void theComicsDetailOpensItsDownloadsAndTheReader() {
        wifi();
        ComicChannelActivity channel = open();
        waitFor(() -> texts(channel).contains("编辑推荐"));
        tap((View) withText(channel.getWindow().getDecorView(), "纸飞机").getParent());
        // Unlike assertOpensDetail, next returns the started detail activity so the test can keep
        // driving it.
        BookDetailActivity detail = next(channel, BookDetailActivity.class);
        waitFor(() -> texts(detail).contains("一架纸飞机从教室窗口飞出去之后的故事。"));

        tap(detail.findViewById(R.id.ib_share_or_comic_download));
        ComicDownloadActivity downloads = next(detail, ComicDownloadActivity.class);
        waitFor(() -> texts(downloads).contains("添加下载"));
        // External storage is reported as mounted before the reader is opened from the free-read
        // button.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(detail.findViewById(R.id.free_read));
        ComicActivity reader = next(detail, ComicActivity.class);
        // The page counter "1/2" means the first chapter's two pages have loaded.
        waitFor(() -> texts(reader).contains("1/2"));
        assertEquals("第1话 起飞", ((android.widget.TextView) reader.findViewById(R.id.tv_comic_title)).getText().toString());
    }

    @Test
    public void theLastGoodChannelShowsWhenTheServerFails() {
        // without a saved channel, a failed first load shows the error state
        synchronized (server().data()) {
            // Moving the channel response to another key makes the first apiIndex load fail; the
            // lock guards the data that server threads also read.
            server().data().file("comics").add("saved", server().data().file("comics").remove("channel"));
        }
        ComicChannelActivity failed = open();
        waitFor(() -> failed.findViewById(R.id.btnNetFresh).isShown());
        // A failed first load saves nothing.
        assertEquals(null, MainApplication.getSharePrefer().getString("comic_channel_save_data", null));

        synchronized (server().data()) {
            // Putting the response back lets the retry button's reload succeed.
            server().data().file("comics").add("channel", server().data().file("comics").remove("saved"));
        }
        tap(failed.findViewById(R.id.btnNetFresh));
        waitFor(() -> texts(failed).contains("热门连载"));
        String saved = MainApplication.getSharePrefer().getString("comic_channel_save_data", null);
        // A successful load writes the channel data to shared preferences under
        // comic_channel_save_data.
        assertTrue(saved, saved.contains("热门连载"));

        // the next visit shows the saved channel; a failed refresh keeps it on screen
        synchronized (server().data()) {
            // With the response removed and not restored, every later apiIndex call fails.
            server().data().file("comics").remove("channel");
        }
        // The request count taken before opening lets the wait below tell when the refresh has
        // been sent.
        int asked = requests("apiIndex");
        ComicChannelActivity again = open();
        // Waiting for exactly one more request and for the spinner to stop ensures the failed
        // refresh has finished before the screen is checked.
        waitFor(() -> requests("apiIndex") == asked + 1 && !((android.support.v4.widget.SwipeRefreshLayout)
                again.findViewById(R.id.pullrefreshlayout)).isRefreshing());
        assertTrue(texts(again).containsAll(Arrays.asList("热门连载", "纸飞机")));
        assertTrue(!again.findViewById(R.id.btnNetFresh).isShown());
        // The failed refresh leaves the saved copy exactly as it was.
        assertEquals(saved, MainApplication.getSharePrefer().getString("comic_channel_save_data", null));
    }
}
