/*
 * Tests the discovery tab. openDiscovery taps the tab and waits until the entry list holds the
 * given number of rows: six normally, five without a phone reward. The first test follows the
 * banner and entries to the screens they start. The second checks the rows shift when the
 * bind-phone entry is dropped. The third checks that a stored answer still shows after the server
 * stops answering.
 */
package com.alretec.reader.frgt.user;

import static com.alretec.reader.frgt.user.StoreFlow.closeAll;
import static com.alretec.reader.frgt.user.StoreFlow.main;
import static com.alretec.reader.frgt.user.StoreFlow.quiet;
import static com.alretec.reader.frgt.user.StoreFlow.requests;
import static com.alretec.reader.frgt.user.StoreFlow.row;
import static com.alretec.reader.frgt.user.StoreFlow.tap;
import static com.alretec.reader.frgt.user.StoreFlow.text;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static com.tencent.tinker.loader.app.TestTinkerApplication.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.activity.BrowserFrgtActivity;
import com.alretec.reader.activity.booklist.BookDetailActivity;
import com.alretec.reader.activity.booklist.BookTagListActivity;
import com.alretec.reader.app.MainApplication;
import com.alretec.reader.views.banner.ConvenientBanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: the discovery tab: its banner and entries and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

    @After
    public void tearDown() {
        // Lets go of the screens each test started, so the shared DiscoveryFragment is not reused
        // with a dead view.
        closeAll();
    }

    static RecyclerView entries() {
        // Read through the fragment on each call, so after a reopen it finds the new view.
        return (RecyclerView) DiscoveryFragment.getInstance().getView().findViewById(R.id.listView);
    }

    static MainActivity openDiscovery(int rows) {
        MainActivity main = main();
        tap(main.findViewById(R.id.tab_discovery));
        // The wait ends only when the adapter count equals rows exactly, so the caller must pass
        // the count the current settings produce.
        waitFor(() -> entries().getAdapter().getItemCount() == rows);
        return main;
    }

    @Test
    public void bannerAndEntriesOpenTheirTargets() {
        MainActivity main = openDiscovery(6);
        // Row 0 is the banner, not an entry.
        ConvenientBanner<?> banner = (ConvenientBanner<?>) row(entries(), 0).findViewById(R.id.discovery_banner);
        ViewPager pager = banner.getViewPager();
        assertEquals(2, pager.getAdapter().getCount());
        // getChildAt indexes the pager's child views, not its pages; the expected start is the
        // detail screen of book 5001.
        tap(pager.getChildAt(1));
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("5001", book.getStringExtra("detail_book_url_id"));

        assertEquals("书友圈", text(row(entries(), 1), R.id.discovery_title));
        // The remind icon is expected to be shown on this row.
        assertTrue(row(entries(), 1).findViewById(R.id.activity_remind_icon).isShown());
        tap(row(entries(), 2));
        assertEquals(BookTagListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("绑定手机", text(row(entries(), 3), R.id.discovery_title));
        // Row 5 is the last of six; it opens the browser on the reading-day event page.
        tap(row(entries(), 5));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserFrgtActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(server().baseUrl() + "app/index.php?c=event&a=readingDay"));
    }

    /**
     * Without a phone reward the bind-phone entry is left out; the rows after it keep their kind
     * (the entry after the panel break is still an entry).
     */
    @Test
    public void theBindPhoneEntryIsLeftOutWithoutAReward() {
        // commit writes at once, so the fragment reads the zero reward when the tab opens below.
        MainApplication.getSharePrefer().edit().putInt("phone_reward", 0).commit();
        openDiscovery(5);
        assertEquals("标签选书", text(row(entries(), 2), R.id.discovery_title));
        // With the bind-phone entry gone, position 3 is the panel break. It has no title view, so
        // findViewById returns null.
        assertEquals(null, row(entries(), 3).findViewById(R.id.discovery_title));
        assertEquals("读书节", text(row(entries(), 4), R.id.discovery_title));
    }

    /** The last answer is kept: a later start shows it at once, and a failed refresh keeps it. */
    @Test
    public void theLastPageShowsWhenTheServerFails() {
        openDiscovery(6);
        closeAll();
        // Removing the discovery data makes the server's next discovery answer fail.
        server().data().file("store").remove("discovery");
        // The stored answer fills six rows at once, before any refresh answer.
        openDiscovery(6);
        // Two requests: the first open and this reopen's refresh.
        waitFor(() -> requests("c=discovery&a=apiIndex").size() == 2);
        // Waits until the failed answer has been handled, so the check below sees its effect, if
        // any.
        quiet();
        assertEquals("读书节", text(row(entries(), 5), R.id.discovery_title));
    }
}
