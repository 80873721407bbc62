/*
 * Checks the book-list screen that opens from the store feed's book-list row. StoreFlow opens the
 * store, follows the started screen and waits on conditions. The test server serves the blocks in
 * pages: the first gives two blocks and scrolling to the end adds a third. Each block holds its
 * own nested list of books, and a tap on a book starts the detail screen.
 */
package com.alretec.reader.activity.booklist;

import static com.alretec.reader.frgt.user.StoreFlow.follow;
import static com.alretec.reader.frgt.user.StoreFlow.requests;
import static com.alretec.reader.frgt.user.StoreFlow.row;
import static com.alretec.reader.frgt.user.StoreFlow.scrollToEnd;
import static com.alretec.reader.frgt.user.StoreFlow.tap;
import static com.alretec.reader.frgt.user.StoreFlow.text;
import static com.alretec.reader.frgt.user.StoreFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alretec.reader.MainActivity;
import com.alretec.reader.R;
import com.alretec.reader.frgt.user.StoreFlow;
import com.alretec.reader.views.recyclerview.LoadMoreRecycerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: a book list (from the store feed's book-list row): its blocks, page by page. */
@RunWith(RobolectricTestRunner.class)
public class BookBlockListActivityTest {

    @After
    public void tearDown() {
        StoreFlow.closeAll();
    }

    private static int blocks(LoadMoreRecycerView list) {
        // The real adapter holds one item beyond the blocks, so a count of 3 means 2 blocks.
        return list.getRealAdapter().getItemCount() - 1;
    }

    @Test
    public void theListAddsItsNextPageAndOpensBooks() {
        MainActivity main = StoreFlow.openStore();
        LoadMoreRecycerView feed = StoreFlow.feed();
        // the book-list row arrives with the second page of the feed
        scrollToEnd(feed);
        // At least 6 rows are needed so that row 3, the book-list row, exists.
        waitFor(() -> feed.getRealAdapter().getItemCount() >= 6);
        tap(row(feed, 3));
        BookBlockListActivity list = follow(main, BookBlockListActivity.class);
        assertEquals("温情书单", text(list.getWindow().getDecorView(), R.id.title_bar_center));
        LoadMoreRecycerView blocks = (LoadMoreRecycerView) list.findViewById(R.id.loadmore_recyclerview);
        waitFor(() -> blocks(blocks) == 2);
        View town = row(blocks, 0);
        assertEquals("小镇故事", text(town, R.id.title));
        RecyclerView books = (RecyclerView) town.findViewById(R.id.loadmore_recyclerview);
        assertEquals(2, books.getAdapter().getItemCount());

        scrollToEnd(blocks);
        // The second page is added after the first rather than replacing it, so "小镇故事" is still at
        // row 0.
        waitFor(() -> blocks(blocks) == 3);
        assertEquals("小镇故事", text(row(blocks, 0), R.id.title));
        assertEquals("慢生活", text(row(blocks, 2), R.id.title));
        // Exactly one request for page 2 of list 1 shows that scrolling does not ask twice.
        assertEquals(1, requests("a=apiBlock", "id=1&page=2").size());

        // Taps the first book in the nested list of block 1 (the second block); its detail id is
        // 5002.
        tap(row((RecyclerView) row(blocks, 1).findViewById(R.id.loadmore_recyclerview), 0));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("5002", detail.getStringExtra("detail_book_url_id"));
    }
}
