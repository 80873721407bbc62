/*
 * Drives the store tab end to end under Robolectric: each test opens the store through the
 * StoreFlow helpers, then checks feed rows, banner, tag strip and popups against the test server's
 * data, along with the intents the activity starts and the requests the server logged. The private
 * helpers here only wrap StoreFlow for the feed and its row count. Several tests read a request
 * count before an action and wait for it to grow by exactly one, so they rely on requests being
 * logged in order within one test. Each test ends with StoreFlow.closeAll, the same call the
 * once-a-day tests make before opening the store a second time.
 */
package com.alretec.reader.frgt.user;

import static com.alretec.reader.frgt.user.StoreFlow.follow;
import static com.alretec.reader.frgt.user.StoreFlow.main;
import static com.alretec.reader.frgt.user.StoreFlow.quiet;
import static com.alretec.reader.frgt.user.StoreFlow.requests;
import static com.alretec.reader.frgt.user.StoreFlow.row;
import static com.alretec.reader.frgt.user.StoreFlow.scrollToEnd;
import static com.alretec.reader.frgt.user.StoreFlow.tap;
import static com.alretec.reader.frgt.user.StoreFlow.text;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.user.TelInputActivity;
import com.alretec.reader.adapter.user.RecommendAdapter;
import com.alretec.reader.activity.booklist.BookDetailActivity;
import com.alretec.reader.activity.booklist.BookTagListActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.entities.RecommendEntity;
import com.alretec.reader.views.banner.ConvenientBanner;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;
import com.alretec.reader.webview.JsToJava;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** J1: the store tab (the first tab shown on a first start): its feed, paging, refresh and popups. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so whatever a test opened through StoreFlow is
        // handed back to the helper that closes it.
        StoreFlow.closeAll();
    }

    private static LoadMoreRecycerView feed() {
        return StoreFlow.feed();
    }

    /** Rows of the feed (the list's items but its header and its footer). */
    private static int rows() {
        // The counts of 2, 4 and 7 used throughout the tests are taken through this call, so they
        // count feed items only.
        return StoreFlow.items(feed(), true);
    }

    private static MainActivity openStore() {
        return StoreFlow.openStore();
    }

    @Test
    public void feedPagesToItsEndAndOpensWhatIsTapped() {
        MainActivity main = openStore();
        LoadMoreRecycerView feed = feed();
        // The row at adapter position 1 is checked as the first book of the feed.
        View first = row(feed, 1);
        assertEquals("青石街的灯", text(first, R.id.title));
        assertEquals("林远", text(first, R.id.author));
        ConvenientBanner<?> banner = (ConvenientBanner<?>) RecommendFragment.getInstance().getView().findViewById(R.id.recommend_banner);
        // The banner's pager adapter must hold exactly two pages from the first store response.
        assertEquals(2, banner.getViewPager().getAdapter().getCount());

        // the zone above the feed leads to a publish book by its page address
        LinearLayout zone = (LinearLayout) RecommendFragment.getInstance().getView().findViewById(R.id.recommend_zone_layout);
        // Tapping the zone's first child must start an activity whose extras carry book id 2001
        // and book type 2.
        tap(zone.getChildAt(0));
        // getNextStartedActivity hands back and removes the oldest started intent, so the detail
        // intent read next is the one from tapping the first row.
        Intent publish = shadowOf(main).getNextStartedActivity();
        assertEquals("2001", publish.getStringExtra("detail_book_url_id"));
        assertEquals("2", publish.getStringExtra("book_type"));

        tap(first);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5001", detail.getStringExtra("detail_book_url_id"));
        assertEquals("0", detail.getStringExtra("book_type"));

        // the tail pages arrive one by one until the last one (7 rows, 2 a page)
        for (int page = 2; page <= 4; page++) {
            // The count is captured on each pass so the lambda below gets an effectively final
            // value to compare against.
            int before = rows();
            scrollToEnd(feed);
            waitFor(() -> rows() > before);
            // Each page from 2 to 4 must be asked for exactly once, with up=1 on these tail loads.
            // For example, 7 rows at 2 a page need pages 1 to 4, page 4 carrying one row.
            assertEquals(1, requests("a=apiGetBookList", "page=" + page + "&up=1").size());
        }
        assertEquals(7, rows());
        scrollToEnd(feed);
        // Pending work is given time before the check, so the absence of a page 5 request is not
        // just a request still on its way.
        quiet();
        assertTrue(requests("page=5").isEmpty());

        // the floating entry of the store opens its page
        View entry = RecommendFragment.getInstance().getView().findViewById(R.id.recommend_entry_icon);
        // waitFor polls isShown, so the tap only happens once the icon has become visible.
        waitFor(entry::isShown);
        tap(entry);
        Intent task = shadowOf(main).getNextStartedActivity();
        // Only the prefix is compared because the param value after it is not fixed by this test.
        assertTrue(task.getStringExtra("url").startsWith(server().baseUrl() + "app/index.php?c=award&a=task&param="));
    }

    /** The other kinds of row: a today-free book opens its detail, an ad row its app link. */
    @Test
    public void todayFreeAndAdRowsOpenWhatTheyShow() {
        MainActivity main = openStore();
        // Row 2 is the today-free row; tapping its first image slot must open the detail of book
        // 5002.
        View free = row(feed(), 2);
        assertEquals("今日限免", text(free, R.id.item_today_free_tv_title));
        tap(free.findViewById(R.id.item_today_free_image_one));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5002", detail.getStringExtra("detail_book_url_id"));

        scrollToEnd(feed());
        // One scroll loads page 2, taking the feed from 2 to 4 rows; the fourth row is an ad row.
        waitFor(() -> rows() == 4);
        View ad = row(feed(), 4);
        assertEquals("按标签找书", text(ad, R.id.desc));
        tap(ad);
        assertEquals(BookTagListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A reused book-list or today-free row given fewer books shows no covers of the row it showed before. */
    @Test
    public void aReusedRowWithFewerBooksHidesTheLeftoverSlots() {
        MainActivity main = openStore();
        // The adapter is built apart from the feed so the test decides which position each view
        // holder is bound to.
        RecommendAdapter adapter = new RecommendAdapter(main);
        adapter.setAdapter(adapter);
        Gson gson = new Gson();
        ArrayList<RecommendEntity.BookItem> items = new ArrayList<>();
        for (String row : new String[]{
                "{type:3,books:[{link:'a'},{link:'b'},{link:'c'},{link:'d'}]}",
                "{type:3,books:[{link:'e'},null]}",
                "{type:4,list:[{id:'1'},{id:'2'},{id:'3'}]}",
                "{type:4,list:[{id:'4'}]}"}) {
            // Gson parses these unquoted, single-quoted strings because its fromJson reads
            // leniently. The second item carries a null book, and the last one a single entry.
            items.add(gson.fromJson(row, RecommendEntity.BookItem.class));
        }
        adapter.setItems(items);

        // View type 3 is the multi-book row. One holder is bound first to four books and then to
        // two entries, one of them null, just as a recycled holder would be.
        RecyclerView.ViewHolder multi = adapter.onCreateViewHolder(feed(), 3);
        adapter.onBindViewHolder(multi, 0);
        adapter.onBindViewHolder(multi, 1);
        assertEquals(View.VISIBLE, multi.itemView.findViewById(R.id.item_book_more_cover0).getVisibility());
        for (int id : new int[]{R.id.item_book_more_cover2, R.id.item_book_more_cover4, R.id.item_book_more_cover6}) {
            // Slots 2, 4 and 6 were filled only by the first binding; asserting not VISIBLE
            // accepts both GONE and INVISIBLE.
            assertFalse(multi.itemView.findViewById(id).getVisibility() == View.VISIBLE);
        }

        // View type 4 is the today-free row: three entries first, then one, so only the first
        // block may stay visible.
        RecyclerView.ViewHolder free = adapter.onCreateViewHolder(feed(), 4);
        adapter.onBindViewHolder(free, 2);
        adapter.onBindViewHolder(free, 3);
        assertEquals(View.VISIBLE, free.itemView.findViewById(R.id.linear_one).getVisibility());
        assertFalse(free.itemView.findViewById(R.id.linear_two).getVisibility() == View.VISIBLE);
        assertFalse(free.itemView.findViewById(R.id.linear_three).getVisibility() == View.VISIBLE);
    }

    @Test
    public void doubleTapAndPullBringFreshRows() {
        MainActivity main = openStore();
        // The index-load count is read first so the check below can ask for exactly one more after
        // the double tap.
        int loads = requests("c=preference&a=apiIndex").size();
        // Two taps on the store tab must cause one extra index load, after which the feed shows 2
        // rows.
        tap(main.findViewById(R.id.tab_recommend));
        tap(main.findViewById(R.id.tab_recommend));
        waitFor(() -> requests("c=preference&a=apiIndex").size() == loads + 1);
        waitFor(() -> rows() == 2);
        quiet();

        // a pull puts the next page at the top
        RecommendFragment.getInstance().onRefresh();
        waitFor(() -> rows() == 4);
        assertEquals(1, requests("a=apiGetBookList", "page=1").size());
        // The pull asks for page=1 with no up=1, unlike the tail loads, and grows the feed from 2
        // to 4 rows.
        assertTrue(requests("up=1").isEmpty());
    }

    @Test
    public void tagsChosenOnTheWebPageReplaceTheShownOnes() {
        MainActivity main = openStore();
        LinearLayout tags = (LinearLayout) RecommendFragment.getInstance().getView().findViewById(R.id.recommend_ptag_list);
        assertEquals("温情", ((TextView) tags.getChildAt(0)).getText().toString());
        int loads = requests("c=preference&a=apiIndex").size();

        tap(RecommendFragment.getInstance().getView().findViewById(R.id.recommend_ptag_modify));
        // follow takes the activity started by the tap, which must be a BrowserFrgtActivity.
        BrowserFrgtActivity web = follow(main, BrowserFrgtActivity.class);
        WebView webView = findWebView(web.getWindow().getDecorView());
        // The object registered under the name android is taken from the shadow, so the test can
        // call it the way the page's script would.
        JsToJava js = (JsToJava) shadowOf(webView).getJavascriptInterface("android");
        // the reload that follows fails here, so what shows is what the page handed over
        server().data().file("store").remove("recommend");
        // The page hands over one tag; this must finish the web activity and start exactly one
        // index reload.
        js.finishModifyTag("[{\"id\":\"15\",\"name\":\"悬疑\"}]");
        waitFor(() -> requests("c=preference&a=apiIndex").size() == loads + 1);
        quiet();

        assertTrue(web.isFinishing());
        assertEquals(1, tags.getChildCount());
        assertEquals("悬疑", ((TextView) tags.getChildAt(0)).getText().toString());
    }

    /**
     * Depth-first search of the view tree: returns the first WebView found in child order, or null
     * when there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void theBannerTurnsOnlyWhileTheTabIsShown() {
        MainActivity main = openStore();
        ViewPager pager = ((ConvenientBanner<?>) RecommendFragment.getInstance().getView()
                .findViewById(R.id.recommend_banner)).getViewPager();
        int page = pager.getCurrentItem();
        // Advances the main looper clock by 3.1 seconds, running tasks due in that span; the test
        // expects at least one banner turn in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNotSame(page, pager.getCurrentItem());

        // In the background the page must hold still through 6.5 seconds, longer than two of the
        // 3.1-second spans.
        StoreFlow.background(main, true);
        int paused = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        assertEquals(paused, pager.getCurrentItem());
        StoreFlow.background(main, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNotSame(paused, pager.getCurrentItem());
    }

    @Test
    public void theEventIsOfferedOnceAndOpensItsPage() {
        MainActivity main = openStore();
        // The popup shown when the store opens carries the event offer here.
        PopupWindow popup = StoreFlow.popup();
        assertTrue(popup.isShowing());
        assertEquals("读书节", text(popup.getContentView(), R.id.p_u_small_text));
        tap(popup.getContentView().findViewById(R.id.p_u_enter));
        assertFalse(popup.isShowing());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").startsWith(server().baseUrl() + "app/index.php?c=event&a=readingDay&param="));

        StoreFlow.closeAll();
        openStore();
        // Identity, not equality: after reopening the store, popup() must give the same object, so
        // no second offer was built.
        assertTrue(popup == StoreFlow.popup());
    }

    /** J11: a signed-in user is checked in once a day when the store shows, with the reward shown. */
    @Test
    public void aSignedInUserIsCheckedIn() {
        // The prefs mark a signed-in user with passid 100001 and record the event as already
        // shown, so the popup that appears is the check-in one.
        MainApplication.getSharePrefer().edit().putInt("passid", 100001).putBoolean("islogin", true)
                .putInt("is_auto_register", 0).putString("recommend_event_shown", "读书节|" + server().baseUrl()
                        + "app/index.php?c=event&a=readingDay").commit();
        openStore();
        waitFor(() -> StoreFlow.popup() != null);
        PopupWindow popup = StoreFlow.popup();
        assertEquals("20", text(popup.getContentView(), R.id.text_currency_value));
        JsonObject user = server().data().userByPassid(100001);
        // The server record must show the check-in flag at 1, checkin_days at 4 and 20 coins
        // given, matching the 20 on the popup; the app also stores checkin=1 in its prefs.
        assertEquals(1, user.get("checkin").getAsInt());
        assertEquals(4, user.get("checkin_days").getAsInt());
        assertEquals(20, user.get("currency_give").getAsInt());
        assertEquals(1, MainApplication.getSharePrefer().getInt("checkin", 0));
        tap(popup.getContentView().findViewById(R.id.close));
        assertFalse(popup.isShowing());
        // Exactly one check-in request is sent for this opening of the store.
        assertEquals(1, requests("a=apiCheckin").size());
    }
    /** A guest who could earn coins for binding a phone is asked once a day; the button leads there. */
    @Test
    public void aGuestIsOfferedCoinsForAPhone() {
        // The phone_reward value of 50 is what the prompt text is built from; the event is again
        // recorded as shown so this offer is the one the popup holds.
        MainApplication.getSharePrefer().edit().putInt("phone_reward", 50).putString("recommend_event_shown",
                "读书节|" + server().baseUrl() + "app/index.php?c=event&a=readingDay").commit();
        MainActivity main = openStore();
        waitFor(() -> StoreFlow.popup() != null);
        PopupWindow popup = StoreFlow.popup();
        assertEquals(StoreFlow.string(R.string.send_currency_prompt, 50), text(popup.getContentView(), R.id.p_u_prompt));
        tap(popup.getContentView().findViewById(R.id.p_u_login));
        assertFalse(popup.isShowing());
        assertEquals(TelInputActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        StoreFlow.closeAll();
        openStore();
        // Reopening the store gives back the same popup object, so the guest is not asked a second
        // time.
        assertTrue(popup == StoreFlow.popup());
    }
}
